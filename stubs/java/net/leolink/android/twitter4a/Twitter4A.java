/*
 * Stand-in for the Twitter4A sign-in library (not served): a sign-in service that can't be had
 * here. It keeps the app's key pair and the members the app calls; login() reaches no Twitter
 * service, so it only logs that Twitter sign-in is unavailable and never calls loginCallback.
 */
package net.leolink.android.twitter4a;

import android.content.Context;
import android.util.Log;

public abstract class Twitter4A {
    private final Context context;
    private final String consumerKey;
    private final String consumerSecret;
    private long userId;
    private String username;
    private String token;
    private String tokenSecret;

    public Twitter4A(Context context, String consumerKey, String consumerSecret) {
        this.context = context;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /** Called once a Twitter sign-in has given the user's id, name and tokens. */
    protected abstract void loginCallback();

    protected abstract void logoutCallback();

    public void login() {
        Log.i("Twitter4A", "Twitter sign-in is not available in this build");
    }

    public long getUserID() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
