/*
 * Holds a single connected flag in the app's default shared preferences under key_connection. It
 * reads false until setConnected has been called, and both setters write synchronously with
 * commit.
 */
package com.priveza.acaiacoffee.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GlobalConnectionManager {
	

	final static public String key_connection="key_connection";
	
	public static Boolean ifConnected( Context context ){
		
		// The application context is used, so any activity or service context reaches the same
		// preferences.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		
		return preferences.getBoolean(key_connection, false);
		
	}
	
	public static void setConnected( Context context ){

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor= preferences.edit();	
		
		editor.putBoolean(key_connection, true);
		editor.commit();
	}
	
	public static void setDisconnected( Context context ){

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor= preferences.edit();	
		
		editor.putBoolean(key_connection, false);
		editor.commit();
		
	}
	
	
	
	
	
	
	
}
