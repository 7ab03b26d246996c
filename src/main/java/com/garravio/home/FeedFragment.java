/*
 * Shows a pull-to-refresh list backed by a FeedListDetailAdapter built in onCreateView, and keeps
 * that list in step with the fragment lifecycle and with like updates that arrive over EventBus. A
 * pull starts a GetDataTask, which reloads the adapter on a worker thread, refreshes the list on
 * the UI thread and ends the refresh animation. A five-second fallback posted on the fragment's
 * Handler also ends the animation. Reaching the last row asks the adapter for more, and the
 * adapter's loading callback hides the spinner. mActivity is set in onAttach, cleared in onDetach
 * and checked for null only in the fallback and the loading callback.
 */
package com.garravio.home;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.comments.CommentUpdateLikeEvent;
import com.priveza.feed.OnLoadingListCompleted;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

public class FeedFragment extends Fragment
{
    /**
     * Log tag, also passed to ApplicationUtils.logError for each exception caught and logged here.
     */
    public static final String TAG = "FeedFragment";

    public static final int comment_result = 11;

    /**
     * Host activity from onAttach, cleared in onDetach; callbacks running on other threads use it
     * to get back to the UI thread.
     */
    private Activity mActivity;

    GetDataTask getDataTask;

    private ProgressBar spinner;

    /**
     * Created with the fragment object, so it posts to the looper of the thread that built the
     * fragment; GetDataTask schedules its refresh fallback here.
     */
    Handler handler = new Handler();

    /** PullToRefresh stuff **/
    private PullToRefreshListView mPullRefreshListView;
    private FeedListDetailAdapter mFeedAdapter;
    /**
     * The plain ListView inside mPullRefreshListView; the adapter and the context menu are
     * attached to this view, and GetDataTask invalidates its rows after a reload.
     */
    ListView actualListView;



    public FeedFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Writes this fragment's marker into MainActivity's static mCurrentFragment on every
        // creation.
        MainActivity.mCurrentFragment = 101;
        try
        {
            // Registering makes EventBus call onEvent for CommentUpdateLikeEvent posts, and
            // onDestroy undoes it; a failed registration is only logged, and like updates then
            // never arrive.
            EventBus.getDefault().register(this);
        }
        catch(Exception e)
        {
            ApplicationUtils.logError(TAG, e.getMessage());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            // ParseHelper.init runs on a new thread on every resume so it stays off the UI thread;
            // nothing waits for it, and getActivity() is read when the thread runs, not when it
            // starts.
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    ParseHelper.init(getActivity());
                }
            };
            thread.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // The adapter exists only after onCreateView, so this guard covers a resume without a
            // view; notifying rebinds the visible rows from what the adapter now holds.
            if (mFeedAdapter != null)
            {
                mFeedAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            ApplicationUtils.logError(TAG, e.getMessage());
        }

    }

    /**
     * Stops the adapter's running jobs on demand; like onPause, it needs mFeedAdapter to have been
     * set by onCreateView.
     */
    public void cancelJobs()
        {
            mFeedAdapter.quitAllJobs();
        }

    @Override
    public void onPause()
    {
        Log.i(TAG, "Pause!");
        mFeedAdapter.quitAllJobs();

        // cancel(true) interrupts the worker inside reloadDataBlocking, and AsyncTask then calls
        // onCancelled instead of its own onPostExecute; the five-second fallback stays posted on
        // the Handler and still runs.
        if(getDataTask != null) {getDataTask.cancel(true); }

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Pairs with the registration in onCreate, so no events reach this fragment after it
            // is destroyed.
            EventBus.getDefault().unregister(this);
        }
        catch(Exception e)
        {
            ApplicationUtils.logError(TAG, e.getMessage());
        }
    }

    /**
     * EventBus calls this on the posting thread for each CommentUpdateLikeEvent; the target id and
     * the like count go straight to the adapter, which must already exist.
     */
    public void onEvent(CommentUpdateLikeEvent event)
    {
        Log.i("", event.target_object_idString);
        mFeedAdapter.updateLike(event.target_object_idString, event.likes);
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        // The cast requires the context to be an Activity; it is kept so that callbacks can post
        // to the UI thread and build labels.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the GetDataTask fallback and the loading callback can see that the fragment
        // is detached.
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);

        spinner = (ProgressBar)rootView.findViewById(R.id.progressBar1);


        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The label shows the current date and time in abbreviated form; this needs
                // mActivity to still be attached when the pull happens.
                String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                getDataTask = new GetDataTask();
                // Each pull builds a new task, because an AsyncTask can execute only once; the
                // field holds the latest task so onPause can cancel it.
                getDataTask.execute();
            }
        });

        //set scrolling model and more items
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                mFeedAdapter.loadMore();
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPullRefreshListView.invalidate();
                    }
                });
            }
        });

        // registerForContextMenu and setAdapter work on this inner ListView, not on the
        // pull-to-refresh wrapper.
        actualListView = mPullRefreshListView.getRefreshableView();

        registerForContextMenu(actualListView);

        // The activity is passed as both of the adapter's first two arguments; the completion
        // callback hides the spinner only while the activity is attached and not finishing, and
        // does so on the UI thread whichever thread calls back.
        mFeedAdapter = new FeedListDetailAdapter(mActivity, mActivity,
                    new OnLoadingListCompleted()
                    {
                        @Override
                        public void onLoadingCompleted()
                        {
                            if (mActivity != null && mActivity.isFinishing() == false)
                            {
                                mActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        spinner.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }
                    });

        actualListView.setAdapter(mFeedAdapter);




        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * One refresh per pull: the reload blocks the worker thread, then the list update and the end
     * of the animation are posted back to the UI thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... params)
        {
            try
            {
                Log.i(TAG, "Refreshing...");

                // Fallback: finish the refresh animation after 5 seconds
                Runnable r = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (mActivity == null)
                            {
                                return;
                            }

                            mActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    onPostExecute(null);
                                }
                            });
                        }
                        catch(Exception e)
                        {
                            ApplicationUtils.logError(TAG, e.getMessage());
                        }
                    }
                };
                // The fallback is posted before the blocking reload, so the animation ends after
                // 5000 ms even if the reload hangs; it is never removed, so a quick reload still
                // gets one more onPostExecute from it later.
                handler.postDelayed(r, 5000);

                // Blocks this worker until the adapter has reloaded, with the second argument
                // passed through as given; an exception here skips both UI posts below and leaves
                // the fallback to end the animation.
                mFeedAdapter.reloadDataBlocking(mActivity, 5);

                // Adapter notification and view invalidation run on the UI thread; this count is
                // read there, while the count logged below is read on the worker and may print
                // first.
                mActivity.runOnUiThread
                        (
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Log.i(TAG, "New feed size before notify" + String.valueOf(mFeedAdapter.getCount()));
                                        mFeedAdapter.notifyDataSetChanged();
                                        actualListView.invalidateViews();
                                    }
                                });

                // Queued after the list update on the same UI queue, so the animation ends only
                // once the new rows are bound.
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        onPostExecute(null);
                    }
                });

                Log.i(TAG, "New feed size" + String.valueOf(mFeedAdapter.getCount()));
            }
            catch(Exception e)
            {
                ApplicationUtils.logError(TAG, e.getMessage());
            }
            // Returning normally means AsyncTask's own onPostExecute(null) follows unless the task
            // was cancelled, so one pull can end the refresh up to three times.
            return null;
        }

        /**
         * Only ends the pull-to-refresh animation; it is also called directly from the posted
         * runnables, and every call is made on the UI thread.
         */
        @Override
        protected void onPostExecute(String[] result)
        {

            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshListView.onRefreshComplete();

            super.onPostExecute(result);
        }

    }
}
