/*
 * Checks the main drug screen. It covers the list loaded at start, the changes dialog shown once,
 * filtering as the user types, the empty view with its notFound and notInBase texts, and the
 * close-name search behind showPossible. It also covers opening articles, the WebClient spinner,
 * online mode without a network, and the screens with ads on. Tests that turn on a static AppClass
 * flag set it back to false in a finally block, so later tests start without it.
 */
package com.peldarex.pharmPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DrugListTest extends AppTestBase {

    private static void type(PharmacyActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.search)).setText(text);
    }

    /**
     * Clicks the row at that position, using the position as its id too, and returns the intent
     * the activity started, or null if it started none.
     */
    private static Intent tap(PharmacyActivity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private String notFoundText(PharmacyActivity activity) {
        return ((TextView) activity.findViewById(R.id.notFound)).getText().toString();
    }

    @Test
    public void startShowsDrugsAndChangesDialogOncePerVersion() {
        PharmacyActivity activity = startMain();
        ListView drugs = (ListView) activity.findViewById(R.id.drugs);
        // The list holds all seven drugs from resources, in their stored order.
        assertEquals(7, drugs.getAdapter().getCount());
        assertEquals("Amoxicillin", drugs.getAdapter().getItem(0));

        // The changes dialog shows on a first start, and its image starts an intent whose data is
        // a store address.
        AlertDialog changes = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(changes.isShowing());
        changes.findViewById(R.id.img_pharm_online).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.peldarex.pharmOnline",
                shadowOf(activity).getNextStartedActivity().getDataString());

        ShadowAlertDialog.reset();
        // After the shadow's record is cleared, a second start shows no dialog, so the dialog
        // appears once per version.
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void typingFiltersAndNoMatchShowsEmptyView() throws Exception {
        PharmacyActivity activity = startMain();
        ListView drugs = (ListView) activity.findViewById(R.id.drugs);
        type(activity, "Asp");
        // Filtering publishes its results later, so the test waits for the count.
        waitFor(() -> drugs.getAdapter().getCount() == 2);
        assertEquals("Aspirin Cardio", drugs.getAdapter().getItem(1));

        type(activity, "Xyz");
        waitFor(() -> drugs.getAdapter().getCount() == 0);
        // With no match, the empty view shows notFound and offers both showPossible and
        // sendRequest.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(app.getString(R.string.notFound), notFoundText(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showPossible).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendRequest).getVisibility());
    }

    @Test
    public void tappingDrugOpensItsArticle() throws Exception {
        Intent open = tap(startMain(), R.id.drugs, 3);
        ArticleActivity article = launch(ArticleActivity.class, open);
        assertEquals("Aspirin", article.getTitle().toString());
        WebView web = (WebView) article.findViewById(R.id.webviewer);
        // The article loads its page from the app's assets, and the page names the drug in its
        // heading.
        assertEquals("file:///android_asset/drugs/1/4.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = article.getAssets().open("drugs/1/4.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>Aspirin</h1>"));
        }
    }

    @Test
    public void spinnerShowsWhileArticleLoads() {
        AppClass.spinnerEnabled = true;
        try {
            WebView web = (WebView) openArticle("Aspirin").findViewById(R.id.webviewer);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // The page callbacks are called directly, as the WebView would call them during a
            // load.
            client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
            client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            // Finishing the page dismisses the same dialog that starting it showed.
            assertFalse(spinner.isShowing());
        } finally {
            AppClass.spinnerEnabled = false;
        }
    }

    @Test
    public void onlineModeWithoutNetworkOpensNoArticle() {
        AppClass.isOnline = true;
        try {
            PharmacyActivity activity = startMain();
            noNetwork();
            // In online mode, a tap with no network starts no article and only toasts.
            assertNull(tap(activity, R.id.drugs, 0));
            assertEquals(app.getString(R.string.needConnection), ShadowToast.getTextOfLatestToast());
        } finally {
            AppClass.isOnline = false;
        }
    }

    /**
     * The search runs on activity.thread behind a progress dialog. Once the thread ends, the main
     * looper is run so the results it posted reach the list.
     */
    private void showPossible(PharmacyActivity activity) throws Exception {
        activity.findViewById(R.id.showPossible).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> activity.thread.getState() == Thread.State.TERMINATED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showPossibleListsCloseNamesOrSaysNotInBase() throws Exception {
        PharmacyActivity activity = startMain();
        ListView possible = (ListView) activity.findViewById(R.id.possibleDrugs);
        View showPossibleButton = activity.findViewById(R.id.showPossible);
        // A name one letter off yields two close names and hides the showPossible button.
        type(activity, "Aspirn");
        showPossible(activity);
        assertEquals(2, possible.getAdapter().getCount());
        assertEquals(View.INVISIBLE, showPossibleButton.getVisibility());
        assertEquals("Aspirin Cardio", tap(activity, R.id.possibleDrugs, 1).getStringExtra("drugName"));

        type(activity, "Zzzzzz");
        // Changing the text makes the button visible again and clears the old results.
        assertEquals(View.VISIBLE, showPossibleButton.getVisibility());
        assertEquals(0, possible.getAdapter().getCount());
        showPossible(activity);
        assertEquals(0, possible.getAdapter().getCount());
        // When no close name exists, the empty text turns to notInBase.
        assertEquals(app.getString(R.string.notInBase), notFoundText(activity));

        type(activity, "Zzzzz");
        assertEquals(View.VISIBLE, showPossibleButton.getVisibility());
        // Typing again brings back notFound.
        assertEquals(app.getString(R.string.notFound), notFoundText(activity));
    }

    @Test
    public void screensRunWithAdsOn() {
        AppClass.admobEnabled = true;
        try {
            // Passes if, with ads on, the screens start and the article is destroyed without
            // anything throwing.
            startMain();
            launch(BookmarksActivity.class, new Intent(app, BookmarksActivity.class));
            Robolectric.buildActivity(ArticleActivity.class, new Intent(app, ArticleActivity.class)
                    .putExtra("drugName", "Aspirin")).setup().destroy();
        } finally {
            AppClass.admobEnabled = false;
        }
    }
}
