/*
 * Draws each entry of a dropdown list as a row with a title and an image taken from a SpinnerItem.
 * The closed spinner and its open list share one row builder, which inflates mml_spinner_item and
 * fills its text and image from the item at the given position.
 */
package com.quavirex.asymmetrylite.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavirex.asymmetrylite.AsymmetryLiteConfigActivity;
import com.quavirex.asymmetrylite.R;

import java.util.ArrayList;

/*  Custom adapter for setup activity dropdown lists  */

public class ConfigSpinnerAdapter extends ArrayAdapter<String>{

    SpinnerItem item = null;
    LayoutInflater inflater;

    /**
     * Holds SpinnerItem objects despite the raw type; getItemView casts each entry, so any other
     * element type fails there.
     */
    private ArrayList items;
    private Activity activity;

    public Resources resources;

    public ConfigSpinnerAdapter(AsymmetryLiteConfigActivity activity, int posdropdownitem, ArrayList items, Resources posspinnerres) {

        super(activity, posdropdownitem, items);
        this.activity = activity;
        this.items = items;
        this.resources = posspinnerres;

        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {

        View spinneritem = inflater.inflate(R.layout.mml_spinner_item, parent, false);

        // Stores the item being drawn in the shared field, so after a call it refers to the last
        // row built.
        this.item = (SpinnerItem)this.items.get(position);

        TextView itemtext = (TextView)spinneritem.findViewById(R.id.itemname);
        ImageView itemImage = (ImageView)spinneritem.findViewById(R.id.itemimage);

        itemtext.setText(this.item.getTitle());
        // The image resource is decoded into a bitmap each time a row is drawn, using the
        // activity's resources rather than the resources field.
        itemImage.setImageBitmap(BitmapFactory.decodeResource(this.activity.getResources(),this.item.getImageResId()));

        return spinneritem;
    }

}
