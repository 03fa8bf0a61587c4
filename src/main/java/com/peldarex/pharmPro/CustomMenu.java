/*
 * Builds a bottom popup of equal-width buttons from the current item list and reports a tapped
 * item through OnMenuItemSelectedListener. setMenuItems has to run before show, since show reads
 * the list at that moment and builds a fresh popup each time; isShowing and hide act on the popup
 * from the last show.
 */
package com.peldarex.pharmPro;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A menu shown by the menu key: a popup at the bottom of the anchor's window with one button per
 * item. Choosing a button hides the menu and hands its item to the listener.
 */
public class CustomMenu {

    public interface OnMenuItemSelectedListener {
        public void MenuItemSelectedEvent(CustomMenuItem selection);
    }

    protected Context context;
    protected OnMenuItemSelectedListener listener;
    protected PopupWindow popup;
    protected ArrayList<CustomMenuItem> items = new ArrayList<CustomMenuItem>();

    public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater inflater){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, so changes made to it later appear on the next show.
     */
    public void setMenuItems(ArrayList<CustomMenuItem> items){
        this.items = items;
    }

    public boolean isShowing(){
        return popup != null && popup.isShowing();
    }

    public void show(View anchor){
        LinearLayout layout = new LinearLayout(context);
        for (final CustomMenuItem item : items){
            Button button = new Button(context);
            button.setText(item.getCaption());
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Hides first, so the popup is gone before the listener runs, even if the
                    // listener opens another screen or shows a new menu.
                    hide();
                    listener.MenuItemSelectedEvent(item);
                }
            });
            // Width 0 with weight 1 splits the row evenly: with two items, each button takes half
            // the width.
            layout.addView(button, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void hide(){
        // Also covers hide before any show, when popup is still null.
        if (isShowing())
            popup.dismiss();
    }
}
