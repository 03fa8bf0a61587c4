/*
 * Checks bookmarks from both ends. An article's star and menus toggle the entry that a separate
 * Bookmarks instance sees, and BookmarksActivity lists saved entries, opens one and deletes them
 * until the empty view shows. The star is read from ArticleActivity's private menu field by
 * reflection, and its icon is identified by the drawable resource it was made from.
 */
package com.peldarex.pharmPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BookmarksTest extends AppTestBase {

    private static MenuItem star(ArticleActivity article) throws Exception {
        // Reflection is needed because menu is not visible from the test; the menu's first item is
        // the star.
        Field menu = ArticleActivity.class.getDeclaredField("menu");
        menu.setAccessible(true);
        return ((Menu) menu.get(article)).getItem(0);
    }

    private static int starIcon(ArticleActivity article) throws Exception {
        // The resource id tells the on and off star icons apart.
        return shadowOf(star(article).getIcon()).getCreatedFromResId();
    }

    @Test
    public void starAndMenuItemToggleTheBookmark() throws Exception {
        ArticleActivity article = openArticle("Aspirin");
        // A second Bookmarks over the same app context sees what the article saves.
        Bookmarks bookmarks = new Bookmarks(app);
        assertEquals(android.R.drawable.btn_star_big_off, starIcon(article));
        assertEquals(app.getString(R.string.bookmark_add), star(article).getTitle().toString());

        chooseFromOptionsMenu(article, R.id.bookmarkItem);
        assertEquals(app.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
        assertTrue(bookmarks.haveBookmark("Aspirin"));
        assertEquals(android.R.drawable.btn_star_big_on, starIcon(article));

        // The menu key opens the custom popup, whose first button now offers removal because the
        // drug is bookmarked.
        pressMenuKey(article);
        assertEquals(app.getString(R.string.bookmark_del), ((Button) customMenu().getChildAt(0)).getText().toString());
        chooseFromCustomMenu(app.getString(R.string.bookmark_del));
        assertEquals(app.getString(R.string.bookmark_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(bookmarks.haveBookmark("Aspirin"));
        // Removal through the popup also turns the star back off, so both menus act on the same
        // state.
        assertEquals(android.R.drawable.btn_star_big_off, starIcon(article));
        pressMenuKey(article);
        // Reopening the popup rebuilds its captions, which now offer to add again.
        assertEquals(app.getString(R.string.bookmark_add), ((Button) customMenu().getChildAt(0)).getText().toString());
    }

    @Test
    public void bookmarksScreenListsOpensAndDeletes() {
        Bookmarks bookmarks = new Bookmarks(app);
        bookmarks.addBookmark("Ibuprofen", 5);
        bookmarks.addBookmark("Aspirin", 3);
        // Launched after the two adds, so its list is built from both.
        BookmarksActivity activity = launch(BookmarksActivity.class, new Intent(app, BookmarksActivity.class));
        ListView list = (ListView) activity.findViewById(R.id.bookmarks);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The entry added second is listed first, so the rows do not follow the order of adding.
        assertEquals("Aspirin", ((TextView) first.findViewById(R.id.title)).getText().toString());

        list.performItemClick(first, 0, list.getAdapter().getItemId(0));
        // Tapping a row starts an article for that drug name.
        assertEquals("Aspirin", shadowOf(activity).getNextStartedActivity().getStringExtra("drugName"));

        assertTrue(chooseFromContextMenu(activity, list, 0, R.id.delItem));
        assertEquals(app.getString(R.string.bookmark_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(bookmarks.haveBookmark("Aspirin"));
        assertTrue(chooseFromContextMenu(activity, list, 0, R.id.delItem));
        // Deleting the last row leaves the list empty and shows the empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
