/*
 * Shows the app name over a version line, filled from the about_version string with
 * PharmacyActivity's version name, as the only view of the screen.
 */
package com.peldarex.pharmPro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutWnd extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setText(getString(R.string.app_name) + "\n" +
                getString(R.string.about_version, PharmacyActivity.getVersionName(this)));
        setContentView(about);
    }
}
