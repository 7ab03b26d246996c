package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;

import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.utility.ServerAPI;

import java.util.HashMap;

/**
 * Asks the account server to send a new password to the email given to execute; the callback
 * gets the reply's fields, err_msg on a refusal, or null when no reply could be read.
 */
public class ForgotPasswordAsyncTask extends AsyncTask<String, Void, HashMap<String, String>> {
    private onForgotPasswordCompleted listener;

    public ForgotPasswordAsyncTask(onForgotPasswordCompleted listener) {
        this.listener = listener;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... email) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("email", email[0]);
        String reply = ServerRequest.post(ServerAPI.CMD_FORGOT_PW, fields);
        return reply == null ? null : new JsonHandler(reply, ServerAPI.CMD_FORGOT_PW).parse();
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        listener.onTaskCompeleted(result);
    }
}
