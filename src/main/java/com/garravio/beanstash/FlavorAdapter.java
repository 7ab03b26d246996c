/*
 * List adapter that shows flavour rows, each with a check mark, a name and a colour swatch, mixed
 * with section title rows. Titles and items share one list, and the positions recorded in
 * sectionHeader mark which entries are titles; getItemViewType reads that set to choose the layout
 * in getView. Entries must be added in display order, because a title's index is fixed at the
 * moment it is added.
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

class FlavorAdapter extends BaseAdapter {

	private ArrayList<FlavorItemObject> mData = new ArrayList<>();
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Positions in mData that are section titles; as a TreeSet, a repeated position is stored only
	 * once.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<>();

	private final static int TYPE_ITEM = 0;
	private final static int TYPE_SEPARATOR = 1;

	public FlavorAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final FlavorItemObject item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(final String item) {
		// A title is stored as an ordinary entry with colour 0, and only its index in
		// sectionHeader marks it as a title. After the add the list is never empty, so the
		// recorded index is size minus one: adding two items and then a title records index 2.
		mData.add(new FlavorItemObject(item, TYPE_ITEM));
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
		// Must cover both TYPE_ITEM and TYPE_SEPARATOR so the list recycles each kind only into
		// rows of the same kind.
		return 2;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public FlavorItemObject getItem(int position) {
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
					// The cast requires the adapter's context to be an Activity, and the swatch
					// background must be a GradientDrawable.
					rowView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.flavor_list_item, parent, false);
					FlavorItemObject item_this = getItem(position);
					if(item_this != null) {
						ImageView iv = (ImageView) rowView.findViewById(R.id.list_item_flavor_check);
						if(item_this.if_selected) iv.setVisibility(View.VISIBLE);
						else iv.setVisibility(View.INVISIBLE);
						((TextView)rowView.findViewById(R.id.lsititem_flavor_text)).setText(item_this.flavorName);
						((GradientDrawable)((RelativeLayout)rowView.findViewById(R.id.lsititem_flavor_block)).getBackground()).setColor(item_this.flavorColor);
					}
					break;

				case TYPE_SEPARATOR:
					// Inflated with no parent, so the title layout's root layout attributes are
					// not resolved against the list.
					rowView = mInflater.inflate(R.layout.flavor_section_title, null);
					TextView textView = (TextView)rowView.findViewById(R.id.flavor_sector);
					textView.setText(mData.get(position).flavorName);
					break;

			}
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder)rowView.getTag();
			// Recycled title rows are rebound with the title of their new position.
			switch (type) {
				case TYPE_ITEM:
					FlavorItemObject item_this = getItem(position);
					if(item_this != null) {
						ImageView iv = (ImageView) rowView.findViewById(R.id.list_item_flavor_check);
						if(item_this.if_selected) iv.setVisibility(View.VISIBLE);
						else iv.setVisibility(View.INVISIBLE);
						((TextView)rowView.findViewById(R.id.lsititem_flavor_text)).setText(item_this.flavorName);
						// A recycled row keeps its previous swatch colour when this item's colour
						// is 0.
						if(item_this.flavorColor != 0) {
							((GradientDrawable)((RelativeLayout)rowView.findViewById(R.id.lsititem_flavor_block)).getBackground()).setColor(item_this.flavorColor);
						}
					}
					break;
				case TYPE_SEPARATOR:
					((TextView)rowView.findViewById(R.id.flavor_sector)).setText(mData.get(position).flavorName);
					break;
			}
		}

		return rowView;
	}

}
