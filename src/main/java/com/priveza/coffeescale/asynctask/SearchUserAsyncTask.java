package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;

import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.object.ProfileObject;
import com.priveza.utility.ServerAPI;

import java.util.HashMap;
import java.util.List;

/**
 * Searches the account server's users by name: execute(token, keyword). get() gives the reply's
 * fields (err_msg alone when the server refused, null when no reply could be read), and
 * getFriendList() the users found.
 */
public class SearchUserAsyncTask extends AsyncTask<String, Void, HashMap<String, String>> {
    private JsonHandler handler;

    @Override
    protected HashMap<String, String> doInBackground(String... args) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("usrtoken", args[0]);
        fields.put("keyword", args[1]);
        String reply = ServerRequest.post(ServerAPI.CMD_SEARCH_USER, fields);
        if (reply == null) {
            return null;
        }
        handler = new JsonHandler(reply, ServerAPI.CMD_SEARCH_USER);
        return handler.parse();
    }

    public List<ProfileObject> getFriendList() {
        return handler == null ? null : handler.getFriendList();
    }
}
