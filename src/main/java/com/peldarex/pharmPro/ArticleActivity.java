/*
 * Shows one drug article from the bundled assets and lets the user bookmark it or add it to the
 * cart. onCreate maps the drugName extra to an index through DrugProxy, turns that index into a
 * section/item file path and loads it into the WebView. Bookmarking is offered both in the
 * action-bar menu and in a CustomMenu opened with the hardware menu key. Both handlers update the
 * database, the star icon and the custom menu captions. Adding to the cart starts CartActivity
 * with drugName and a count of 1.
 */
package com.peldarex.pharmPro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdView;

import java.util.ArrayList;

public class ArticleActivity extends SherlockActivity implements
        CustomMenu.OnMenuItemSelectedListener {

    private String nameDrug;
    private Toast mToast;
    private Menu menu;
    private CustomMenu mMenu;
    private int indexDrug, THEME = R.style.Theme_Sherlock;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        setTheme(R.style.Theme_Sherlock_ForceOverflow);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articleshow);

        Intent i = getIntent();
        Bundle b = i.getExtras();
        nameDrug = b.getString("drugName");
        setTitle(nameDrug);
        int drug = DrugProxy.getIndexByName(nameDrug);

        // Each section holds one hundred indexes and both parts are 1-based: index 237 gives
        // folder 3 and file 38, so the path is "3/38.html".
        int first_level = (int)Math.floor(drug/100);
        String articlePath = String.valueOf(first_level+1) + "/" +
                String.valueOf((drug%100)+1);

        WebView wview = (WebView)findViewById(R.id.webviewer);
        if (AppClass.spinnerEnabled)
            wview.setWebViewClient(new WebClient(this));
        wview.loadUrl(AppClass.filePath + articlePath + ".html");

        indexDrug = drug;

        // A single Toast is reused, so each new message replaces the text of the previous one
        // instead of queueing another toast.
        mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        // adView is assigned only when ads are enabled, and onDestroy checks the same flag before
        // destroying it.
        if (AppClass.admobEnabled){
            adView = (AdView) findViewById(R.id.adViewArticle);
            adView.loadAd(AdMob.getRequest());
        }

        mMenu = new CustomMenu(this, this, getLayoutInflater());
        refreshCustomMenu();
    }

    /**
     * Rebuilt on every call so the bookmark caption matches the database state. Id 1 toggles the
     * bookmark and id 2 adds to the cart, matching the switch in MenuItemSelectedEvent; exceptions
     * from setMenuItems are ignored.
     */
    protected void refreshCustomMenu(){
        ArrayList<CustomMenuItem> mi = new ArrayList<CustomMenuItem>();
        CustomMenuItem cmi = new CustomMenuItem();
        Bookmarks bookmarks = new Bookmarks(this);
        cmi.setCaption(getString(
                bookmarks.haveBookmark(nameDrug) ?
                        R.string.bookmark_del : R.string.bookmark_add));
        cmi.setId(1);
        mi.add(cmi);
        CustomMenuItem cartCmi = new CustomMenuItem();
        cartCmi.setCaption(getString(R.string.addToCart));
        cartCmi.setId(2);
        mi.add(cartCmi);
        try {
            mMenu.setMenuItems(mi);
        }catch (Exception e){};
    }

    @Override
    public void MenuItemSelectedEvent(CustomMenuItem selection) {
        switch (selection.getId()){
            case 1:
                Bookmarks bookmarks = new Bookmarks(ArticleActivity.this);
                Boolean haveBookmark = bookmarks.haveBookmark(nameDrug);
                if (haveBookmark){
                    bookmarks.delBookmark(nameDrug);
                    mToast.setText(R.string.bookmark_deleted);
                    mToast.show();
                    // menu is the one saved in onCreateOptionsMenu, where item 0 is the bookmark
                    // item added first.
                    menu.getItem(0).setIcon(android.R.drawable.btn_star_big_off);
                }else{
                    bookmarks.addBookmark(nameDrug, indexDrug);
                    mToast.setText(R.string.bookmark_added);
                    mToast.show();
                    menu.getItem(0).setIcon(android.R.drawable.btn_star_big_on);
                }
                refreshCustomMenu();
                break;
            case 2:
                addToCart();
                break;
        }
    }

    protected void addToCart(){
        Intent i = new Intent(this, CartActivity.class);
        i.putExtra("drugName", nameDrug);
        i.putExtra("drugCount", 1);
        startActivity(i);
    }

    /**
     * For the menu key this returns true without calling super, so default handling never sees
     * either the down or the up event. Only the down event refreshes the captions and toggles the
     * custom menu.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode;
        boolean result = false;

        //first, get the keyCode
        keyCode = event.getKeyCode();

        //Next, check for menu
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN)//only do on key down event ...
            {
                refreshCustomMenu();
                doMenu();
            }
            result = true;
            //they have pressed the menu key, so the event is consumed here
        } else
            result = super.dispatchKeyEvent(event);
        return result;
    }

    /**
     * A second press while the menu is showing hides it; otherwise the menu is shown anchored to
     * the article layout.
     */
    private void doMenu(){

        //visability is toggled, and the menu is dismissed with a second menu key press ...
        if (mMenu.isShowing()){
            mMenu.hide();
        }else{
            mMenu.show(findViewById(R.id.articleLayout));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Bookmarks bookmarks = new Bookmarks(this);
        // Add menu items
        MenuItem item = menu.add(0, R.id.bookmarkItem, 0, R.string.bookmark_add);
        item.setIcon(bookmarks.haveBookmark(nameDrug) ?
                android.R.drawable.btn_star_big_on :
                android.R.drawable.btn_star_big_off);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, R.id.cartItem, 0, R.string.addToCart);
        this.menu = menu;
		return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Cancels any visible toast first. The bookmark branch also hides the custom menu before
        // rebuilding its captions, and every path returns false.
        mToast.cancel();
        switch (item.getItemId()){
            case R.id.bookmarkItem:
                Bookmarks bookmarks = new Bookmarks(ArticleActivity.this);
                Boolean haveBookmark = bookmarks.haveBookmark(nameDrug);
                if (haveBookmark){
                    bookmarks.delBookmark(nameDrug);
                    mToast.setText(R.string.bookmark_deleted);
                    mToast.show();
                    menu.getItem(0).setIcon(android.R.drawable.btn_star_big_off);
                }else{
                    bookmarks.addBookmark(nameDrug, indexDrug);
                    mToast.setText(R.string.bookmark_added);
                    mToast.show();
                    menu.getItem(0).setIcon(android.R.drawable.btn_star_big_on);
                }
                mMenu.hide();
                refreshCustomMenu();
                break;
            case R.id.cartItem:
                addToCart();
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Guarded by the same flag that controlled whether adView was assigned in onCreate.
        if (AppClass.admobEnabled)
            adView.destroy();
        super.onDestroy();
    }
}
