package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;

import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.utility.ServerAPI;

import java.util.HashMap;

/**
 * Changes the account's password with the given fields (usrtoken, old_password, new_password);
 * the callback gets the reply's fields, err_msg on a refusal, or null when no reply could be read.
 */
public class ChangePasswordAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {
    private OnChangePasswordCompleted listener;
    private HashMap<String, String> params;

    public ChangePasswordAsyncTask(OnChangePasswordCompleted listener, HashMap<String, String> params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... v) {
        String reply = ServerRequest.post(ServerAPI.CMD_CHANGE_PW, params);
        return reply == null ? null : new JsonHandler(reply, ServerAPI.CMD_CHANGE_PW).parse();
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        listener.onTaskCompeleted(result);
    }
}
