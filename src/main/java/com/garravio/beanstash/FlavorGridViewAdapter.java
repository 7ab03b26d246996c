/*
 * Grid adapter that shows each flavour name string as a cell tinted with the colour FlavorFactory
 * derives from that name. Names outside both FlavorFactory maps get colour 0 and draw transparent.
 */
package com.garravio.beanstash;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveza.coffeescale.R;

import java.util.ArrayList;

public class FlavorGridViewAdapter extends ArrayAdapter<String> {

    private Context context;
    private int layoutResourceId;

    public FlavorGridViewAdapter(Context context, int layoutResourceId, ArrayList<String> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ViewHolder holder;

        // A recycled cell is given the text and colour of its new position.
        if (row == null) {
            // The context must be an Activity, and the inflated layout's root background must be a
            // GradientDrawable for the tint below, which is worked out again from the name on
            // every bind.
            row = ((Activity)context).getLayoutInflater().inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }
        ((TextView)row.findViewById(R.id.flavor_grid_element_name)).setText(getItem(position));
        ((GradientDrawable)row.getBackground()).setColor(FlavorFactory.getFlavor(getItem(position)).mColor);
        return row;
    }
    static class ViewHolder {
        TextView imageTitle;
        ImageView image;
    }
}
