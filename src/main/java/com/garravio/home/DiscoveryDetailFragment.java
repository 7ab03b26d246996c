/*
 * Loads the discovery feed once and shows it as an image grid, opening the detail screen for a
 * tapped bean stash or brewprint. Loading starts on a TriggerDiscovery event, delivered through
 * EventBus while the fragment is registered between onCreate and onDestroy, or picked up as a
 * sticky event in onResume. The if_init flag lets only the first trigger fetch. init_data runs the
 * DiscoveryHelper fetch, appends usable results to the shared list and rebuilds the grid adapter
 * over it on the UI thread. Taps post a sticky feed event before starting the detail activity, so
 * that activity can find the item.
 */
package com.garravio.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.priveza.acaiacoffee.discovery.TriggerDiscovery;
import com.priveza.acaiacoffee.like.LikeUnlikeHelper;
import com.priveza.acaiacoffee.newbrewprint.RecipeNewActivity;
import com.priveza.acaiaobjects.BeanStash;
import com.priveza.brewprint.BrewprintObject;
import com.priveza.coffeescale.R;
import com.priveza.discovery.DiscoveryHelper;
import com.priveza.discovery.DiscoveryObject;
import com.priveza.discovery.onDiscoveryObjectsRetrieved;
import com.priveza.feed.BeanStashFeed;
import com.priveza.feed.BrewprintFeed;
import com.priveza.newrecipe.BeanStashStickyEvent;
import com.priveza.newrecipe.BrewprintStickyEvent;
import com.priveza.newrecipe.ViewBeanStashActivity;
import com.parse.ParseFile;
import com.parse.ParseObject;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiscoveryDetailFragment extends Fragment {

   public static final String ID = "beanID";

   /**
    * Request codes passed with the detail activities; onActivityResult matches them to drop
    * cancelled results.
    */
   public static final int BEAN_STASH = 2;
   public static final int BREW_PRINT = 1;

   private DiscoveryGridViewAdapter adapter;
   private List<DiscoveryObject> list = new ArrayList<DiscoveryObject>();
   private GridView gv;
   private ProgressBar spinner;

    public static final String TAG = "DiscoveryDetailFragment";
    public static final String cacheidkey = "cacheid";
    public static final Boolean if_debug = true;

    /**
     * Set once by init_data and never cleared, so the feed is fetched at most once per fragment
     * instance, retries aside.
     */
    private Boolean if_init = false;
    /**
     * Counts error retries over the fragment's lifetime; it is never reset, so a later success
     * does not restore the allowance.
     */
    private int retry = 0;
    private static final int retry_limit = 10;
    private synchronized void set_inited() {if_init = true;}
    private synchronized Boolean get_if_init() {return if_init;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        try{
            // Registration is needed for onEvent to be called; exceptions from register are
            // swallowed, so a failed registration leaves only the sticky path in onResume.
            EventBus.getDefault().register(this);
        } catch (Exception e){
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            EventBus.getDefault().unregister(this);
        } catch (Exception e){
        }
    }


    /**
     * EventBus 2 finds this handler by its onEvent name and calls it on the posting thread; a
     * trigger after the first fetch has started is ignored.
     */
    public void onEvent(TriggerDiscovery e) {
        try {
            if(!get_if_init()) {
                init_data();
            }
        } catch (Exception t) {
            t.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "is active?" + String.valueOf(isFragmentUIActive()));

        // This consumes a trigger posted sticky before this fragment registered or resumed;
        // removing it makes each sticky trigger count once.
        TriggerDiscovery trigger = EventBus.getDefault().getStickyEvent(TriggerDiscovery.class);
        if (trigger != null) {
            EventBus.getDefault().removeStickyEvent(trigger);
            if(!get_if_init()) {
               init_data();
            }
        }
    }

    public boolean isFragmentUIActive() {
        return  isAdded() && !isDetached() && !isRemoving();
    }


   @Override
   public View onCreateView(
         LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       View rootView = inflater.inflate(R.layout.fragment_coffee_shot, container, false);
       spinner=(ProgressBar)rootView.findViewById(R.id.discovery_fragment_spinner);
       gv = ((GridView) rootView.findViewById(R.id.grid_view));
       gv.setOnItemClickListener(
             new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                   // Items are told apart by which field is set, bean stash first; an item with
                   // neither opens nothing.
                   if(list.get(position).beanStashe!=null){
                       Log.i(TAG, "beanstash object id="+list.get(position).beanStashe.getObjectId());
                   Intent intent = new Intent(getActivity(), ViewBeanStashActivity.class);
                   Bundle b = new Bundle();
                       // The created date goes out as text in yyyy/MM/dd form under
                       // "created_time", beside the object id.
                       SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                   b.putString("objectId", list.get(position).beanStashe.getObjectId());
                   b.putString("created_time", sdf.format(list.get(position).beanStashe.getCreatedAt()));
                   intent.putExtras(b);

                    // The sticky event is posted before the activity starts, so it is already held
                    // when the new screen looks for it.
                    EventBus.getDefault().postSticky(
                            new BeanStashStickyEvent(getBeanStashFeedByParseObject(list.get(position).beanStashe)));

                   // Started from the hosting activity, so the result is delivered to that
                   // activity with BEAN_STASH as request code.
                   getActivity().startActivityForResult(intent, BEAN_STASH);
                       }else if(list.get(position).brewPrint!=null){
                           Intent intent = new Intent(getActivity(), RecipeNewActivity.class);

                           EventBus.getDefault().postSticky(
                                   new BrewprintStickyEvent(getBrewprintFeedByParseObject(list.get(position).brewPrint)));

                           Bundle b = new Bundle();
                           b.putString("id", list.get(position).brewPrint.getObjectId());
                           ParseFile photo = list.get(position).brewPrint.getParseFile("photo");
                           // A missing photo is passed as "", as the feed passes it.
                           b.putString("photo_path", photo != null ? photo.getUrl() : "");
                           intent.putExtras(b);
                           getActivity().startActivityForResult(intent, BREW_PRINT);

                       }else{
                           ParseObject object = list.get(position).coffeeShot;
                       }
                }
             });
        return rootView;
    }

    /**
     * Copies the ParseObject's fields into a BeanStash and wraps it, together with the source
     * object, in a BeanStashFeed, the payload of BeanStashStickyEvent. The rate is read as an
     * integer and widened to float.
     */
    private BeanStashFeed getBeanStashFeedByParseObject(ParseObject parseobject){
        BeanStash beanStash = new BeanStash();
        beanStash.setUserID(parseobject.getString("userId"));
        beanStash.setRate((float) parseobject.getInt("rate"));
        beanStash.setStatus(parseobject.getString("status"));
        beanStash.setBeanName(parseobject.getString("beanName"));
        beanStash.setFarmName(parseobject.getString("farmName"));
        beanStash.setFlavor(parseobject.getString("flavor"));
        beanStash.setCountry(parseobject.getString("country"));
        beanStash.setVariety(parseobject.getString("variety"));
        beanStash.setRegion(parseobject.getString("region"));
        beanStash.setGreenWeight(parseobject.getDouble("greenWeight"));
        beanStash.setGreenPrice(parseobject.getDouble("greenPrice"));
        beanStash.setGreenNote(parseobject.getString("greenNote"));
        beanStash.setRoastery(parseobject.getString("roastery"));
        beanStash.setCommentCount(parseobject.getLong("commentCount"));
        beanStash.setLikeCount(parseobject.getLong("likeCount"));

        // Locale.US keeps the formatted roast date in ASCII digits whatever the device locale; a
        // missing roastDate leaves the field unset instead of formatting null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Date temp_date = parseobject.getDate("roastDate");
        if(temp_date != null) {
            beanStash.setRoastDate(sdf.format(temp_date));
        }
        beanStash.setRoaster(parseobject.getString("roasting"));
        beanStash.setRoastOrigin(parseobject.getString("roastOrigin"));
        beanStash.setWeight(parseobject.getDouble("weight"));
        beanStash.setPrice(parseobject.getDouble("price"));
        beanStash.setRoasting(parseobject.getString("roasting"));
        beanStash.setNote(parseobject.getString("note"));
        // Only a present photo sets a URL, so a bean stash without one keeps the BeanStash
        // default.
        ParseFile photo = (ParseFile) parseobject.get("photo");
        if(photo!=null){
            beanStash.setPhoto(photo.getUrl());
        }
        beanStash.setRate((float) parseobject.getInt("rate"));
        BeanStashFeed beanStashFeed = new BeanStashFeed(beanStash, parseobject);
        return beanStashFeed;
    }


    private BrewprintFeed getBrewprintFeedByParseObject(ParseObject parseObject){
        BrewprintObject brewprintObject = new BrewprintObject(parseObject);
        BrewprintFeed brewprintFeed = new BrewprintFeed(brewprintObject);
        return brewprintFeed;
    }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Cancelled results for the two detail request codes are dropped; every other result goes to
      // the Fragment default.
      if (requestCode == BREW_PRINT && resultCode == Activity.RESULT_CANCELED) {

      } else if (requestCode == BEAN_STASH && resultCode == Activity.RESULT_CANCELED) {

      } else {
         super.onActivityResult(requestCode, resultCode, data);
      }
   }


   private void init_data() {
       // The flag is set before the fetch starts, so a second trigger during a slow fetch does not
       // start another; the recursive retries below call this method directly and bypass the
       // guard.
       set_inited();
       new DiscoveryHelper(new onDiscoveryObjectsRetrieved() {
           @Override
           public void onTaskDone(ArrayList<DiscoveryObject> list, Exception e) {
               if(e!=null){
                   // An error triggers an immediate retry, up to retry_limit times in all.
                   if(retry++ < retry_limit){
                       init_data();
                   }
               }else if(list!=null){
                   // The list in this loop is the fetched batch and shadows the field; results are
                   // appended to the field, which the grid adapter also reads.
                   for(int i=0; i!=list.size(); i++){
                       // An exception on one item is swallowed, so that item is skipped and the
                       // rest still load; items with neither bean stash nor brewprint are left
                       // out.
                       try{
                       if(list.get(i).beanStashe!=null){
                           LikeUnlikeHelper.ifLike("beanStash",list.get(i).beanStashe, getActivity());
                           DiscoveryDetailFragment.this.list.add(list.get(i));
                           // The adapter is rebuilt after each added item, so a batch of three
                           // rebuilds it three times, each time over the whole field list.
                           updateViews(DiscoveryDetailFragment.this.list);
                       }else if(list.get(i).brewPrint!=null){
                           LikeUnlikeHelper.ifLike("brewprint",list.get(i).brewPrint, getActivity());
                           DiscoveryDetailFragment.this.list.add(list.get(i));
                           updateViews(DiscoveryDetailFragment.this.list);
                       }
                       } catch (Exception e1){

                       }
                   }
                  // The spinner is hidden and the grid shown only after the whole batch; with a
                  // null list and no error, both keep their current state.
                  spinner.setVisibility(View.GONE);
                   gv.setVisibility(View.VISIBLE);

               }else{
                   logcat("Error getting discovery!");
               }
           }
       }).getDiscoveryInBackground();

   }


   /**
    * Builds a new adapter over the given list and sets it on the grid. The work is posted with
    * runOnUiThread, so callers on other threads can use this method.
    */
   public void updateViews(final List<DiscoveryObject> _list) {
      getActivity().runOnUiThread(
            new Runnable() {
         @Override
         public void run() {
            adapter = new DiscoveryGridViewAdapter(getActivity(), _list);
            gv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
         }
      });
   }


   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
   }



    private void logcat(String msg){
        if (if_debug) {
            Log.i(TAG, msg);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_with_icon, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation is reported as handled without doing anything here; every item, known or
        // not, returns true.
        if (id == android.R.id.home) {
            return true;
        }
        if (id == R.id.menu_search_with_icon_search) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchFriendsActivity.class);
            getActivity().startActivity(intent);
        }
        return true;
    }


}
