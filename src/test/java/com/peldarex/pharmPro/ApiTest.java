/*
 * Checks the send-request flow and the API client against the ApiServer that AppTestBase starts.
 * The first two tests drive the main screen's sendRequest button with and without a network and
 * read what the server recorded. The last two call AppClass.api directly, once with the server
 * answering and once after it stops.
 */
package com.peldarex.pharmPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ApiTest extends AppTestBase {

    @Test
    public void sendRequestPostsTheTypedName() {
        PharmacyActivity activity = startMain();
        ((EditText) activity.findViewById(R.id.search)).setText("Zyrtec");
        activity.findViewById(R.id.sendRequest).performClick();
        // The button opens a dialog whose only view is an EditText prefilled with the search text.
        AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
        EditText drugName = (EditText) shadowOf(request).getView();
        assertEquals("Zyrtec", drugName.getText().toString());
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is posted to the main looper, which has to be run before the latest toast can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.feedbackSent), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Zyrtec"), server.notFound);
    }

    @Test
    public void sendRequestWithoutNetworkSendsNothing() {
        PharmacyActivity activity = startMain();
        // Clears the changes dialog that the first start may show, so a null latest dialog below
        // means no request dialog opened.
        ShadowAlertDialog.reset();
        noNetwork();
        activity.findViewById(R.id.sendRequest).performClick();
        assertEquals(app.getString(R.string.needConnection), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(server.notFound.isEmpty());
    }

    @Test
    public void apiCallsAnswerFromTheStandInsData() {
        API api = AppClass.api;
        assertEquals(Arrays.asList("ru", "ua"), api.getRegions());
        assertEquals("40", api.getPrice("ru", 104));
        // An id without a price gives null, not an empty string.
        assertNull(api.getPrice("ru", 103));
        assertEquals("Orders in Russia are delivered within two days.", api.getInfo());
        assertEquals("order 1\ntotal 200", api.postOrder("ru", "Ann", "Main St 1", "555", "",
                Arrays.asList(new BasicNameValuePair("104", "2"), new BasicNameValuePair("101", "1"))));
        // The server records the region and a space, then name, address, phone, the empty fifth
        // argument and the items, joined by bars. Each item is recorded as id-count, and the items
        // are joined by commas in the order given.
        assertEquals(Collections.singletonList("ru Ann|Main St 1|555||104-2,101-1"), server.orders);
    }

    @Test
    public void apiCallsThatGetNoAnswerReturnNull() {
        // With the server stopped, both calls come back null rather than throwing.
        server.stop();
        assertNull(AppClass.api.getInfo());
        assertNull(AppClass.api.postOrder("ru", "Ann", "Main St 1", "555", "",
                Collections.singletonList(new BasicNameValuePair("104", "2"))));
    }
}
