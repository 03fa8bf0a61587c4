/*
 * Runs the main PharmacyActivity under Robolectric and checks that the menu key opens and closes a
 * popup menu, that items in both the popup and the options menu start the right screens, and that
 * the About screen shows the name and version. Each screen check compares the short class name of
 * the activity that was started.
 */
package com.peldarex.pharmPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;

public class MenuTest extends AppTestBase {

    /**
     * Robolectric keeps started intents in a queue and getNextStartedActivity takes the oldest, so
     * each call sees the screen started since the last check. The short class name drops the
     * package, which gives the leading dot.
     */
    private static String started(PharmacyActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void menuKeyTogglesTheCustomMenuWhoseItemsOpenTheirScreens() {
        PharmacyActivity activity = startMain();
        pressMenuKey(activity);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Bookmarks", ((Button) customMenu().getChildAt(0)).getText().toString());
        // A second press hides the same popup object instead of opening another one.
        pressMenuKey(activity);
        assertFalse(popup.isShowing());

        pressMenuKey(activity);
        chooseFromCustomMenu("About");
        // Choosing an item also closes the popup.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(".AboutWnd", started(activity));
        pressMenuKey(activity);
        chooseFromCustomMenu("Bookmarks");
        assertEquals(".BookmarksActivity", started(activity));
        pressMenuKey(activity);
        chooseFromCustomMenu("Cart");
        assertEquals(".CartActivity", started(activity));
    }

    @Test
    public void overflowItemsOpenTheirScreens() {
        PharmacyActivity activity = startMain();
        chooseFromOptionsMenu(activity, R.id.bookmarkItem);
        assertEquals(".BookmarksActivity", started(activity));
        chooseFromOptionsMenu(activity, R.id.aboutItem);
        assertEquals(".AboutWnd", started(activity));
        chooseFromOptionsMenu(activity, R.id.cartItem);
        assertEquals(".CartActivity", started(activity));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutWnd about = launch(AboutWnd.class, new Intent(app, AboutWnd.class));
        // The text view has no id, so it is read as the first child of the android.R.id.content
        // frame.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Pharmacy\nVersion 1.0", text.getText().toString());
    }
}
