package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;

import com.priveza.coffeescale.object.JsonHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Asks Twitter for the ids of the accounts that the Twitter user given to execute follows; the
 * callback gets them, or an empty list when Twitter could not be asked.
 */
public class GetTwitterFollowingListAsyncTask extends AsyncTask<String, Void, ArrayList<String>> {
    private static final String FRIENDS_IDS = "https://api.twitter.com/1.1/friends/ids.json?user_id=";

    private onGetTwitterFollowingListCompleted listener;

    public GetTwitterFollowingListAsyncTask(onGetTwitterFollowingListCompleted listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<String> doInBackground(String... twitterId) {
        try {
            InputStream in = new URL(FRIENDS_IDS + twitterId[0]).openStream();
            try {
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return new JsonHandler().getTwitterFollowerIdList(scanner.hasNext() ? scanner.next() : "");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<String>();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        listener.onTaskCompleted(result);
    }
}
