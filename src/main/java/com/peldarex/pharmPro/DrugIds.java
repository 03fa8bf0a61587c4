/*
 * Fills the static Ids list from the drugIds string array when init runs on an instance. Before
 * that, Ids is an empty list, and each init replaces it with a fresh one.
 */
package com.peldarex.pharmPro;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The drug ids as text, parallel to Drugs.drugs.
 */
public class DrugIds {
    public static ArrayList<String> Ids = new ArrayList<String>();
    protected Context context;

    public DrugIds(Context c){
        context = c;
    }

    public void init(){
        Ids = new ArrayList<String>(Arrays.asList(
                context.getResources().getStringArray(R.array.drugIds)));
    }
}
