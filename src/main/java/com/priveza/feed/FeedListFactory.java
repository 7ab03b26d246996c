/*
 * Builds a feed of brewprints and bean stashes from Parse, newest first, ending with a load-more
 * marker. Each load first resets the static ids list and queries the current account's follow
 * activities; a user who follows no one is made to follow the priveza account. It then queries one
 * page of each kind, ordered by shareTime. loadDefaultFeedBlocking returns that page directly.
 * getFeedsByPaging instead works on a background thread, adds its results to the instance lists,
 * and passes them through completedDownloading to OnGetFeedsCompleted on the UI thread. quitJob
 * sets a flag that stops delivery and retries, and cancels the stored queries.
 */
package com.priveza.feed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.priveza.acaiacoffee.newfeed.LoadMoreFeed;
import com.priveza.acaiaobjects.BeanStash;
import com.priveza.acaiauseractivity.UserFollowHelper;
import com.priveza.acaiauseractivity.onUserFollowSucceed;
import com.priveza.brewprint.BrewprintObject;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedListFactory {
    public static final String TAG = "FeedListFactory";
    private static final Boolean if_query_brewprintFeed = true;
    private static final Boolean if_query_beanstashFeed = true;
    /**
     * Controls logCat output only; the direct Log.i calls ignore it.
     */
    private static final Boolean if_debug = true;

    /**
     * These lists grow across getFeedsByPaging calls on the same instance and are never cleared,
     * so each delivery holds every page loaded so far.
     */
    ArrayList<BrewprintObject> brewprintObjects = new ArrayList<>();
    ArrayList<BeanStashFeed> beanStashObjects = new ArrayList<>();

    /**
     * Replaced by a new list on each completedDownloading, and that new list is the one handed to
     * the callback.
     */
    ArrayList<FeedInterface> feedObjects;

    private Boolean
            got_brewprint_lists = false,
            gotBeanStashList = false;

    private OnGetFeedsCompleted onGetFeedsCompleted;
    /**
     * Kept as an Activity because completedDownloading needs runOnUiThread; GlobalSettings also
     * reads the account through it.
     */
    private Activity context;

    public static final String
            priveza_id = Constants.priveza_id;

    /**
     * Once quitJob sets this it stays set, so the instance delivers nothing more and stops
     * retrying.
     */
    private Boolean if_quit = false;
    /**
     * Not reset after a success, so the retry limit covers every load this instance makes.
     */
    private int retry = 0;
    private static final int retry_limit = 10;
    /**
     * Stored as fields so quitJob can cancel them; each call to getBrewprintFeeds or
     * getBeanstashFeeds replaces them.
     */
    private ParseQuery<ParseObject>
            query_brewprintFeed,
            query_beanstashFeed;
    /**
     * Static and replaced on every load, so all instances share the most recent list. It holds the
     * current account id, plus the priveza id when the user follows nobody.
     */
    static ArrayList<String> ids = new ArrayList<>();

    /**
     * Leaves the callback and context null, so only loadDefaultFeedBlocking, which takes its own
     * Context, works on such an instance.
     */
    public FeedListFactory() {

    }

    /**
     * p_userId is not stored; the account always comes from GlobalSettings.
     */
    public FeedListFactory(OnGetFeedsCompleted p_onGetFeedsCompleted, String p_userId, Activity p_context) {
        onGetFeedsCompleted = p_onGetFeedsCompleted;
        context = p_context;
    }

    public FeedListFactory(OnGetFeedsCompleted p_onGetFeedsCompleted, Activity p_context) {
        onGetFeedsCompleted = p_onGetFeedsCompleted;
        context = p_context;
    }

    public void quitJob() {
        // The flag is set before cancelling, so any completedDownloading that checks it afterwards
        // delivers nothing. Exceptions from cancel or clearCachedResult are swallowed.
        if_quit = true;
        try {
            if (query_beanstashFeed != null) {
                query_beanstashFeed.cancel();
                query_beanstashFeed.clearCachedResult();
            }
            if (query_brewprintFeed != null) {
                query_brewprintFeed.cancel();
                query_brewprintFeed.clearCachedResult();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs synchronously, so it must be called off the UI thread. Gives the first page as
     * completedDownloading delivers one: brewprints and bean stashes, newest first, then the
     * load-more marker.
     */
    public ArrayList<FeedInterface> loadDefaultFeedBlocking(Context context, int limit) throws Exception {
        ArrayList<FeedInterface> output = new ArrayList<>();
        List<ParseObject> brewprintList, beanStashList;

        ids = new ArrayList<>();

        // Only whether this query finds zero follow rows matters here; the rows themselves are not
        // read.
        ParseQuery<ParseObject> q = ParseQuery.getQuery("Activity");
        q.whereEqualTo("type", "follow");
        q.whereEqualTo("fromUser", GlobalSettings.getAccount(context).first);

        ids.add(GlobalSettings.getAccount(context).first);

        // Blocks the calling thread. A failure is thrown out of the method and, unlike in
        // getFeedsByPaging, is not retried.
        List<ParseObject> list = q.find();
        // A user who follows no one gets the priveza account added to ids and is followed to it,
        // with the result of the follow ignored.
        if (list.size() == 0) {
            ids.add(priveza_id);
            UserFollowHelper userFollowHelper = new UserFollowHelper(new onUserFollowSucceed() {
                @Override
                public void taskCompleted(Boolean ifSucceed) {

                }
            }, GlobalSettings.getAccount(context).first, GlobalSettings.getAccount(context).second);
            userFollowHelper.followUser(priveza_id);
        }

        // Both queries use skip 0 and the same limit, so the page holds up to twice the limit
        // before the marker. For example, limit 10 gives at most 21 items.
        brewprintList = getBrewprintFeeds(0, limit);
        for (int i = 0; i != brewprintList.size(); i++) {
            output.add(new BrewprintFeed(new BrewprintObject(brewprintList.get(i))));
        }

        beanStashList = getBeanstashFeeds(0, limit);
        for (int i = 0; i != beanStashList.size(); i++) {
            output.add(getBeanStashFeed(beanStashList.get(i)));
        }
        // The sort merges two lists ordered by shareTime into one ordered by creation date. The
        // marker is added afterwards, so it stays last.
        Collections.sort(output, newestFirst);
        output.add(new LoadMoreFeed());

        return output;
    }

    private Boolean if_all_done() {
        if (got_brewprint_lists && gotBeanStashList) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns at once. Results arrive later through OnGetFeedsCompleted, and nothing is delivered
     * once retries run out or after quitJob.
     */
    public void getFeedsByPaging(final int start, final int limit) {
        new Thread() {
            @Override
            public void run() {
                List<ParseObject> tempObjects;

                try {
                    // Reset on every attempt, retries included, before the follow lookup runs
                    // again.
                    ids = new ArrayList<>();

                    ParseQuery<ParseObject> q = ParseQuery.getQuery("Activity");
                    q.whereEqualTo("type", "follow");
                    q.whereEqualTo("fromUser", GlobalSettings.getAccount(context).first);

                    ids.add(GlobalSettings.getAccount(context).first);

                    List<ParseObject> list = q.find();

                    if (list.size() == 0) {
                        ids.add(priveza_id);
                        UserFollowHelper userFollowHelper = new UserFollowHelper(new onUserFollowSucceed() {
                            @Override
                            public void taskCompleted(Boolean ifSucceed) {

                            }
                        }, GlobalSettings.getAccount(context).first, GlobalSettings.getAccount(context).second);
                        userFollowHelper.followUser(priveza_id);
                    }

                    // start is the skip for both classes. For example, start 20 with limit 20 asks
                    // each class for its 21st to 40th rows by shareTime.
                    List<ParseObject> brewprintList = getBrewprintFeeds(start, limit);
                    tempObjects = getBeanstashFeeds(start, limit);
                    for (int i = 0; i != brewprintList.size(); i++) {
                        brewprintObjects.add(new BrewprintObject((ParseObject) brewprintList.get(i)));
                    }
                    for (int i = 0; i != tempObjects.size(); i++) {
                        beanStashObjects.add(getBeanStashFeed(tempObjects.get(i)));
                    }
                    // Runs on this background thread; the hand-off to the UI thread happens
                    // inside.
                    completedDownloading();
                } catch (Exception e) {
                    Log.i(TAG, "Load data failed!! " + e.toString());
                    // A failure retries the same page on a new thread, up to retry_limit times
                    // in all, and not after quitJob.
                    if (!if_quit && retry++ < retry_limit) {
                        getFeedsByPaging(start, limit);
                    }
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Copies the row's columns into a BeanStash one by one. The roastName column feeds setRoaster,
     * and roastDate becomes a yyyy/MM/dd string formatted in the US locale, left unset when the
     * column is absent.
     */
    private BeanStashFeed getBeanStashFeed(ParseObject object) {
        BeanStash output;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

        output = new BeanStash();

        output.setUserID(object.getString("userId"));
        // rate is read as a whole number and then widened to float.
        output.setRate((float) object.getInt("rate"));
        output.setStatus(object.getString("status"));
        output.setBeanName(object.getString("beanName"));
        output.setFlavor(object.getString("flavor"));
        output.setFarmName(object.getString("farmName"));
        output.setCountry(object.getString("country"));
        output.setVariety(object.getString("variety"));
        output.setRegion(object.getString("region"));
        output.setGreenWeight(object.getDouble("greenWeight"));
        output.setGreenPrice(object.getDouble("greenPrice"));
        output.setGreenNote(object.getString("greenNote"));
        output.setRoastery(object.getString("roastery"));
        Date roastDate = object.getDate("roastDate");
        if (roastDate != null) {
            output.setRoastDate(simpleDateFormat.format(roastDate));
        }
        output.setRoaster(object.getString("roastName"));
        output.setRoastOrigin(object.getString("roastOrigin"));
        output.setWeight(object.getDouble("weight"));
        output.setPrice(object.getDouble("price"));
        output.setRoasting(object.getString("roasting"));
        output.setNote(object.getString("note"));
        // Only the photo file's URL is kept; when there is no file, setPhoto is not called.
        ParseFile photoFile = (ParseFile) object.get("photo");
        if (photoFile != null) {
            output.setPhoto(photoFile.getUrl());
        }


        output.setRate((float) object.getInt("rate"));
        output.setCommentCount(object.getLong("commentCount"));
        output.setLikeCount(object.getLong("likeCount"));

        // Wrapping the row lets BeanStashFeed take its creation date from it.
        return new BeanStashFeed(output, object);
    }

    /**
     * Matches only rows that have a shareTime, newest shareTime first. find blocks the calling
     * thread, and the stored query lets quitJob cancel it.
     */
    private List<ParseObject> getBeanstashFeeds(int skip, int limit) throws Exception {
        query_beanstashFeed = ParseQuery.getQuery("beanStash");

        query_beanstashFeed.setLimit(limit);
        query_beanstashFeed.setSkip(skip);
        query_beanstashFeed.whereExists("shareTime");
        query_beanstashFeed.orderByDescending("shareTime");

        return query_beanstashFeed.find();
    }

    /**
     * On top of the shareTime rules, this excludes rows that have a toBrewUserId and rows whose
     * delete column equals true.
     */
    private List<ParseObject> getBrewprintFeeds(int skip, int limit) throws Exception {
        query_brewprintFeed = ParseQuery.getQuery("brewprint");
        query_brewprintFeed.setLimit(limit);
        query_brewprintFeed.setSkip(skip);
        query_brewprintFeed.whereExists("shareTime");
        query_brewprintFeed.whereDoesNotExist("toBrewUserId");
        query_brewprintFeed.whereNotEqualTo("delete", true);
        query_brewprintFeed.orderByDescending("shareTime");

        return query_brewprintFeed.find();
    }

    /**
     * Newest first by creation time, not by shareTime as the queries do. Every entry needs a
     * non-null createdDate.
     */
    private static final Comparator<FeedInterface> newestFirst = new Comparator<FeedInterface>() {
        @Override
        public int compare(FeedInterface k1, FeedInterface k2) {
            // Comparing k2 against k1 reverses the natural Date order. Entries created at times 5
            // and 9 sort as 9, then 5.
            return k2.createdDate.compareTo(k1.createdDate);
        }
    };

    public void completedDownloading() {
        if (!if_quit) {
            logCat("Populating list...");
            // Building a fresh list on each call leaves the list already handed to the UI
            // unchanged.
            feedObjects = new ArrayList<>();

            // Brewprint entries are wrapped anew on every call, while bean stash entries are the
            // same objects as before. So state set on a BeanStashFeed carries over between
            // deliveries, but state on a BrewprintFeed does not.
            for (int i = 0; i != brewprintObjects.size(); i++) {
                feedObjects.add(new BrewprintFeed(brewprintObjects.get(i)));
            }

            for (int i = 0; i != beanStashObjects.size(); i++) {
                feedObjects.add(beanStashObjects.get(i));
            }

            Collections.sort(feedObjects, newestFirst);

            //conclude with loading hint
            LoadMoreFeed feedObject = new LoadMoreFeed();
            feedObjects.add(feedObject);

            // runOnUiThread posts the callback to the UI thread, or runs it at once when already
            // on that thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onGetFeedsCompleted.onGetBrewprintFilesCompleted(feedObjects);
                    Log.i(TAG, "Completed loading!");
                }
            });
        }
    }

    private void logCat(String p_message) {
        if (if_debug) {
            Log.i(TAG, p_message);
        }
    }
}
