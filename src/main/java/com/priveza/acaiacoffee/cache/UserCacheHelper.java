/*
 * Keeps a local table of user names and icons, backed by a profile request to the server.
 * getUserData checks the table first. On a hit it returns the row at once and starts a background
 * thread that refetches the profile and overwrites the name and icon. On a miss it fetches on the
 * calling thread, saves a new row and returns it, or returns null if anything throws. Both paths
 * take the token from the second element of the stored account.
 */
package com.priveza.acaiacoffee.cache;

import android.content.Context;
import android.util.Log;

import com.priveza.acaiacoffee.entities.UserCache;
import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.utility.GlobalSettings;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class UserCacheHelper {
	
	final static public String tag = "usercachehelper";
	
	public static UserCache getUserData( final String userid , Context context) {
		
		// first try to get from local data
		// then try to get from remote 
		
		UserCache cache = getUserCacheById(userid);
		if( cache != null ) {
			//get remote data to update
			Log.i(tag, "User cache got from local");
			// The refresh runs after the cached row is returned, so the caller sees the old values
			// until a later call.
			String usrtoken = GlobalSettings.getAccount( context ).second;
			updateProfileCacheInBackground(userid , usrtoken );
			return cache;
		}else {
			try{
				Log.i(tag, "User cache got from remote");
				String usrtoken = GlobalSettings.getAccount( context ).second;
				// This does network I/O on the calling thread. A failure here or in save falls to
				// the catch below, and the method returns null.
				ProfileObject po = getUserProfileBlocking(userid , usrtoken );
				UserCache newcache = new UserCache(); 
				
				newcache.userid = po.userid;
				newcache.username = po.name;
				newcache.usericon = po.icon;
				
				newcache.save();
				return newcache;
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
		
	}
	

	
	
	/**
	 * Each call starts a new thread with no limit or deduplication. It re-reads the row by id
	 * instead of using the caller's object, changes only username and usericon, and prints any
	 * exception without reporting it.
	 */
	private static void updateProfileCacheInBackground( final String targetId , final String usrtoken  ) {
		
		Thread thread = new Thread(){
			
			@Override
			public void run(){
				try{
					UserCache cache = getUserCacheById(targetId);
					ProfileObject po = getUserProfileBlocking(targetId, usrtoken);
					cache.username = po.name ;
					cache.usericon = po.icon ; 
					cache.save();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		};
		
		thread.start();
		
	}

	/**
	 * Sends target_userid and usrtoken as a UTF-8 form POST to Constants.url plus CMD_GET_PROFILE.
	 * It reads the whole body as text and builds a ProfileObject from it as JSON.
	 */
	private static ProfileObject getUserProfileBlocking(String targetUserId, String usrtoken)
			throws Exception {
		
		HttpClient httpclient = new DefaultHttpClient();
		String url = Constants.url + ServerAPI.CMD_GET_PROFILE;
		// specifying post
		HttpPost httppost = new HttpPost(url);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("target_userid", targetUserId));
        nameValuePairs.add(new BasicNameValuePair( "usrtoken", usrtoken ));
		
        String result = null ;
		
		try {
			// specify post parameters
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			// execute and save respose into HttpResponse

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			// get the result from entity of response
			if (entity != null) {
				InputStream instream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				try {
					// A newline is appended to each line, so the text keeps its line breaks, which
					// JSON parsing treats as whitespace.
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
				} finally {
					reader.close();
				}
				result = sb.toString();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParseException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (IllegalStateException e) {
			
			e.printStackTrace();
		}
		
		finally {
			// A new client is made for each call, and shutting its connection manager down in
			// finally releases its connections whether or not the request succeeded.
			httpclient.getConnectionManager().shutdown();
		}
		
		// parse the response into a profile object
		JSONObject jobj = new JSONObject(result);
		ProfileObject user = new ProfileObject(jobj);
		return user ;
	}
	

	private static UserCache getUserCacheById( final String userid)
	{
		String tableName = UserCache.getTableName(UserCache.class);
		List<UserCache> cachelist = UserCache.findWithQuery(UserCache.class, "select * from "+ tableName + " where userid=?", userid);
		// Any matching row counts as a hit and the first is used; zero rows are treated as no cache.
		if( cachelist.size() >= 1 )
		{
			return cachelist.get(0);
		}
		else
		{
			return null;
		}
	}

	
}
