package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;

import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.utility.ServerAPI;

import java.util.HashMap;

/**
 * Signs in to the account server with the given form fields; "type" picks the command: "email"
 * checks in with email and password, "register" signs up, "facebook" and "twitter" sign in
 * through that network's id and token. The callback gets the reply's result fields, a map
 * holding only err_msg when the server refused, or null when no reply could be read.
 */
public class LogInAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {
    private onLogInCompleted listener;
    private HashMap<String, String> params;

    public LogInAsyncTask(onLogInCompleted listener, HashMap<String, String> params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... v) {
        String type = params.get("type");
        String cmd;
        if ("facebook".equals(type)) {
            cmd = ServerAPI.CMD_LOGIN_FB;
        } else if ("twitter".equals(type)) {
            cmd = ServerAPI.CMD_LOGIN_TWITTER;
        } else if ("register".equals(type)) {
            cmd = ServerAPI.CMD_EMAIL_REGISTER;
        } else {
            cmd = ServerAPI.CMD_CHECKIN_EMAIL;
        }
        String reply = ServerRequest.post(cmd, params);
        return reply == null ? null : new JsonHandler(reply, cmd).parse();
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        listener.onTaskCompleted(result);
    }
}
