/*
 * Holds a dropdown entry's title, empty by default, and image resource id, which
 * ConfigSpinnerAdapter reads to fill each row.
 */
package com.quavirex.asymmetrylite.util;

public class SpinnerItem {

    private String title = "";
    private int imageResId;

    public void setImageResId(int resource) { this.imageResId = resource; }

    public void setTitle(String caption){this.title = caption;}

    public String getTitle(){return this.title;}

    public int getImageResId() {return this.imageResId;}
}
