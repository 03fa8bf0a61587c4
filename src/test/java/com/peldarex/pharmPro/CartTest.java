/*
 * Drives the shared AppClass.cart through its screens: adding from an article, listing with prices
 * fetched from the ApiServer, and editing counts. It also covers deleting items, surviving a
 * restart of the app, and sending an order through OrderActivity. Prices and orders go over other
 * threads, so tests wait with waitFor before reading results. addFromArticle chooses the cart item
 * in an article's options menu and launches the CartActivity that the article started.
 */
package com.peldarex.pharmPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends AppTestBase {

    private CartActivity addFromArticle(String drugName) {
        ArticleActivity article = openArticle(drugName);
        chooseFromOptionsMenu(article, R.id.cartItem);
        return launch(CartActivity.class, shadowOf(article).getNextStartedActivity());
    }

    /**
     * An item that still needs an update has not got its price yet, so this waits until no item
     * does.
     */
    private void waitForPrices() throws InterruptedException {
        waitFor(() -> {
            for (CartItem item : AppClass.cart.getItems())
                if (item.isUpdateNeeded())
                    return false;
            return true;
        });
    }

    private static String rowText(ListView list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /**
     * Clicks the positive button, then runs the main looper so that what the click posts gets
     * done.
     */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drugsAddedFromArticlesAreListedWithCountsAndPrices() throws Exception {
        addFromArticle("Aspirin");
        // The second drug goes in through the custom popup instead of the options menu, so both
        // paths are covered.
        ArticleActivity article = openArticle("Amoxicillin");
        pressMenuKey(article);
        chooseFromCustomMenu(app.getString(R.string.addToCart));
        CartActivity cart = launch(CartActivity.class, shadowOf(article).getNextStartedActivity());
        waitForPrices();
        ListView list = (ListView) cart.findViewById(R.id.cartItems);
        // Rows follow the order of adding; a new item's count starts at 1 and its price comes from
        // the server's data.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Aspirin", rowText(list, 0, R.id.title));
        assertEquals("1", rowText(list, 0, R.id.itemCount));
        assertEquals("40", rowText(list, 0, R.id.price));
        assertEquals("Amoxicillin", rowText(list, 1, R.id.title));
        assertEquals("120", rowText(list, 1, R.id.price));
    }

    @Test
    public void drugWithNoPriceGetsTheSorryDialogThatDropsIt() throws Exception {
        addFromArticle("Analgin");
        // The sorry dialog appears only after the price request comes back without a price.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog sorry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sorryBasket), shadowOf(sorry).getMessage().toString());
        confirm(sorry);
        // Confirming the dialog drops the unpriced drug, leaving the cart empty.
        assertTrue(AppClass.cart.getItems().isEmpty());
    }

    private static void editCount(ListView list, String count) {
        // Tapping the count in the first row opens a dialog whose view is the count field.
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemCount).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(count);
        confirm(dialog);
    }

    @Test
    public void countIsEditedAndZeroAsksBeforeDeleting() throws Exception {
        CartActivity cart = addFromArticle("Aspirin");
        waitForPrices();
        ListView list = (ListView) cart.findViewById(R.id.cartItems);
        editCount(list, "3");
        assertEquals(3, AppClass.cart.getItems().get(0).getCount());
        // An empty entry changes nothing: the count stays 3.
        editCount(list, "");
        assertEquals(3, AppClass.cart.getItems().get(0).getCount());

        // Zero does not delete at once: it opens a confirm dialog, and the item stays until that
        // is confirmed.
        editCount(list, "0");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delItemMessage), shadowOf(ask).getTitle().toString());
        assertEquals(1, AppClass.cart.getItems().size());
        confirm(ask);
        assertTrue(AppClass.cart.getItems().isEmpty());
    }

    @Test
    public void longPressDeleteDropsTheItem() throws Exception {
        addFromArticle("Aspirin");
        CartActivity cart = addFromArticle("Amoxicillin");
        waitForPrices();
        ListView list = (ListView) cart.findViewById(R.id.cartItems);
        // Deleting row 0 drops the first added drug and leaves the other.
        assertTrue(chooseFromContextMenu(cart, list, 0, R.id.delItem));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Amoxicillin", AppClass.cart.getItems().get(0).getName());
    }

    @Test
    public void cartOutlivesARestartOfTheApp() {
        addFromArticle("Aspirin");
        // Adding the same drug twice keeps one item with count 1.
        addFromArticle("Aspirin");
        Cart before = AppClass.cart;
        // restartApp builds a new Cart, so what it holds must come from the saved state.
        restartApp();
        assertNotSame(before, AppClass.cart);
        assertEquals(1, AppClass.cart.getItems().size());
        assertEquals("Aspirin", AppClass.cart.getItems().get(0).getName());
        assertEquals(1, AppClass.cart.getItems().get(0).getCount());

        AppClass.cart.dropItem("Aspirin");
        // A cart that is emptied and round-tripped through toString and loadFromString stays
        // empty.
        AppClass.cart.loadFromString(AppClass.cart.toString());
        assertTrue(AppClass.cart.getItems().isEmpty());
    }

    @Test
    public void itemDroppedWhilePricesLoadLeavesTheNextOnePriced() throws Exception {
        addFromArticle("Aspirin");
        addFromArticle("Amoxicillin");
        restartApp();
        // asked opens when the first price request reaches getPrice. dropped holds that request
        // until the test has deleted a row, so the delete lands while prices are loading.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch dropped = new CountDownLatch(1);
        // The cart's own API is swapped for one that waits inside getPrice, and it is pointed at
        // the same server as AppClass.api.
        AppClass.cart.api = new API(app) {
            @Override
            public String getPrice(String region, int id) {
                asked.countDown();
                try {
                    dropped.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) { }
                return super.getPrice(region, id);
            }
        };
        AppClass.cart.api._baseUrl = AppClass.api._baseUrl;
        CartActivity cart = launch(CartActivity.class, new Intent(app, CartActivity.class));
        // Waits until a price request is in flight before deleting.
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        // Deletes the first row while its price request is still held.
        assertTrue(chooseFromContextMenu(cart, (ListView) cart.findViewById(R.id.cartItems), 0, R.id.delItem));
        dropped.countDown();
        waitForPrices();
        // The item that moved into row 0 still gets its price, and no sorry dialog appears for the
        // dropped one.
        assertEquals("120", AppClass.cart.getItems().get(0).getPrice());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void orderButtonWithAnEmptyCartOnlyToasts() {
        CartActivity cart = launch(CartActivity.class, new Intent(app, CartActivity.class));
        cart.findViewById(R.id.orderButton).performClick();
        assertEquals(app.getString(R.string.emptyBasket), ShadowToast.getTextOfLatestToast());
        // With an empty cart, the button only toasts and starts no order screen.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void orderReachesTheApiWithEachDrugsIdAndCount() throws Exception {
        addFromArticle("Aspirin");
        CartActivity cart = addFromArticle("Amoxicillin");
        cart.findViewById(R.id.orderButton).performClick();
        OrderActivity order = launch(OrderActivity.class, shadowOf(cart).getNextStartedActivity());
        ((EditText) order.findViewById(R.id.orderName)).setText("Ann");
        ((EditText) order.findViewById(R.id.orderAddress)).setText("Main St 1");
        ((EditText) order.findViewById(R.id.orderPhone)).setText("555");

        order.findViewById(R.id.orderSend).performClick();
        // The send runs on a worker thread, and the activity finishes only after a non-null reply.
        waitFor(order::isFinishing);
        assertEquals(app.getString(R.string.orderSent), ShadowToast.getTextOfLatestToast());
        // Each drug goes in with count 1, in the order added; the region comes from the country
        // that AppTestBase sets.
        assertEquals(Collections.singletonList("ru Ann|Main St 1|555||104-1,101-1"), server.orders);

        noNetwork();
        // Without a network, a second send is refused before it reaches the server, so the server
        // still holds one order.
        order.findViewById(R.id.orderSend).performClick();
        assertEquals(app.getString(R.string.needConnection), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.orders.size());
    }

    @Test
    public void orderThatGetsNoAnswerSaysSoAndStays() throws Exception {
        CartActivity cart = addFromArticle("Aspirin");
        cart.findViewById(R.id.orderButton).performClick();
        OrderActivity order = launch(OrderActivity.class, shadowOf(cart).getNextStartedActivity());
        server.stop();
        // With the server stopped, the reply is null, so the screen toasts needConnection and does
        // not finish.
        order.findViewById(R.id.orderSend).performClick();
        waitFor(() -> app.getString(R.string.needConnection).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order.isFinishing());
    }
}
