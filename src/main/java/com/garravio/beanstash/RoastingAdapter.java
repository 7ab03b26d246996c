/*
 * List adapter for roast levels, laid out like the flavour list, with a check mark, a displayed
 * name and a colour swatch on each row and section title rows mixed in. Each entry carries a key
 * name and a displayed name; rows show the displayed name and take their swatch colour from
 * RoastingFactory using the key name. Title positions are recorded in sectionHeader as entries are
 * added, so entries must be added in display order.
 */
package com.garravio.beanstash;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveza.coffeescale.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class RoastingAdapter extends BaseAdapter {

    private ArrayList<RoastingItemObject> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Positions in mData that hold titles; getItemViewType reads it to choose the row kind.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();

    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;

    public RoastingAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final RoastingItemObject item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String roastingName, final String transRoastingName) {
        // A title is also a RoastingItemObject and is marked only by its index, which is size
        // minus one after the add, so a title added after three items sits at index 3.
        mData.add(new RoastingItemObject(roastingName, transRoastingName));
        if (mData.size() == 0) {
            sectionHeader.add(mData.size());
        } else {
            sectionHeader.add(mData.size() - 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Covers TYPE_ITEM and TYPE_SEPARATOR so recycled rows are handed back only to rows of the
        // same kind.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RoastingItemObject getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder = null;
        int type = getItemViewType(position);

        // Initializing View
        if (rowView == null) {
            holder = new ViewHolder();

            switch (type) {

                case TYPE_ITEM:
                    // Reuses the flavour row layout and its view ids; the context must be an
                    // Activity and the swatch background a GradientDrawable.
                    rowView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.flavor_list_item, parent, false);
                    // The swatch colour comes from roastingName, not from the displayed name: an
                    // entry keyed "City" gets rgb(148,94,76) whatever its translation, and a key
                    // outside RoastingFactory's map gives colour 0.
                    RoastingItemObject item_this = getItem(position);
                    if(item_this != null) {
                        ImageView iv = (ImageView) rowView.findViewById(R.id.list_item_flavor_check);
                        if(item_this.if_selected) iv.setVisibility(View.VISIBLE);
                        else iv.setVisibility(View.INVISIBLE);
                    }
                    ((TextView)rowView.findViewById(R.id.lsititem_flavor_text)).setText(item_this.transRoastingName);
                    ((GradientDrawable)((RelativeLayout)rowView.findViewById(R.id.lsititem_flavor_block)).getBackground()).setColor(RoastingFactory.getRoasting(item_this.roastingName).mColor);
                    break;

                case TYPE_SEPARATOR:
                    // Title rows take their text from transRoastingName and get no colour.
                    rowView = mInflater.inflate(R.layout.flavor_section_title, null);
                    TextView textView = (TextView)rowView.findViewById(R.id.flavor_sector);
                    textView.setText(mData.get(position).transRoastingName);
                    break;

            }
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder)rowView.getTag();
            // Recycled rows update the check mark, text and swatch colour for their
            // new row.
            switch (type) {
                case TYPE_ITEM:
                    // Unlike the recycled path in FlavorAdapter, the colour is set here even when
                    // it is 0, so a recycled item row never keeps its previous swatch.
                    RoastingItemObject item_this = getItem(position);
                    if(item_this != null) {
                        ImageView iv = (ImageView) rowView.findViewById(R.id.list_item_flavor_check);
                        if(item_this.if_selected) iv.setVisibility(View.VISIBLE);
                        else iv.setVisibility(View.INVISIBLE);
                    }
                    ((TextView)rowView.findViewById(R.id.lsititem_flavor_text)).setText(item_this.transRoastingName);
                    ((GradientDrawable)((RelativeLayout)rowView.findViewById(R.id.lsititem_flavor_block)).getBackground()).setColor(RoastingFactory.getRoasting(item_this.roastingName).mColor);
                    break;
            }
        }
        return rowView;
    }

}
