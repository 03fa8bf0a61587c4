package com.peldarex.pharmPro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pharmapi.ApiServer;

/** Starts the API stand-in, sets the network country and points the app at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ApiServer server;
    private String baseUrl;

    @Before
    public void startApi() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ApiServer(new File("stubs/pharmapi/data.txt"));
        baseUrl = server.start();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ru");
        restartApp();
    }

    @After
    public void stopApi() {
        server.stop();
    }

    /** Runs AppClass.onCreate again, as a new start of the app's process does. */
    protected void restartApp() {
        app.onCreate();
        AppClass.api._baseUrl = baseUrl;
    }

    protected void noNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected PharmacyActivity startMain() {
        return launch(PharmacyActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected ArticleActivity openArticle(String drugName) {
        return launch(ArticleActivity.class, new Intent(app, ArticleActivity.class).putExtra("drugName", drugName));
    }

    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
