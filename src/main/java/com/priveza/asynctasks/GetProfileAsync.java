/*
 * Fetches one user's profile from the app server off the UI thread and hands it back as a
 * ProfileObject. doInBackground posts a UTF-8 form holding the target user id and the token, and
 * returns the raw response body or null. onPostExecute then parses that body as JSON on the UI
 * thread and calls the listener once, with null when parsing fails.
 */
package com.priveza.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.utility.ServerAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetProfileAsync extends AsyncTask<String, Void, String> {
	public static final String TAG = "GetProfileAsync";
	
	onGetProfileCompleted onGetProfileCompletedTask;

	public GetProfileAsync(onGetProfileCompleted onGetProfileCompletedTask) {
		this.onGetProfileCompletedTask = onGetProfileCompletedTask;
	}
	
	@Override
	protected void onPostExecute(String result) {
		JSONObject profileObject = null;
		
		try {
			// A null body, or one that is not a JSON object, makes this throw. The catch then
			// leaves profileObject null, so the listener gets null.
			profileObject = new JSONObject(result);
		} catch (Exception e) {
			Log.i(TAG, "Parse result failed!");
		}
		
		if (profileObject != null) {
			onGetProfileCompletedTask.onTaskCompleted(new ProfileObject(profileObject));
		} else {
			onGetProfileCompletedTask.onTaskCompleted(null);	
		}
	}
	
	@Override
	protected String doInBackground(String... v_args) {
		// v_args[0] is target user id
		// v_args[1] is user token

		HttpClient httpclient = new DefaultHttpClient();
		// The endpoint is the shared base URL plus the get-profile command path.
		String url = Constants.url + ServerAPI.CMD_GET_PROFILE;
		HttpPost httpPost = new HttpPost(url);
		
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		paramPairs.add(new BasicNameValuePair("target_userid", v_args[0])); 
	    paramPairs.add(new BasicNameValuePair("usrtoken", v_args[1]));
	    
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(paramPairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httpPost);
			String result = null;

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = entity.getContent();
				// json is UTF-8 by default
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();

				String line = null;
				try {
					// Each line gets a trailing newline appended, so the body keeps its line
					// breaks.
					while ((line = reader.readLine()) != null)
					{
						sb.append(line + "\n");
					}
				} finally {
					reader.close();
				}
				result = sb.toString();
				
				return result;
			} else {
				return null;	
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			// This runs on every path, including a normal return, and releases the client's
			// connections.
			httpclient.getConnectionManager().shutdown();
		}
		
		// This is reached only after one of the caught exceptions, so each of those failures
		// yields a null body.
		return null;
	}
}
