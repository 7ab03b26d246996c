/*
 * Sends the given fields as a form-encoded POST to Constants.url followed by the command, reads
 * the whole reply as UTF-8 text and returns it. Gives null when the reply has no body or any step
 * throws. It blocks, and the shown callers run it from doInBackground. A new client is made for
 * each call and shut down before it returns.
 */
package com.priveza.coffeescale.asynctask;

import com.priveza.coffeescale.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form POST to the account server, as GetProfileAsync sends it; gives the reply's body, or null
 * when there is none or the request fails.
 */
class ServerRequest {

    static String post(String cmd, Map<String, String> fields) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Constants.url + cmd);

        List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
        // Each map entry becomes one form field; field order follows the map's iteration order.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            paramPairs.add(new BasicNameValuePair(field.getKey(), field.getValue()));
        }

        BufferedReader reader = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(paramPairs, "UTF-8"));
            HttpEntity entity = httpclient.execute(httpPost).getEntity();
            if (entity == null) {
                return null;
            }
            // json is UTF-8 by default
            reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends and a "\n" is added after each line, so "a\nb" comes
                // back as "a\nb\n".
                sb.append(line + "\n");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns null, the same as an empty body, so callers can't tell the two
            // apart.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs after success or failure, releasing the client's connections; the client is not
            // used again.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
