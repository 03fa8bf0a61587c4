/*
 * Prints what the drug list's adapter holds instead of asserting on it, so this test fails only if
 * startup or the list lookup throws.
 */
package com.peldarex.pharmPro;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

/**
 * Starts the app as the launcher does, against the API stand-in (started by AppTestBase), and
 * prints the drug list it shows. Run with: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {
    @Test
    public void start() {
        PharmacyActivity activity = startMain();
        ListAdapter drugs = ((ListView) activity.findViewById(R.id.drugs)).getAdapter();
        System.out.println("The drug list shows " + drugs.getCount() + " drugs:");
        // Each item is printed through its toString().
        for (int i = 0; i < drugs.getCount(); i++)
            System.out.println("  " + drugs.getItem(i));
    }
}
