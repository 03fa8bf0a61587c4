/*
 * Base for the Robolectric tests. Before each test it starts an ApiServer on its data file, sets
 * the network country to ru (the region the order tests expect), and reruns the app's onCreate
 * pointed at that server; after each test it stops the server. The helpers launch screens and act
 * as a user would: through the menu key, the window's options menu, a row's context menu and the
 * custom popup menu. waitFor lets tests wait on work done on other threads.
 */
package com.peldarex.pharmPro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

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
        // start returns the base URL that restartApp hands to each new API.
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
        // Set after onCreate, so the API that onCreate leaves in AppClass.api talks to the local
        // server.
        AppClass.api._baseUrl = baseUrl;
    }

    protected void noNetwork() {
        // Leaves no active network, which the tests use to reach the needConnection paths.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected PharmacyActivity startMain() {
        // Uses the package's launch intent, the one the launcher sends.
        return launch(PharmacyActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected ArticleActivity openArticle(String drugName) {
        return launch(ArticleActivity.class, new Intent(app, ArticleActivity.class).putExtra("drugName", drugName));
    }

    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // setup drives the activity through create, start and resume, so its views and menus exist
        // when it returns.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static void pressMenuKey(Activity activity) {
        // Both down and up are sent, as a real key press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    /** Chooses an item of the options menu that the window built, as a tap on it does. */
    protected static void chooseFromOptionsMenu(Activity activity, int itemId) {
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
    }

    /** Chooses an item of the long-press menu of a list's row. */
    protected static boolean chooseFromContextMenu(Activity activity, ListView list, int position, int itemId) {
        // A fresh row view at that position stands for the long-pressed row.
        View row = list.getAdapter().getView(position, null, list);
        final ContextMenu.ContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position));
        // The activity learns which row was pressed only from getMenuInfo, so the plain menu item
        // is subclassed to return it. The result tells whether the activity handled the item.
        return activity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    /** The buttons of the custom menu that was shown last. */
    protected ViewGroup customMenu() {
        // For CustomMenu, the popup's content view is the row of buttons.
        return (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    protected void chooseFromCustomMenu(String caption) {
        ViewGroup items = customMenu();
        // Clicks every button with that caption; if none matches, nothing happens.
        for (int i = 0; i < items.getChildCount(); i++)
            if (((Button) items.getChildAt(i)).getText().toString().equals(caption))
                items.getChildAt(i).performClick();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. The main looper is idled each round, so
        // results posted with runOnUiThread get run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held.
        assertTrue(condition.getAsBoolean());
    }
}
