package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.object.ProfileObject;
import com.priveza.utility.ServerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the account server which of the given ids have accounts: execute(token, type), type "1"
 * for Twitter ids, "2" for Facebook ids, "3" for emails. The callback gets the accounts found, or
 * null when the server refused or no reply could be read.
 */
public class SearchFriendsAsyncTask extends AsyncTask<String, Void, List<ProfileObject>> {
    private ArrayList<String> idList;
    private onSearchFriendCompleted listener;

    public SearchFriendsAsyncTask(ArrayList<String> idList, onSearchFriendCompleted listener) {
        this.idList = idList;
        this.listener = listener;
    }

    @Override
    protected List<ProfileObject> doInBackground(String... args) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("usrtoken", args[0]);
        fields.put("type", args[1]);
        fields.put("id_list", TextUtils.join(",", idList));
        String reply = ServerRequest.post(ServerAPI.CMD_SEARCH_FRIEND, fields);
        if (reply == null) {
            return null;
        }
        JsonHandler handler = new JsonHandler(reply, ServerAPI.CMD_SEARCH_FRIEND);
        HashMap<String, String> result = handler.parse();
        return result == null || result.containsKey("err_msg") ? null : handler.getFriendList();
    }

    @Override
    protected void onPostExecute(List<ProfileObject> result) {
        listener.onTaskCompleted(result);
    }
}
