/*
 * Creates the process-wide objects in onCreate and exposes them, along with feature flags, as
 * static fields that the activities read. It sets context first, because API, Cart and
 * isNetworkAvailable all reach system services through it. It then runs the DrugIds and Drugs
 * initialisation before building the Cart and restoring it from the saved "cart" preference
 * string.
 */
package com.peldarex.pharmPro;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppClass extends Application {

    public static Context context;
    public static API api;
    public static Cart cart;
    public static boolean admobEnabled = false;
    /**
     * ArticleActivity appends "<section>/<item>.html" to this asset path.
     */
    public static String filePath = "file:///android_asset/drugs/";
    public static boolean spinnerEnabled = false;
    public static boolean isOnline = false;

    @Override
    public void onCreate(){
        super.onCreate();

        context = getApplicationContext();
        api = new API(context);
        DrugIds i = new DrugIds(this);
        i.init();
        Drugs d = new Drugs(this);
        d.init();
        cart = new Cart(api);
        try {
            // loadFromString clears the cart before parsing, so a bad saved string leaves the cart
            // empty or partly filled, and the exception is ignored.
            cart.loadFromString(getSharedPreferences("cart", MODE_PRIVATE).getString("cart", ""));
        } catch (Exception e) { }

    }

    /**
     * Returns true when the platform reports an active network and false otherwise; it needs
     * onCreate to have set context first.
     */
    public static boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null);
    }
}
