/*
 * Holds one menu entry: the caption CustomMenu puts on a button, and an int id the listener can
 * use to tell the chosen entry apart.
 */
package com.peldarex.pharmPro;

public class CustomMenuItem {
    protected String caption;
    protected int id;

    public String getCaption(){
        return caption;
    }

    public void setCaption(String caption){
        this.caption = caption;
    }

    public int getId(){
        return id;
    }

    public void setId(int id){
        this.id = id;
    }
}
