/*
 * Feeds a list of BeanCard objects to an Android list view: the count and item methods read the
 * wrapped list, and each row is inflated from item_bean_card. Each row's sub-views are looked up
 * once and cached in a ViewHolder stored as the row's tag, so a recycled row skips the
 * findViewById calls.
 */
package com.priveza.acaiacoffee.beancard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveza.coffeescale.R;

import java.util.List;

public class BeanCardListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, and may be null, which getCount and getItem treat as an empty
     * list.
     */
    private List<BeanCard> list;

    public BeanCardListAdapter(LayoutInflater Inflater, List<BeanCard> List) {
        mInflater = Inflater;
        list = List;
    }

    @Override
    public int getCount() {
        if(list != null) {
            return list.size();
        }

        return 0;
    }

    @Override
    public BeanCard getItem(int position) {
        if(list != null) {
            return list.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the card if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder mView;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is built and tagged; otherwise the tag holds the cached holder.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bean_card, null);
            mView = new ViewHolder();
            mView.imvShop = (ImageView)convertView.findViewById(R.id.item_bean_card_imv);
            mView.tvShop = (TextView)convertView.findViewById(R.id.item_bean_card_shop);
            mView.tvCreator = (TextView)convertView.findViewById(R.id.item_bean_card_create_user);
            mView.tvRatings = (TextView)convertView.findViewById(R.id.item_bean_card_create_user);
            mView.tvRoaster = (TextView)convertView.findViewById(R.id.item_bean_card_roaster);
            mView.tvVariety = (TextView)convertView.findViewById(R.id.item_bean_card_variety);

            convertView.setTag(mView);
        } else {
            mView = (ViewHolder)convertView.getTag();
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imvShop;
        TextView tvShop, tvCreator, tvRoaster, tvRatings,tvVariety;
    }
}
