package com.peldarex.pharmPro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pharmapi.ApiServer;

/**
 * Starts the app as the launcher does, against the API stand-in, and prints the drug list it shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApiServer server = new ApiServer(new File("stubs/pharmapi/data.txt"));
        AppClass.api._baseUrl = server.start();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ru");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PharmacyActivity activity = Robolectric.buildActivity(PharmacyActivity.class, launcher).setup().get();
        ListAdapter drugs = ((ListView) activity.findViewById(R.id.drugs)).getAdapter();
        System.out.println("The drug list shows " + drugs.getCount() + " drugs:");
        for (int i = 0; i < drugs.getCount(); i++)
            System.out.println("  " + drugs.getItem(i));
        server.stop();
    }
}
