/*
 * Adapts a list of discovery items to grid cells, each showing the item's photo and an icon for
 * its kind. getView reuses cells through a ViewHolder kept in the view tag. It loads photos with
 * Picasso, which fits the image to the cell and shows the app logo while loading or on failure.
 */
package com.garravio.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.priveza.coffeescale.R;
import com.priveza.discovery.DiscoveryObject;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class DiscoveryGridViewAdapter extends BaseAdapter {

    public static final String TAG = "DiscoveryGridAdapter";

    private final Context context;
    /**
     * Starts empty, so an adapter made with the one- or two-argument constructor reports no items.
     */
    private List<DiscoveryObject> list = new ArrayList<DiscoveryObject>();
    public DiscoveryObject object;


    public DiscoveryGridViewAdapter(Context context) {
        this.context = context;
    }

    public DiscoveryGridViewAdapter(Context context, DiscoveryObject object) {
      this.context = context;
        this.object = object;
    }

    /**
     * Keeps the caller's list itself, not a copy, so items the caller appends show up once the
     * grid redraws or is notified.
     */
    public DiscoveryGridViewAdapter(Context context, List<DiscoveryObject> objects){
        this.context = context;
        this.list = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // An item without a photo keeps a null URL, for which Picasso shows the placeholder; it
        // refuses an empty one.
        String url = null;
        // A new cell is inflated only when there is no recycled one; the holder stores its two
        // views so later calls skip findViewById.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_discovery_item, parent, false);
            holder = new ViewHolder();
            holder.view = (SquaredImageView) convertView.findViewById(R.id.adapter_discovery_item_image);
            holder.view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.icon = (ImageView) convertView.findViewById(R.id.adapter_discovery_item_type_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Brewprint is checked before bean stash, so an item holding both shows as a brewprint.
        if(list.get(position).brewPrint!=null){
            holder.icon.setImageResource(R.drawable.icon_discovery_brewprint);
            if(list.get(position).brewPrint.getParseFile("photo")!=null){
                url = list.get(position).brewPrint.getParseFile("photo").getUrl();
            }
        } else if(list.get(position).beanStashe!=null){
            holder.icon.setImageResource(R.drawable.icon_discovery_beanstash);
            ParseFile pic = list.get(position).beanStashe.getParseFile("photo");
            if (pic != null) {
                url = pic.getUrl();
            }
        }
        Picasso
                .with(context)
                .load(url)
                .placeholder(R.drawable.priveza_big_logo)
                .error(R.drawable.priveza_big_logo)
                .fit()
                .into(holder.view);
        return convertView;
    }



    @Override
    public int getCount() {
      return list.size();
    }

    @Override
    public DiscoveryObject getItem(int i) {
      return list.get(i);
    }

    @Override
    public long getItemId(int i) {
      // Row ids are the positions, so they change when items move.
      return i;
    }

    class ViewHolder {
      SquaredImageView view;
      ImageView icon;
    }
  }
