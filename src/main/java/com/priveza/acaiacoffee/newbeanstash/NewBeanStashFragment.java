/*
 * Shows the saved bean stash entries, newest first, and lets the user open or delete them.
 * getLocalBeanStash fetches rows on a background thread and swaps the beanStashEntities field on
 * the UI thread, and the inner adapter reads that shared field for its count and items. Clicks
 * open NewViewBeanStashActivity with the entry id and long clicks confirm deletion. When the
 * stored count reaches zero, an UpdateListEvent makes this fragment swap in
 * NewBeanStashEmptyFragment. A ReloadBeanstashEvent triggers a fresh fetch.
 */
package com.priveza.acaiacoffee.newbeanstash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.priveza.acaiacoffee.dataadapter.ImageAdapter;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.events.UpdateListEvent;
import com.priveza.acaiacoffee.misc.DataDeleter;
import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewBeanStashFragment extends Fragment {
    public static final String TAG = "BeanStashFragment";
    public static final String ID = "beanID";
    /**
     * Status values compared against each entry's status in getView to choose whether variety or
     * beanname is shown as the name.
     */
    public static final String BEAN_STATUS_GREEN = "GreenBean";
    public static final String BEAN_STATUS_GREENANDROASTED = "GreenRoastBean";
    public static final String BEAN_STATUS_ROASTED = "RoastBean";
    private BeanStashListAdapter adapter;
    private ListView listView;
    /**
     * The list the adapter serves; it starts empty in onCreateView and is replaced whole by
     * getLocalBeanStash, so positions refer to the latest fetched list.
     */
    private List<BeanStashEntity> beanStashEntities;
    private static final int RESULT_CODE = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // EventBus registration errors are swallowed; without registration neither onEvent
            // handler runs.
            EventBus.getDefault().register(this);
        } catch (java.lang.Exception e) { }
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (java.lang.Exception e) { }
    }

    public void onEvent(UpdateListEvent event) {
        // Decides from the stored row count rather than the in-memory list before swapping in the
        // empty fragment.
        if (get_num_of_local_beanstashs()==0) {
            NewBeanStashEmptyFragment fragment = new NewBeanStashEmptyFragment();
            FragmentManager fragmentManager = getChildFragmentManager();
            // commitAllowingStateLoss lets the swap go through even if the event arrives after
            // state has been saved.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_beanstash_list, fragment)
                    .commitAllowingStateLoss();
        }
    }

    public void onEvent(ReloadBeanstashEvent event) {
        // Re-fetches from the database, replacing the whole list after the same short delay.
        getLocalBeanStash();
    }

    private int get_num_of_local_beanstashs(){
        int count = 0;
        // Counts by loading all rows; a null result counts as 0.
        List<BeanStashEntity> list = BeanStashEntity.listAll(BeanStashEntity.class);
        if(list!=null){
            count = list.size();
        }
        return count;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh empty list keeps getCount at 0 until the first fetch finishes.
        beanStashEntities = new ArrayList<BeanStashEntity>();
        adapter = new BeanStashListAdapter(getActivity(), getActivity().getLayoutInflater());
        View view = inflater.inflate(R.layout.fragment_beanstash_list, container, false);
        listView = (ListView) view.findViewById(R.id.beanstash_list);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Looks up the entry in the shared list at the pressed position, so the dialog
                // acts on what is shown.
                showDeletDialog(beanStashEntities.get(position), position);
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so the database id is read from the entity
                // itself and passed under NewViewBeanStashActivity.beanstash_id.
                long beanStashId = adapter.getItem(position).getId();
                Bundle bundle = new Bundle();
                bundle.putLong(NewViewBeanStashActivity.beanstash_id, beanStashId);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), NewViewBeanStashActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public void showDeletDialog(final BeanStashEntity beanStashEntity, final int position){
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setMessage(getActivity().getResources().getString(R.string.msg_delete_beanstash_with_no_farm));
        dlg.setPositiveButton(ApplicationUtils.getResStr(getActivity(), R.string.string_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes the stored row in the background, then drops the same position from the
                // in-memory list so the screen updates without a refetch.
                DataDeleter.deleteBeanstashInBackground(beanStashEntity);
                adapter.remove(position);
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                    // Setting the adapter again and invalidating views forces the visible rows to
                    // rebind against the shortened list.
                    listView.setAdapter(adapter);
                    listView.invalidateViews();
                }
            }
        });
        dlg.setNegativeButton(ApplicationUtils.getResStr(getActivity(), R.string.string_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        dlg.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(adapter!=null){
            // adapter is created in onCreateView, which runs before this callback, so the first
            // load starts here once the view exists.
            getLocalBeanStash();
        }
    }

    private void getLocalBeanStash(){
        try {
            Thread t2 = new Thread(){
                public void run(){
                    try {
                        // Waits 300 ms before querying; an interrupt cuts the wait short and is
                        // ignored.
                        Thread.sleep(300);
                    }catch (Exception e){

                    }
                    // The field is replaced on the UI thread together with the notification, so
                    // the adapter sees the new list only once it is told about it.
                    String tableName = BeanStashEntity.getTableName(BeanStashEntity.class);
                    // Orders by the time column descending so the newest entries come first.
                    String sql = "select * from " + tableName + " order by time desc";
                    final List<BeanStashEntity> result = BeanStashEntity.findWithQuery(BeanStashEntity.class, sql);
                    // Skips the update if the fragment is no longer attached, since there is then
                    // no activity to post to the UI thread.
                    if(getActivity()!=null) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    beanStashEntities = result;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            };
            t2.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Adapter for the beanstash list
     */
    class BeanStashListAdapter extends BaseAdapter {
        public final static String TAG = "BeanStashListAdapter";
        private final List<String> urls = new ArrayList<String>();
        /**
         * Context used for Picasso image loads.
         */
        private final Context context;
        private LayoutInflater mInflator;

        /**
         * ViewHolder for the Beans ListView
         */
        class ViewHolder {
            TextView farmProduce;
            TextView beanName;
            TextView date;
            SquaredImageView image;
            RatingBar rating;
            ImageView imvLock;
        }

        public BeanStashListAdapter(Context context, LayoutInflater LayoutInflater) {
            this.context = context;
            // Inflater used in getView to create row views.
            mInflator = LayoutInflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder pattern
            ViewHolder itemViewHolder;
            // Row views are recycled: a new one is inflated and its child views are cached in a
            // ViewHolder tag, otherwise the cached holder is reused, so the fields set below
            // overwrite values left from an earlier row.
            if (convertView == null) {
                convertView = mInflator.inflate(R.layout.bean_stash_list_item, null);

                itemViewHolder = new ViewHolder();
                itemViewHolder.image = (SquaredImageView) convertView.findViewById(R.id.bean_stash_list_item_photo);
                itemViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                itemViewHolder.imvLock = (ImageView) convertView.findViewById(R.id.bean_stash_list_lock);
                itemViewHolder.farmProduce = (TextView) convertView.findViewById(R.id.bean_stash_list_item_farm_product);
                itemViewHolder.beanName = (TextView) convertView.findViewById(R.id.bean_stash_list_item_bean);
                itemViewHolder.date = (TextView) convertView.findViewById(R.id.bean_stash_list_date);
                itemViewHolder.rating = (RatingBar) convertView.findViewById(R.id.bean_stash_list_item_ratingbar);

                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ViewHolder) convertView.getTag();
            }

            BeanStashEntity b = getItem(position);
            // Green beans are named by variety, and roasted or green-and-roasted ones by beanname;
            // a value starting with "_" is passed to ApplicationUtils.getOriginStr instead of
            // being shown as is.
            if(b.status.equals(BEAN_STATUS_GREEN)){
                if(b.variety.startsWith("_")){
                    itemViewHolder.beanName.setText(ApplicationUtils.getOriginStr(getActivity(), 3, b.variety));
                }else{
                    itemViewHolder.beanName.setText(b.variety);
                }
            }else if(b.status.equals(BEAN_STATUS_ROASTED) || b.status.equals(BEAN_STATUS_GREENANDROASTED)){
                if(b.beanname.startsWith("_")){
                    itemViewHolder.beanName.setText(ApplicationUtils.getOriginStr(getActivity(), 4, b.beanname));
                }else{
                    itemViewHolder.beanName.setText(b.beanname);
                }
            }
            // An empty farm name still sets the text, clearing what a recycled view showed.
            if (!b.farmName.equals("")){
                itemViewHolder.farmProduce.setText(b.farmName);
            }
            else{
                itemViewHolder.farmProduce.setText("");
            }
            itemViewHolder.rating.setRating(b.rate);
            // The lock shows when shareTime is the placeholder date that
            // DateDatHelper.if_dummy_date recognizes, and is hidden otherwise.
            if (!DateDatHelper.if_dummy_date(b.shareTime)) {
                itemViewHolder.imvLock.setVisibility(View.INVISIBLE);
            } else {
                itemViewHolder.imvLock.setVisibility(View.VISIBLE);
            }
            itemViewHolder.date.setText(DateDatHelper.getBeanDate(b.time));

            // Load the image
            Picasso.with(context).load(R.drawable.priveza_big_logo_crop).placeholder(R.drawable.priveza_big_logo_crop).into(itemViewHolder.image);

            // The logo is loaded first for each row, so a row with an empty smallPhoto shows the
            // logo, and a row with a photo has the logo replaced by the stored small image.
            if(!b.smallPhoto.equals("")){
                ImageAdapter.displayBeanstashSmallImageIntoImageview(getActivity().getApplicationContext(), b.smallPhoto, itemViewHolder.image);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // Reads the shared field, so the count follows whichever list getLocalBeanStash last
            // installed.
            return beanStashEntities.size();
        }

        @Override
        public BeanStashEntity getItem(int position) {
            return beanStashEntities.get(position);
        }

        /**
         * Removes the item at the given position from the list
         * @param position index of the item to remove
         */
        public void remove(int position) {
            // Positions past the end are ignored instead of throwing.
            if(beanStashEntities.size()>position){
                beanStashEntities.remove(position);
            }
            // Posts UpdateListEvent when the stored count is zero, which this fragment and
            // NewBeanStashEmptyFragment both handle.
            if(get_num_of_local_beanstashs()==0){
                EventBus.getDefault().post(new UpdateListEvent());
            }
        }

        @Override
        public long getItemId(int position) {
            // Returns the position, not the entity id.
            return position;
        }

    }
}
