package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;

import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.utility.ServerAPI;

import java.util.HashMap;

/**
 * Saves the account's profile fields (usrtoken, name, location, website, adventurer and photo as
 * base64 JPEG); the callback gets the reply's fields, err_msg on a refusal, or null when no reply
 * could be read.
 */
public class UpdateProfileAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {
    private onUpdateProfileCompleted listener;
    private HashMap<String, String> params;

    public UpdateProfileAsyncTask(onUpdateProfileCompleted listener, HashMap<String, String> params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... v) {
        String reply = ServerRequest.post(ServerAPI.CMD_UPDATE_PROFILE, params);
        return reply == null ? null : new JsonHandler(reply, ServerAPI.CMD_UPDATE_PROFILE).parse();
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        listener.onTaskCompleted(result);
    }
}
