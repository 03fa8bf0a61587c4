/*
 * Fills the static drugs list from the drugs string array when init runs on an instance. Before
 * that the list is empty, and each init replaces it with a new list, so references taken earlier
 * keep the old one.
 */
package com.peldarex.pharmPro;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The drug names, in the order of their articles; DrugIds.Ids holds their ids at the same indexes.
 */
public class Drugs {
    public static ArrayList<String> drugs = new ArrayList<String>();
    protected Context context;

    public Drugs(Context c){
        context = c;
    }

    public void init(){
        drugs = new ArrayList<String>(Arrays.asList(
                context.getResources().getStringArray(R.array.drugs)));
    }
}
