/*
 * Backs a list screen that shows a mixed feed of brewprints, bean stashes and a trailing load-more
 * row, using one of three row layouts chosen by the item's class. Rows come from a
 * FeedListFactory. The asynchronous loaders replace, refill or extend the feeds list in their
 * callback, redraw the list and then tell the OnLoadingListCompleted listener. A blocking variant
 * fills the list without redrawing. Like and comment counts and the user's own like flag are read
 * from a FeedCache entry kept per object id, so local taps survive row rebinding. Whether the
 * current account liked an item is asked of the Parse "Activity" table once per feed object. Taps
 * open the profile, comment, recipe or bean stash screens, passing ids in a Bundle and, for the
 * detail screens, the feed object as a sticky EventBus event.
 */
package com.garravio.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveza.acaiacoffee.cache.FeedCacheHelper;
import com.priveza.acaiacoffee.entities.FeedCache;
import com.priveza.acaiacoffee.newbrewprint.RecipeNewActivity;
import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.acaiauseractivity.UserActivity;
import com.priveza.asynctasks.GetProfileAsync;
import com.priveza.asynctasks.onGetProfileCompleted;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.comments.CommentActivity;
import com.priveza.feed.BeanStashFeed;
import com.priveza.feed.BrewprintFeed;
import com.priveza.feed.FeedInterface;
import com.priveza.feed.FeedListFactory;
import com.priveza.feed.FeedUserObject;
import com.priveza.feed.OnGetFeedsCompleted;
import com.priveza.feed.OnLoadingListCompleted;
import com.priveza.newrecipe.BeanStashStickyEvent;
import com.priveza.newrecipe.BrewprintStickyEvent;
import com.priveza.newrecipe.ViewBeanStashActivity;
import com.priveza.parseutility.LikeHelper;
import com.priveza.utility.GlobalSettings;
import com.garravio.profile.UserProfileActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter whose getItemViewType and getViewTypeCount let the ListView recycle a row only into
 * a row of the same layout, so getView can trust the holder found on convertView.
 */
public class FeedListDetailAdapter extends BaseAdapter{

	/**
	 * View type ids returned by getItemViewType; each must stay in the range 0 to
	 * getViewTypeCount() - 1, here 0 to 2.
	 */
	public static final int feed_type_brewprint = 0;
	public static final int feed_type_beanstash = 1;
	public static final int feed_type_loadmore = 2;
    
    
	
	/**
	 * Caches the child views of one row so a recycled row is not searched again. One holder class
	 * serves both content layouts, and a load-more row keeps an empty holder. Listeners created in
	 * getView capture the holder, so they act on whatever row currently owns it.
	 */
	static class ViewHolder {
		TextView text;
		ImageView image;
		CircleImageView authorImage;
		TextView authorName;
		TextView authorOrigin;
		TextView notes;
		TextView like_count;
		TextView comment_count;
		ImageView like_indicator;
		LinearLayout comment_layout;
		ImageView comment_view;
        TextView beanName;
        RatingBar ratingBar;
        TextView beanState;
        public TextView beanFarm;
        LinearLayout llBeanDeatil;
        RelativeLayout rightLayout;
        /**
         * Like records returned by the like query for this row, set only when at least one was
         * found.
         */
        List<ParseObject> parse_like_objects;
        TextView brewprint_created_time;
        TextView beanUpdatedTime;
        /**
         * True only for holders built for the bean stash layout.
         */
        public Boolean if_bean_stash = false;
        /**
         * Like state the row currently shows; it is passed as "ifLike" or "like" to the comment
         * and recipe screens.
         */
        Boolean if_like = false;
        /**
         * Starts true and is cleared when the like query callback runs, whether or not the query
         * failed.
         */
        Boolean lock_like = true;
        Boolean initialized = false;
        
	  
	}
	/**
	 * Formats creation dates as year/month/day with the default locale, for the row time label and
	 * the "created_time" extra.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    private final Context context;

    /**
     * Rows in display order. The first load replaces this list, reloadData clears and refills it,
     * loadMore drops its last element and appends, and reloadDataBlocking assigns a new list.
     */
    ArrayList<FeedInterface>feeds = new ArrayList<FeedInterface>();

    ArrayList aryList_followers = new ArrayList();
    
    /**
     * Loader for the request in flight; each asynchronous callback sets it back to null, so a
     * non-null value means a request started by this adapter has not yet reported back.
     */
    FeedListFactory factory;
    /**
     * Told after every asynchronous load finishes; it is called without a null check, so it must
     * not be null.
     */
    OnLoadingListCompleted onLoadingListCompleted;
    private Activity activity;
    
    public static final String tag = "FeedListDetailAdapter";	
    
    /**
     * Starts loading the first page at once, so the listener passed here must be ready to be
     * called.
     */
    public FeedListDetailAdapter(Activity act,Context context,OnLoadingListCompleted listener) {
        this.context = context;
        this.activity = act;
        this.onLoadingListCompleted = listener;
        init_data();
    }
    
    /**
     * Stops the pending request and drops the loader. After a callback has run the field is
     * already null and this does nothing, unless reloadDataBlocking left its loader in the field.
     */
    public void quitAllJobs() {
    	if (factory != null) {
    		factory.quitJob();
    		factory = null;
    	}
    }
    
    /**
     * First load: asks for page offset 0 with 5 items per kind, and on completion makes the result
     * the whole list.
     */
    private void init_data() {
        factory = new FeedListFactory(
        		new OnGetFeedsCompleted() {
					
					@Override
					public void onGetBrewprintFilesCompleted(ArrayList<FeedInterface> listFeed) {
						Log.i("","finished getting data:"+String.valueOf(listFeed.size()));
						// Copies the result into a new list the adapter owns, instead of keeping
						// the factory's list.
						feeds = new ArrayList<FeedInterface>(listFeed);			
						// Redraws before the listener is told, so the listener sees the list
						// already showing the new rows.
						notifyDataSetChanged();
						factory = null;
                        onLoadingListCompleted.onLoadingCompleted();
					}
				},this.activity);
        factory.getFeedsByPaging(0, 5);    	
    }
    
    /**
     * Loads synchronously on the calling thread and may throw whatever the factory throws. It
     * swaps feeds without notifyDataSetChanged, so the caller must trigger the redraw on the UI
     * thread. The loader stays in the factory field afterwards.
     */
    public void reloadDataBlocking(Activity act,int num_items) throws Exception {
    	factory = new FeedListFactory();    	
		feeds = factory.loadDefaultFeedBlocking(act,num_items);    	
    }
    
    public void reloadData() {
        factory = new FeedListFactory(
        		new OnGetFeedsCompleted() {
					
					@Override
					public void onGetBrewprintFilesCompleted(ArrayList<FeedInterface> listFeed) {
						// Cached counts and like flags are dropped so getView rebuilds each entry
						// from the freshly loaded objects' likeCount and commentCount.
						FeedCacheHelper.clearAllFeedCaches();
						feeds.clear();
						// The list is redrawn once empty and then again with the new page.
						notifyDataSetChanged();
						feeds.addAll(listFeed);			
						notifyDataSetChanged();
						factory = null;
                        onLoadingListCompleted.onLoadingCompleted();
						
					}
				},this.activity);
        // The first page is fetched again, and the callback clears the list and the feed caches
        // before adding it. The rows shown afterwards are only the page that comes back.
        factory.getFeedsByPaging(0,5);    	        
    }
    
    
    /**
     * Fetches the next page and appends it in place of the trailing placeholder row.
     */
    public void loadMore() {
        factory = new FeedListFactory(
        		new OnGetFeedsCompleted() {
					
					@Override
					public void onGetBrewprintFilesCompleted(ArrayList<FeedInterface> listFeed) {
						// drop the trailing "load more" item before appending the new page
						if (feeds.size()>0) {
							// Removes whatever element is last, which the list expects to be the
							// load-more row.
							feeds.remove(feeds.size()-1);
							notifyDataSetChanged();
						}
						// The new page goes after the existing rows, so positions of rows already
						// shown do not change.
						feeds.addAll(listFeed);
						notifyDataSetChanged();
						factory = null;
                        onLoadingListCompleted.onLoadingCompleted();
                        Log.i(tag,"Finished loading data");
					}
				},this.activity);
        // Each page brings up to five brewprints and five bean stashes, so the next page of each
        // starts after the larger of the two counts shown; the placeholder is not counted.
        int brewprints = 0, beanStashes = 0;
        // Counts only the two content kinds; any other item, such as the placeholder, falls
        // through both tests.
        for (FeedInterface feed : feeds) {
            if (feed instanceof BrewprintFeed) brewprints++;
            else if (feed instanceof BeanStashFeed) beanStashes++;
        }
        // For example, with 10 brewprints, 7 bean stashes and a placeholder shown, both counts
        // give max(10, 7) = 10, so the request asks for offset 10 with 5 items.
        factory.getFeedsByPaging(Math.max(brewprints, beanStashes),5);    	        
    }
    
    /**
     * Any item that is neither a BrewprintFeed nor a BeanStashFeed is treated as the load-more
     * row.
     */
    @Override
    public int getItemViewType(int position) {
       if (feeds.get(position) instanceof BrewprintFeed) {
           	return feed_type_brewprint;
       }
       else if (feeds.get(position) instanceof BeanStashFeed){
    	    return feed_type_beanstash; 
       }
       else {
    	    return feed_type_loadmore;
       }
    }
    
    
    /**
     * Despite the parameter name, the id is matched against both brewprint and bean stash object
     * ids. Only the first match gets the new like count and its update flag, and one redraw is
     * requested. With no match nothing changes and no redraw happens.
     */
    public void updateLike(String brewprint_id,int new_like) {    	
    	for (int i=0;i!=feeds.size();i++) {
    		if (feeds.get(i) instanceof BrewprintFeed) {    			
        		BrewprintFeed brewprint_feed = (BrewprintFeed) feeds.get(i);
        	    if (brewprint_feed.brewprintObject.brewprintParseObject.getObjectId().equals(brewprint_id)) {
        	    	brewprint_feed.brewprintObject.if_update_like = true;
        	    	brewprint_feed.brewprintObject.new_like = new_like;
        	    	this.notifyDataSetChanged();
        	    	break;
        	    }    			
    		}
    		else if (feeds.get(i) instanceof BeanStashFeed) {
        		BeanStashFeed beanStashFeed = (BeanStashFeed) feeds.get(i);
        	    if (beanStashFeed.beanStashParseObject.getObjectId().equals(brewprint_id)) {
        	    	beanStashFeed.if_update_like = true;
        	    	beanStashFeed.new_like = new_like;
            	    this.notifyDataSetChanged();
        	    	break;
        	    }        	    
    		}
    	}
    }
    
	/**
	 * Binds one row by type. Each branch either inflates its layout and builds a holder, or reuses
	 * convertView and its tagged holder, then fills every view from the item. Because rows are
	 * recycled, each field and listener that differs per item is set again on every call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView; 
        final ViewHolder holder;
        final BrewprintFeed brewprintFeed;
        FeedInterface listFeed = (FeedInterface)getItem(position);
        
        int type = getItemViewType(position);
        final BeanStashFeed beanStashFeed;
        
        
        // The load-more row only needs its layout, so its holder stays empty and nothing is bound.
        if (type == feed_type_loadmore) {        	
        	if (convertView == null) {
        		rowView = LayoutInflater.from(context)
                        .inflate(R.layout.feed_list_loadmore, parent, false);        		
        		holder = new ViewHolder();
        		rowView.setTag(holder);
        	}
        	else {
		        rowView = convertView;
				holder = (ViewHolder) rowView.getTag();
        	}
        	return rowView;        	
        }

        // Brewprint row: date, author, note, counts, graph image and like state, plus click
        // handlers for profile, comments, recipe and like.
        if (type == feed_type_brewprint) {        	
			if (convertView == null) {
				// inflate the layout
	            rowView = LayoutInflater.from(context)
	                    .inflate(R.layout.feed_list_detail, parent, false);
	            // set up the ViewHolder
				holder = new ViewHolder();				
				holder.image = (ImageView) rowView.findViewById(R.id.feed_image);
				holder.authorImage = (CircleImageView) rowView.findViewById(R.id.feed_detail_author_icon);
				holder.authorName = (TextView) rowView.findViewById(R.id.feed_detail_author_name);
				holder.authorOrigin = (TextView) rowView.findViewById(R.id.feed_detail_author_location);
				holder.notes = (TextView) rowView.findViewById(R.id.feed_brewprint_note);
				holder.like_count = (TextView) rowView.findViewById(R.id.feed_like_number);
				holder.comment_layout = (LinearLayout) rowView.findViewById(R.id.feed_rl_comment_like);
				holder.comment_count = (TextView) rowView.findViewById(R.id.feed_comment_number);
				holder.like_indicator = (ImageView) rowView.findViewById(R.id.feed_like_icon);
				holder.brewprint_created_time = (TextView) rowView.findViewById(R.id.feed_detail_updated_time);
				// store the holder with the view.
				rowView.setTag(holder);			      
	        } else {
	            // reuse the recycled row
	        	rowView = convertView;
				holder = (ViewHolder) rowView.getTag();
	        }
			brewprintFeed = (BrewprintFeed)listFeed;
			holder.brewprint_created_time.setText(sdf.format(brewprintFeed.brewprintObject.brewprintParseObject.getCreatedAt()));
            // set the text and image
	        Picasso.with(context).load(R.drawable.profile_head)
	        .placeholder(R.drawable.profile_head)
	        .error(R.drawable.profile_head)
	        .into(holder.authorImage);
			
	        // With no author cached yet, the names are blanked and the profile click removed, so a
	        // recycled row neither shows nor opens the previous author. The profile is fetched by
	        // the brewprint's "userId" and the second part of the stored account.
	        if (brewprintFeed.feedUserObject==null) {
	        	holder.authorName.setText("");
	        	holder.authorOrigin.setText("");
	        	holder.authorImage.setOnClickListener(null);
	        	new GetProfileAsync(new onGetProfileCompleted() {
					
					@Override
					public void onTaskCompleted(ProfileObject po) {
						// A null profile leaves the blank author fields as they are.
						if (po!=null) {
							try{
								// Storing the author makes later binds of this item take the else
								// branch, which is where the profile click listener gets set.
								brewprintFeed.feedUserObject = new FeedUserObject(po.name,po.icon,po.location);
								// an empty icon url (no photo) shows the default head
								Picasso.with(context).load(TextUtils.isEmpty(po.icon) ? null : po.icon)
								.placeholder(R.drawable.profile_head)
								.error(R.drawable.profile_head)
								.into(holder.authorImage);
								holder.authorName.setText(po.name);
								holder.authorOrigin.setText(po.location);
								
							}
							catch (Exception e) {								
								// Any failure while applying the profile is logged, and the row
								// keeps whatever it already shows.
								ApplicationUtils.logcat(tag, "Get pfrofile async error : "+e.getMessage());
							}
							
						}
					}
				}).execute(brewprintFeed.brewprintObject.brewprintParseObject.getString("userId"),GlobalSettings.getAccount(context).second);	        				        	
	        }
	        else {
	            Picasso.with(context).load(TextUtils.isEmpty(brewprintFeed.feedUserObject.userIcon) ? null : brewprintFeed.feedUserObject.userIcon)
				.placeholder(R.drawable.profile_head)
				.error(R.drawable.profile_head)
				.into(holder.authorImage);
				holder.authorName.setText(brewprintFeed.feedUserObject.userName);
				holder.authorOrigin.setText(brewprintFeed.feedUserObject.userOrigin);
				// Opens the author's profile with id, name and location, and with "follow" always
				// true.
				holder.authorImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent userProfileIntent = new Intent(context, UserProfileActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", brewprintFeed.brewprintObject.brewprintParseObject.getString("userId"));
						bundle.putString("name",brewprintFeed.feedUserObject.userName);						
						bundle.putString("location",brewprintFeed.feedUserObject.userOrigin);
						bundle.putBoolean("follow",true);						
						userProfileIntent.putExtras(bundle);
						context.startActivity(userProfileIntent);						
					}
				});
	        }
	        		
			holder.notes.setText(brewprintFeed.brewprintObject.brewprintParseObject.getString("note"));			
			// Counts are shown from the cache entry, not the parse object, so counts changed by
			// like taps in this list are kept. A missing entry is created from the object's
			// likeCount and commentCount.
			FeedCache cache = FeedCacheHelper.getFeedCacheById(brewprintFeed.brewprintObject.brewprintParseObject.getObjectId());
        	if (cache==null) {
        		cache = FeedCacheHelper.addFeedCache(brewprintFeed.brewprintObject.brewprintParseObject.getObjectId(),brewprintFeed.brewprintObject.brewprintParseObject.getInt("likeCount"),brewprintFeed.brewprintObject.brewprintParseObject.getInt("commentCount"));
        	}
			holder.like_count.setText(String.valueOf(cache.likecount)+" "+context.getResources().getString(R.string._Likes));
	        holder.comment_count.setText(String.valueOf(cache.commentcount)+" "+context.getResources().getString(R.string._Comments));
	        
	        
	        // Opens comments for this brewprint, sending its id, the "brewprint" table name, the
	        // shown like state, the cached like count and the cache key.
	        holder.comment_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {	
					FeedCache cache = FeedCacheHelper.getFeedCacheById(brewprintFeed.brewprintObject.brewprintParseObject.getObjectId());
					Intent commentActivity = new Intent(context, CommentActivity.class);					
				    Bundle bundle_comment = new Bundle();
				    bundle_comment.putString("targetid", brewprintFeed.brewprintObject.brewprintParseObject.getObjectId());
					bundle_comment.putString("table", "brewprint");
					// An exception while reading the cached count is logged and the like count
					// sent falls back to 0.
					int total_like = 0;
					try {
						total_like = cache.likecount;
					}
					catch (Exception e) {
						e.printStackTrace();
						total_like = 0;
					}
					bundle_comment.putBoolean("ifLike",holder.if_like);
					bundle_comment.putInt("likes", total_like);
					bundle_comment.putString("cacheid", cache.idkey);
					commentActivity.putExtras(bundle_comment);
					context.startActivity(commentActivity);
				}});
			
	        // Final so the image click listeners below can read the object's id and photo.
	        final ParseObject parseObject = brewprintFeed.brewprintObject.brewprintParseObject;
	        ParseFile file = parseObject.getParseFile("graphPhoto");
	        // With a graph photo its URL is shown; the click opens the recipe screen with the
	        // object id, the "photo" file URL or an empty string when there is none, and the shown
	        // like state.
	        if (file!=null) {
	        	Picasso.with(context).load(file.getUrl())
		        .placeholder(R.drawable.feed_loading_picandbrewprint)
		        .error(R.drawable.feed_loading_picandbrewprint)
		        .into(holder.image);
		        holder.image.setOnClickListener(new View.OnClickListener() {
		        	 @Override
		             public void onClick(View v) {
		     			Intent intent = new Intent(context,RecipeNewActivity.class);		     			
		     			// The sticky event is posted before the activity starts, so the recipe
		     			// screen can still receive the feed object when it registers later.
		     			EventBus.getDefault().postSticky(new BrewprintStickyEvent(brewprintFeed));
		     	           Bundle bundle = new Bundle();
		     	           bundle.putString("id", parseObject.getObjectId());	     	            	
		     	           if (parseObject.getParseFile("photo")!=null) {
		     	            bundle.putString("photo_path", parseObject.getParseFile("photo").getUrl());
		     	           }
		     	           else {
		     	        	bundle.putString("photo_path", "");   
		     	           }
		     	           bundle.putBoolean("like", holder.if_like);
		     	           intent.putExtras(bundle);
		     	           context.startActivity(intent);     	            	     			
		             }
		        });
	        }
	        else {
		        // Without a graph photo the large logo stands in; the click does the same as above
		        // and also sets MainActivity.mCurrentFragment to 101 first.
		        Picasso.with(context).load(R.drawable.priveza_big_logo)
		        .placeholder(R.drawable.feed_loading_picandbrewprint)
		        .error(R.drawable.feed_loading_picandbrewprint)
		        .into(holder.image);
		        holder.image.setOnClickListener(new View.OnClickListener() {
			         @Override
			         public void onClick(View v) {
			        	MainActivity.mCurrentFragment = 101;	
			     		Intent intent = new Intent(context,RecipeNewActivity.class);
			     		EventBus.getDefault().postSticky(new BrewprintStickyEvent(brewprintFeed));
			     	    Bundle bundle = new Bundle();
			     	    
			     	    bundle.putString("id", parseObject.getObjectId());	     	            	
			     	    if (parseObject.getParseFile("photo")!=null) {
			     	         bundle.putString("photo_path", parseObject.getParseFile("photo").getUrl());
			     	    }
			     	    else {
			     	       bundle.putString("photo_path", "");   
			     	    }
			     	    bundle.putBoolean("like", holder.if_like);
			     	    intent.putExtras(bundle);
			     	    context.startActivity(intent);     	            	     			
			        }
		        });
	        }
	 			 
	        final String account = GlobalSettings.getAccount(context).first;
			// The like query runs once per feed object; if_init_like stays true on the object, so
			// later binds read the cached flag instead of querying again.
			if (!brewprintFeed.if_init_like) {
				brewprintFeed.if_init_like=true;
	 			// find like
	 			ParseQuery query_like = ParseQuery.getQuery("Activity");	 			
	 			query_like.whereEqualTo("brewprint", brewprintFeed.brewprintObject.brewprintParseObject);
	 			query_like.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
	 			query_like.whereEqualTo("fromUser",account);
	 			
				query_like.findInBackground(new FindCallback<ParseObject>() {
	  			    @Override
	   			    public void done(List<ParseObject> parse_like_objects, ParseException e) {
	   				   if (e == null) {
	   					// The cache entry is looked up again in the callback and created when
	   					// missing.
	   					FeedCache cache = FeedCacheHelper.getFeedCacheById(brewprintFeed.brewprintObject.brewprintParseObject.getObjectId());
	   		        	if (cache==null) {
	   		        		cache = FeedCacheHelper.addFeedCache(brewprintFeed.brewprintObject.brewprintParseObject.getObjectId(),brewprintFeed.brewprintObject.brewprintParseObject.getInt("likeCount"),brewprintFeed.brewprintObject.brewprintParseObject.getInt("commentCount"));
	   		        	}	   					                  
	   					// Any matching record counts as liked. The result goes to the indicator,
	   					// the holder, the feed object and the cache, and save stores the cache
	   					// entry.
	   					if (parse_like_objects.size()>0) {
	   				    	holder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
	   						holder.if_like = true;
	   						holder.parse_like_objects = parse_like_objects;
	   				    	brewprintFeed.if_user_like = true;
	   				    	cache.if_like = true;
	   					}
	   					else {
	   				    	holder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);
	   						holder.if_like = false;
	   				    	brewprintFeed.if_user_like = false;
	   				    	cache.if_like = false;
	   					}
	   				    cache.save();
	   			   }
	   			   // Cleared even when the query failed, in which case the indicator and flags
	   			   // keep their previous values.
	   			   holder.lock_like = false;
	   			  }
	   		  });
			}
			else {
		   		// On later binds the indicator follows the cached flag, which like taps keep up to
		   		// date.
		   		if (cache.if_like == true) {
		   				holder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
		   				holder.if_like = true;
		   		}
		   		else {
		   			holder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);
		   			holder.if_like = false;
		   		}
			}
			
	  		// Looked up again on every bind, since the brewprint holder setup does not store this
	  		// view.
	  		holder.comment_view = (ImageView) rowView.findViewById(R.id.feed_comment_icon);	 	
			holder.comment_view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {	
					
					FeedCache cache = FeedCacheHelper.getFeedCacheById(brewprintFeed.brewprintObject.brewprintParseObject.getObjectId());
					Intent commentActivity = new Intent(context, CommentActivity.class);
				    Bundle bundle_comment = new Bundle();
				    bundle_comment.putString("targetid", brewprintFeed.brewprintObject.brewprintParseObject.getObjectId());
					bundle_comment.putString("table", "brewprint");
					int total_like = 0;
					try {
						// Unboxes to the same int; any exception falls back to 0 as in the other
						// comment handler.
						total_like = Integer.valueOf(cache.likecount);
					}
					catch (Exception e) {
						e.printStackTrace();
						total_like = 0;
					}
					bundle_comment.putBoolean("ifLike",holder.if_like);
					bundle_comment.putInt("likes", total_like);
					bundle_comment.putString("cacheid", cache.idkey);
					commentActivity.putExtras(bundle_comment);
					context.startActivity(commentActivity);
				}
			});
			
			
			// Toggles the like using the cached flag as the current state. The cache, count text
			// and indicator change at once, before any server work finishes. For example, 12 likes
			// and liked: a tap shows 11 and clears the flag, and a second tap shows 12 again and
			// calls LikeHelper.
			holder.like_indicator.setOnClickListener(new View.OnClickListener() {
				
	 			 @Override
	 			 public void onClick(View v) {
	 				FeedCache cache = FeedCacheHelper.getFeedCacheById(brewprintFeed.brewprintObject.brewprintParseObject.getObjectId());
	 				
	 				 if (cache.if_like==true) {  // unlike 
	     			    holder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);
	     			    cache.likecount -=1;
	     		    	cache.if_like = false;
	     		    	cache.save();
	     	    		holder.like_count.setText(String.valueOf(cache.likecount)+" "+context.getResources().getString(R.string._Likes));
	     		    	holder.if_like = false;
	     	            //delete like
	     			    ParseQuery delete_query = ParseQuery.getQuery("Activity");		     			    
	     			    delete_query.whereEqualTo("brewprint", brewprintFeed.brewprintObject.brewprintParseObject);
	     			    delete_query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
	     			    delete_query.whereEqualTo("fromUser",GlobalSettings.getAccount(context).first);	     			    
	     				delete_query.findInBackground(new FindCallback<ParseObject> () {
	     					@Override
	     				    public void done(List<ParseObject> activity_list, ParseException e) {
	     					  if (e == null) {
	     						  Log.i("activity list deleting", String.valueOf(activity_list.size()));
	     						  if(activity_list.size()>0) {
	     							  // Every match is deleted, so duplicate like records are all
	     							  // removed.
	     							  for (int i=0;i!=activity_list.size();i++) {
	     								Log.i("deleting",activity_list.get(i).getObjectId());
	     								activity_list.get(i).deleteInBackground();
	     							  }
	     						  }
	     					  }
	     					}
	     				});    	        					
	 				 }
	 				 else { // like
	 					// Server-side creation of the like is left to LikeHelper; here only the
	 					// cached count and flag are raised.
	 					new LikeHelper().likeBrewprint(brewprintFeed.brewprintObject.brewprintParseObject, context);
	 					//Increase the total likecnt
	 			    	cache.likecount+=1;
	 			    	cache.if_like = true;
	 			    	cache.save();
	     			    holder.like_count.setText(String.valueOf(cache.likecount)+" "+context.getResources().getString(R.string._Likes));
	    		    	holder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
	    		    	holder.if_like = true;
	 				 }
	 			 }
	 		 });  
	        return rowView;
		}
		
		// Bean stash row: the same author, count, comment and like handling as a brewprint, plus
		// bean name, state, farm, rating and photo, and three tap areas that open the bean stash
		// screen.
		if (type == feed_type_beanstash) {
			beanStashFeed = (BeanStashFeed)listFeed;
			if (convertView == null) {
				// inflate the layout
	            rowView = LayoutInflater.from(context)
	                    .inflate(R.layout.feed_list_beanstashdetail, parent, false);

	            // set up the ViewHolder
				holder = new ViewHolder();
				// Marks the holder as belonging to the bean stash layout.
				holder.if_bean_stash = true;				
				holder.llBeanDeatil = (LinearLayout)rowView.findViewById(R.id.feed_beanstash_ll_details);
				holder.rightLayout = (RelativeLayout)rowView.findViewById(R.id.feed_beanstash_rightlayout);					
		        holder.image = (ImageView) rowView.findViewById(R.id.feed_beanstash_detail_photo);		        
				holder.authorImage = (CircleImageView) rowView.findViewById(R.id.feed_detail_author_icon);
				holder.authorName = (TextView) rowView.findViewById(R.id.feed_detail_author_name);
				holder.authorOrigin = (TextView) rowView.findViewById(R.id.feed_detail_author_location);
				holder.notes = (TextView) rowView.findViewById(R.id.feed_brewprint_note);
				holder.like_count = (TextView) rowView.findViewById(R.id.feed_like_number);
				holder.comment_count = (TextView) rowView.findViewById(R.id.feed_comment_number);
				holder.like_indicator = (ImageView) rowView.findViewById(R.id.feed_like_icon);
				holder.comment_layout = (LinearLayout) rowView.findViewById(R.id.feed_rl_comment_like);
				
		        holder.beanName = (TextView) rowView.findViewById(R.id.feed_beanstash_detail_beanname);		        
				holder.ratingBar = (RatingBar) rowView.findViewById(R.id.feed_beanstash_detail_ratingbar);						
		        holder.beanState = (TextView) rowView.findViewById(R.id.feed_beanstash_detail_beanState);		
		        holder.beanFarm = (TextView) rowView.findViewById(R.id.feed_beanstash_detail_beanFarm);
				holder.comment_view = (ImageView)rowView.findViewById(R.id.feed_comment_icon);
				holder.like_indicator = (ImageView)rowView.findViewById(R.id.feed_like_icon);
				holder.beanUpdatedTime = (TextView)rowView.findViewById(R.id.feed_detail_updated_time);
							
	        } else {
	            // reuse the recycled row
	        	rowView = convertView;
				holder = (ViewHolder) rowView.getTag();	        	 
	        }	  
			
			// The row date comes from the parse object's createdAt, while the detail screen is
			// sent the feed's createdDate.
			holder.beanUpdatedTime.setText(sdf.format(beanStashFeed.beanStashParseObject.getCreatedAt()));
			// Green beans show the green label in black and use the variety as the name; any other
			// status shows the roasted label in brown and uses the bean name. A name starting with
			// "_" is passed to ApplicationUtils.getOriginStr with 3 or 4 to produce the text
			// shown.
			if (beanStashFeed.beanStashParseObject.getString("status").contentEquals("GreenBean")){
				holder.beanState.setText(context.getResources().getString(R.string.string_green_bean));
				holder.beanState.setTextColor(context.getResources().getColor(R.color.black));
				if (beanStashFeed.beanStash.getVariety()!=null) {
					if (beanStashFeed.beanStash.getVariety().startsWith("_")) {
						holder.beanName.setText(ApplicationUtils.getOriginStr(context, 3, beanStashFeed.beanStash.getVariety()));
					}else {
						holder.beanName.setText(beanStashFeed.beanStash.getVariety());
					}
				}
				
			}else{
				holder.beanState.setText(context.getResources().getString(R.string.string_roasted_bean));
				holder.beanState.setTextColor(context.getResources().getColor(R.color.priveza_brown));
				if (beanStashFeed.beanStash.getBeanName()!=null) {				
					if (beanStashFeed.beanStash.getBeanName().startsWith("_")) {
						holder.beanName.setText(ApplicationUtils.getOriginStr(context, 4, beanStashFeed.beanStash.getBeanName()));
					}else {
						holder.beanName.setText(beanStashFeed.beanStash.getBeanName());
					}			
				}					
			}		
			holder.beanFarm.setText(beanStashFeed.beanStash.getFarmName());
			// The rating bar only displays the stored rating and takes no input.
			holder.ratingBar.setEnabled(false);
			// store the holder with the view.
			rowView.setTag(holder);			      
			
			// Same cache lookup as for brewprints, keyed by the bean stash object id and created
			// from its likeCount and commentCount when missing.
			FeedCache cache = FeedCacheHelper.getFeedCacheById(beanStashFeed.beanStashParseObject.getObjectId());
        	if (cache==null) {
        		cache = FeedCacheHelper.addFeedCache(beanStashFeed.beanStashParseObject.getObjectId(),beanStashFeed.beanStashParseObject.getInt("likeCount"),beanStashFeed.beanStashParseObject.getInt("commentCount"));
        	}

			// Runs the like query once per feed object, this time matched on the "beanStash"
			// field.
			if (!beanStashFeed.if_init_like) {
				beanStashFeed.if_init_like = true;
	 			ParseQuery query_like = ParseQuery.getQuery("Activity");
	 			query_like.whereEqualTo("beanStash", beanStashFeed.beanStashParseObject);
	 			query_like.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
	 			query_like.whereEqualTo("fromUser",GlobalSettings.getAccount(context).first);
	 			
				query_like.findInBackground(new FindCallback<ParseObject>() {
	  			    @Override
	   			    public void done(List<ParseObject> parse_like_objects, ParseException e) {
	   				   if (e == null) {
	   					   Log.i("activity list", String.valueOf(parse_like_objects.size()));
	   				       // As in the brewprint branch, a missing entry is created again, since a
	   				       // reload may have cleared the caches while the query was running.
	   				       FeedCache cache = FeedCacheHelper.getFeedCacheById(beanStashFeed.beanStashParseObject.getObjectId());
	   				       if (cache==null) {
	   				           cache = FeedCacheHelper.addFeedCache(beanStashFeed.beanStashParseObject.getObjectId(),beanStashFeed.beanStashParseObject.getInt("likeCount"),beanStashFeed.beanStashParseObject.getInt("commentCount"));
	   				       }

	   					// Any matching record counts as liked; the state is stored in the
	   					// indicator, the holder, the feed object and the saved cache entry.
	   					if (parse_like_objects.size()>0) {
	   				    	holder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
	   						holder.if_like = true;
	   						holder.parse_like_objects = parse_like_objects;	   						
	   				    	beanStashFeed.if_user_like = true;
	   				    	cache.if_like = true;
	   					}
	   					else {
	   				    	holder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);
	   						holder.if_like = false;
	   				    	beanStashFeed.if_user_like = false;
	   				    	cache.if_like = false;
	   					}
	   				    cache.save();
	   			   }
	   			   holder.lock_like = false;
	   			  }
	   		  });
			}
			else {
		   		// Later binds also set the feed's if_user_like from the cache, which the detail
		   		// screen taps send as "like".
		   		if (cache.if_like == true) {
	   				holder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
	   				holder.if_like = true;
	   				beanStashFeed.if_user_like = true;
		   		}
		   		else {
		   			holder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);
		   			holder.if_like = false;
		   			beanStashFeed.if_user_like = false;
		   		}
			}
			// The bean photo loads with the large logo as placeholder and as the image shown on
			// error.
			Picasso.with(context).load(beanStashFeed.beanStash.getPhoto())	
	        .placeholder(R.drawable.priveza_big_logo)
	        .error(R.drawable.priveza_big_logo)
	        .into(holder.image);			
			holder.ratingBar.setRating(beanStashFeed.beanStash.getRate());			 									
			// The right layout, the photo and the details block open the same screen: the feed
			// goes out as a sticky event, and the object id, like flag and formatted createdDate
			// go in the Bundle.
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BeanStashStickyEvent beanStashStickyEvent = new BeanStashStickyEvent(beanStashFeed);
					EventBus.getDefault().postSticky(beanStashStickyEvent);
                    Bundle bundle = new Bundle();                 
                    Log.i(tag,"objectId "+beanStashFeed.if_user_like);                   
                    bundle.putString("objectId",beanStashFeed.beanStashParseObject.getObjectId() );
                    bundle.putBoolean("like", beanStashFeed.if_user_like);
                    bundle.putString("created_time", sdf.format(beanStashFeed.createdDate));
                    Intent viewBeanStashIntent = new Intent(context, ViewBeanStashActivity.class);				            					                                 
                    viewBeanStashIntent.putExtras(bundle);
                    context.startActivity(viewBeanStashIntent);					                    
				}
			});
			
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BeanStashStickyEvent beanStashStickyEvent = new BeanStashStickyEvent(beanStashFeed);
					EventBus.getDefault().postSticky(beanStashStickyEvent);
                    Bundle bundle = new Bundle();                 
                    Log.i(tag,"objectId "+beanStashFeed.if_user_like);                    		    
                    bundle.putString("objectId", beanStashFeed.beanStashParseObject.getObjectId());
                    bundle.putBoolean("like", beanStashFeed.if_user_like);  
                    bundle.putString("created_time", sdf.format(beanStashFeed.createdDate));
                    Intent viewBeanStashIntent = new Intent(context, ViewBeanStashActivity.class);				            					                                 
                    viewBeanStashIntent.putExtras(bundle);
                    context.startActivity(viewBeanStashIntent);					                    
				}
			});
			
			holder.llBeanDeatil.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BeanStashStickyEvent beanStashStickyEvent = new BeanStashStickyEvent(beanStashFeed);
					EventBus.getDefault().postSticky(beanStashStickyEvent);
                    Bundle bundle = new Bundle();                 	                                        
                    bundle.putString("objectId", beanStashFeed.beanStashParseObject.getObjectId());
                    bundle.putBoolean("like", beanStashFeed.if_user_like);     
                    bundle.putString("created_time", sdf.format(beanStashFeed.createdDate));
                    Intent viewBeanStashIntent = new Intent(context, ViewBeanStashActivity.class);				            					                                 
                    viewBeanStashIntent.putExtras(bundle);
                    context.startActivity(viewBeanStashIntent);					                    
				}
			});
						
			// With no author cached, fields are cleared and the profile fetched as for brewprints.
			// On success an empty icon sets the default head directly, and notifyDataSetChanged
			// makes the list rebind, so the else branch then adds the profile click.
			if (beanStashFeed.feedUserObject==null) {				
				holder.authorName.setText("");
				holder.authorOrigin.setText("");
				holder.authorImage.setOnClickListener(null);
				new GetProfileAsync(new onGetProfileCompleted() {
					
					@Override
					public void onTaskCompleted(ProfileObject po) {
						if (po!=null) {
							beanStashFeed.feedUserObject = new FeedUserObject(po.name,po.icon,po.location);							
							if (!TextUtils.isEmpty(po.icon)) {
								Picasso.with(context).load(po.icon)
								.placeholder(R.drawable.profile_head)
								.error(R.drawable.profile_head)
								.into(holder.authorImage);
							}
							else {
								holder.authorImage.setImageResource(R.drawable.profile_head);
							}
							// Redrawing here makes the rows bind again from the now stored author.
							notifyDataSetChanged();
							holder.authorName.setText(po.name);
							holder.authorOrigin.setText(po.location);
						}
					}
				}).execute(beanStashFeed.beanStashParseObject.getString("userId"),GlobalSettings.getAccount(context).second);	        					        	
			}
	        else {
	            Picasso.with(context).load(TextUtils.isEmpty(beanStashFeed.feedUserObject.userIcon) ? null : beanStashFeed.feedUserObject.userIcon)
				.placeholder(R.drawable.profile_head)
				.error(R.drawable.profile_head)
				.into(holder.authorImage);
				holder.authorName.setText(beanStashFeed.feedUserObject.userName);
				holder.authorOrigin.setText(beanStashFeed.feedUserObject.userOrigin);
				holder.authorImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent userProfileIntent = new Intent(context, UserProfileActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", beanStashFeed.beanStashParseObject.getString("userId"));
						bundle.putString("name",beanStashFeed.feedUserObject.userName);						
						bundle.putString("location",beanStashFeed.feedUserObject.userOrigin);
						bundle.putBoolean("follow",true);						
						userProfileIntent.putExtras(bundle);
						context.startActivity(userProfileIntent);						
					}
				});					        	
	        }
	                				
			// Counts come from the cache entry, so taps made in this list are kept across rebinds.
			holder.like_count.setText(cache.likecount+" "+context.getResources().getString(R.string._Likes));
			holder.comment_count.setText(cache.commentcount+" "+context.getResources().getString(R.string._Comments));
			
			// Same as the brewprint comment handler, but with the "beanStash" table name.
			holder.comment_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					FeedCache cache = FeedCacheHelper.getFeedCacheById(beanStashFeed.beanStashParseObject.getObjectId());					
					Intent commentActivity = new Intent(context, CommentActivity.class);
				    Bundle bundle_comment = new Bundle();
				    bundle_comment.putString("targetid", beanStashFeed.beanStashParseObject.getObjectId());
					bundle_comment.putString("table", "beanStash");
					int total_like = 0;
					try {
						total_like = cache.likecount;
					}
					catch (Exception e) {
						e.printStackTrace();
						total_like = 0;
					}
					bundle_comment.putBoolean("ifLike",holder.if_like);
					bundle_comment.putInt("likes", total_like);
					bundle_comment.putString("cacheid", cache.idkey);
					commentActivity.putExtras(bundle_comment);
					context.startActivity(commentActivity);
				}
			});
	  		 
	  		 holder.comment_view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {					
					FeedCache cache = FeedCacheHelper.getFeedCacheById(beanStashFeed.beanStashParseObject.getObjectId());
					Intent commentActivity = new Intent(context, CommentActivity.class);
				    Bundle bundle_comment = new Bundle();
				    bundle_comment.putString("targetid", beanStashFeed.beanStashParseObject.getObjectId());
					bundle_comment.putString("table", "beanStash");
					int total_like = 0;
					try {
						total_like = cache.likecount;
					}
					catch (Exception e) {
						e.printStackTrace();
						total_like = 0;
					}
					bundle_comment.putBoolean("ifLike",holder.if_like);
					bundle_comment.putInt("likes", total_like);
					bundle_comment.putString("cacheid", cache.idkey);
					commentActivity.putExtras(bundle_comment);
					context.startActivity(commentActivity);
				}
			});
			
			// Same optimistic toggle as for brewprints, using LikeHelper.likeBeanStash to like,
			// and deleting the account's like records on this bean stash to unlike.
			holder.like_indicator.setOnClickListener(new View.OnClickListener() {
	 			 @Override
	 			 public void onClick(View v) {
	 				FeedCache cache = FeedCacheHelper.getFeedCacheById(beanStashFeed.beanStashParseObject.getObjectId());
	 				if (cache.if_like == true) { // unlike
	     			    holder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);   	        					
	 		        	cache.likecount -= 1;
	 			    	holder.like_count.setText(String.valueOf(cache.likecount)+" "+context.getResources().getString(R.string._Likes));
	 			    	cache.if_like = false;
	 			    	cache.save();
	 			    	holder.if_like = false;

	 			        //delete like
	     			    ParseQuery delete_query = ParseQuery.getQuery("Activity");	     			    
	     			    delete_query.whereEqualTo("beanStash", beanStashFeed.beanStashParseObject);	     			    
	     			    delete_query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
	     			    delete_query.whereEqualTo("fromUser",GlobalSettings.getAccount(context).first);	     			    
	     				delete_query.findInBackground(new FindCallback<ParseObject> () {
	     					@Override
	     				    public void done(List<ParseObject> activity_list, ParseException e) {
	     					  if (e == null) {
	     						  Log.i("activity list deleting", String.valueOf(activity_list.size()));
	     						  if(activity_list.size()>0) {
	     							  for (int i=0;i!=activity_list.size();i++) {
	     								Log.i("deleting",activity_list.get(i).getObjectId());
	     								activity_list.get(i).deleteInBackground();
	     							  }
	     						  }
	     					  }
	     					}
	     				});
	     				
	 				 }
	 				 else { // like
	 					new LikeHelper().likeBeanStash(beanStashFeed.beanStashParseObject,context);
	 					//Increase the total likecnt
	 			    	cache.likecount+=1;
	     			    holder.like_count.setText(String.valueOf(cache.likecount)+" "+context.getResources().getString(R.string._Likes));
	 			    	cache.if_like = true;
	 			    	cache.save();
	 			    	holder.if_like = false;
	 				    
	    		    	holder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
	    		    	// The holder ends marked as liked, matching the active icon set just
	    		    	// above.
	    		    	holder.if_like = true;
	 				 }
	 			 }
	 		 });	        	       
	        return rowView;	        
		}	 	       	    		    
		// Reached only for a type not handled above, and getItemViewType returns only the three
		// handled values.
		return null;
	    
    }

    /**
     * The count includes the trailing load-more row whenever it is in the list.
     */
    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public FeedInterface getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when reloadData or loadMore change
        // the list.
        return position;
    }

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, which are 0, 1 and 2.
		return 3;
	}

}
