/*
 * Keeps social-account link flags, ids, names and tokens for two services in the app's default
 * shared preferences, and can dump them to the log. The typed getters and setters either call the
 * generic get/set and getBoolean/setBoolean helpers or read the preference directly. Missing
 * strings read as empty and missing flags as false. Every write commits synchronously.
 */
package com.priveza.coffeescale.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priveza.coffeescale.utils.ApplicationUtils;

public class ProfilePreference {
	/**
	 * These are the app's default shared preferences, the same store that SettingPreference reads
	 * and writes, so keys from both classes share one namespace.
	 */
	private SharedPreferences settings;
	public static final String TAG = ProfilePreference.class.getSimpleName();
	public static final String LINKED_FACEBOOK = "linked_facebook";
	public static final String LINKED_TWITTER = "linked_twitter";
	public static final String FacebokID = "facebook_id";
	public static final String TwitterID = "twitter_id";
	public static final String FACEBOOK_TOKEN = "facebook_token";
	public static final String FACEBBOK_TOKEN_SECRECT = "facebook_token_secrect";
	public static final String TWITTER_TOKEN = "twitter_token";
	public static final String TWITTER_TOKEN_SECRECT = "twitter_token_secrect";
	public static final String FACEBOOK_NAME = "facebook_name";
	public static final String TWITTER_NAME = "twitter_name";
	public static final String FIXED_WOODNECK = "fixed_woodneck";

	public static final String MIGRATOR = "migrator";
	public static final String EMAIL_SECRECT = "email_secrect";

	public ProfilePreference(Context context) {
		// The application context is used so that this object does not keep a passed Activity
		// alive.
		settings = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
	}

	public String getFacebookToken() {
		return settings.getString(FACEBOOK_TOKEN, "");
	}

	public String getTwitterToken() {
		return settings.getString(TWITTER_TOKEN, "");
	}

	public String getTwitterSecertToken() {
		return settings.getString(TWITTER_TOKEN_SECRECT, "");
	}

	public String getFacebookId() {
		return settings.getString(FacebokID, "");
	}

	public String getTwitterId() {
		return settings.getString(TwitterID, "");
	}

	public void setFacebookToken(String token) {
		set(FACEBOOK_TOKEN, token);
	}

	public void setTwitterToken(String token) {
		set(TWITTER_TOKEN, token);
	}

	public void setTwitterSecrectToken(String token) {
		set(TWITTER_TOKEN_SECRECT, token);
	}

	public void setFacebookId(String token) {
		set(FacebokID, token);
	}

	public void setTwitterId(String token) {
		set(TwitterID, token);
	}

	public String getFacebooName() {
		return get(FACEBOOK_NAME);
	}

	public void setFacebookName(String token) {
		set(FACEBOOK_NAME, token);
	}

	public String getTwitterName() {
		return get(TWITTER_NAME);
	}

	public void setTwitterName(String token) {
		set(TWITTER_NAME, token);
	}

	public void setLinkedFacebook(boolean status) {
		setBoolean(LINKED_FACEBOOK, status);
	}

	public boolean getLinkedFacebook() {
		return getBoolean(LINKED_FACEBOOK);
	}

	public void setLinkedTwitter(boolean status) {
		setBoolean(LINKED_TWITTER, status);
	}

	public boolean getLinkedTwitter() {
		return getBoolean(LINKED_TWITTER);
	}

	/**
	 * A missing key reads as the empty string, so neither callers nor masked() can tell an unset
	 * value from one stored as empty.
	 */
	public String get(String keyString) {
		return settings.getString(keyString, "");
	}

	/**
	 * A missing flag reads as false, so an account counts as unlinked until setLinkedFacebook or
	 * setLinkedTwitter stores true.
	 */
	public boolean getBoolean(String keystring) {
		return settings.getBoolean(keystring, false);
	}

	/**
	 * commit() does the write before it returns, so this call blocks the calling thread.
	 */
	public void setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * This uses the same synchronous commit as setBoolean, but for string values.
	 */
	public void set(String key, String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// Token values are masked so that credentials never reach the log
	private String masked(String key) {
		// Example: a stored token "abc123" logs as "***", while an unset or empty token logs as
		// nothing after its key.
		return get(key).isEmpty() ? "" : "***";
	}

	public void printData() {
		// Ids, names and link flags are logged as stored; only the four token entries go through
		// masked().
		ApplicationUtils.logcat(TAG, "Profile preference Data");
		ApplicationUtils.logcat(TAG, FacebokID + " " + get(FacebokID));
		ApplicationUtils.logcat(TAG, FACEBOOK_NAME + " " + get(FACEBOOK_NAME));
		ApplicationUtils.logcat(TAG, FACEBOOK_TOKEN + " " + masked(FACEBOOK_TOKEN));
		ApplicationUtils.logcat(TAG, FACEBBOK_TOKEN_SECRECT + " " + masked(FACEBBOK_TOKEN_SECRECT));
		ApplicationUtils.logcat(TAG, LINKED_FACEBOOK + " " + getBoolean(LINKED_FACEBOOK));
		ApplicationUtils.logcat(TAG, "-------------------------------------");
		ApplicationUtils.logcat(TAG, TwitterID + " " + get(TwitterID));
		ApplicationUtils.logcat(TAG, TWITTER_NAME + " " + get(TWITTER_NAME));
		ApplicationUtils.logcat(TAG, TWITTER_TOKEN + " " + masked(TWITTER_TOKEN));
		ApplicationUtils.logcat(TAG, TWITTER_TOKEN_SECRECT + " " + masked(TWITTER_TOKEN_SECRECT));
		ApplicationUtils.logcat(TAG, LINKED_TWITTER + " " + getBoolean(LINKED_TWITTER));
	}

}
