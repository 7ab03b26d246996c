/*
 * Signs a user in through the Facebook SDK, then into the app's own account server, and fetches
 * the ids of the user's Facebook friends. login registers a callback and starts the Facebook
 * login; on success the Facebook token and id go into ProfilePreference, a Graph "me" request
 * fetches the profile, and loginWithFacebook posts a signed request through LogInAsyncTask, writes
 * the returned account into AccountPreference and tags Crashlytics. The two preference fields are
 * static and assigned only in login, so loginWithFacebook depends on login having run first.
 * Results reach callers only through the two listener interfaces.
 */
package com.priveza.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.priveza.acaiacoffee.datasync.SyncDownBrewprintEvent;
import com.priveza.coffeescale.asynctask.LogInAsyncTask;
import com.priveza.coffeescale.asynctask.onLogInCompleted;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ProfilePreference;
import com.priveza.coffeescale.utils.EncodeUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;

public class FacebookUtils {
    /**
     * Shared by login and the asynchronous callbacks it starts; each call to login replaces both,
     * so the latest context is the one used.
     */
    private static ProfilePreference profileSetting;
    private static AccountPreference accountSetting;

    /**
     * Success is reported only after both Facebook and the app's server accepted the user; failure
     * messages start with a prefix that names the stage that failed.
     */
    public interface LoginWithFacebookListener{
        void onFacebookLoginSuccess();
        void onFacebookLoginFailed(String err_msg);
    }
    /**
     * getFriends reports only through getFriendsComplete, even when the request or parsing fails,
     * passing a list that may be empty.
     */
    public interface GetFriendsListener{
        void getFriendsComplete(List<String> id_array);
        void getFriendsFailed(String err_msg);
    }

    /**
     * context must be an Activity, because it is cast for logInWithReadPermissions; the registered
     * callback fires only once the Activity passes its activity result on to fbCallbackManager.
     */
    public static void login(final Context context, final CallbackManager fbCallbackManager, final LoginWithFacebookListener loginWithFacebookListener){
        profileSetting = new ProfilePreference(context);
        accountSetting = new AccountPreference(context);

        //프로파일 정보
        LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.d("Success", "Login");
                // Token and id are stored before the Graph request because loginWithFacebook reads
                // them back from profileSetting by the keys "facebook_id" and "facebook_token".
                profileSetting.setFacebookToken(loginResult.getAccessToken().getToken());
                profileSetting.setFacebookId(loginResult.getAccessToken().getUserId());
                profileSetting.setLinkedFacebook(true);

                // The callback ignores the parsed object and hands the whole GraphResponse to
                // loginWithFacebook, which parses it again.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                loginWithFacebook(context, response, loginWithFacebookListener);
                            }
                        });

                Bundle parameters = new Bundle();
                // Of these fields, only first_name and last_name are read later.
                parameters.putString("fields", "id,email,first_name,last_name,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }
            @Override
            public void onCancel() {
                loginWithFacebookListener.onFacebookLoginFailed("Login Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                loginWithFacebookListener.onFacebookLoginFailed("Login Error : " + e.getMessage());
            }
        });

        // Opens the Facebook login UI; the result arrives later at the callback registered above.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("user_friends", "email", "public_profile"));
    }

    /**
     * If the request errors, or the response lacks last_name or first_name, the failure listener
     * is called.
     */
    private static void loginWithFacebook(final Context context, final GraphResponse response, final LoginWithFacebookListener loginWithFacebookListener) {
        if (response.getError() != null) {
            loginWithFacebookListener.onFacebookLoginFailed("Login Error : " + response.getError().getErrorMessage());
            return;
        }
        try {
            // Last name comes first with no separator, so last_name "A" and first_name "B" give
            // the name "AB".
            String name = response.getJSONObject().getString("last_name") + response.getJSONObject().getString("first_name");
            profileSetting.setFacebookName(name);
            String facebook_id = profileSetting.get("facebook_id");
            String facebook_token = profileSetting.get("facebook_token");
            // Day, month, four-digit year, then hour, minute and second in the default time zone:
            // 14 digits with no separators.
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
            String timestamp = format.format(new Date());
            String data = facebook_token + timestamp;
            // secret is the MD5 digest from EncodeUtils.md5 of the token immediately followed by
            // the timestamp; both parts are sent in the same request.
            String secret = EncodeUtils.md5(data);

            HashMap<String, String> Post_value = new HashMap<>();
            Post_value.put("type", "facebook");
            Post_value.put("id", facebook_id);
            Post_value.put("token", facebook_token);
            Post_value.put("name", name);
            Post_value.put("timestamp", timestamp);
            Post_value.put("secret", secret);

            // The result map signals failure with a non-null "err_msg"; on success the account
            // fields are copied from its keys.
            LogInAsyncTask logInAsyncTask = new LogInAsyncTask(new onLogInCompleted() {
                @Override
                public void onTaskCompleted(HashMap<String, String> result) {

                    if(result.get("err_msg") == null){
                        accountSetting.setLoginType("facebook");
                        // The stored id comes from the server's "facebook_id" key, not from the id
                        // saved in profileSetting.
                        accountSetting.setId(result.get("facebook_id"));
                        accountSetting.setUserId(result.get("userid"));
                        accountSetting.setPhoto(result.get("photo"));
                        accountSetting.setIcon(result.get("icon"));
                        accountSetting.setToken(result.get("usrtoken"));
                        accountSetting.setName(result.get("name"));
                        // the account's records come down, then what waited for a login goes up
                        EventBus.getDefault().post(new SyncDownBrewprintEvent());

                        // Must run after the account fields are written, since setCrashlytics
                        // reads them back from AccountPreference; with login type "facebook" it
                        // sets the "Facebook Id" key.
                        CrashlyticsUtil.setCrashlytics(context);

                        loginWithFacebookListener.onFacebookLoginSuccess();
                    }
                    else {
                        loginWithFacebookListener.onFacebookLoginFailed("Login Priveza Failed : " +  result.get("err_msg"));
                    }
                }
            }, Post_value);
            logInAsyncTask.execute();

        } catch (JSONException e) {
            e.printStackTrace();
            loginWithFacebookListener.onFacebookLoginFailed("Login Error : " + e.getMessage());
        }
    }

    /**
     * context and fbCallbackManager are not used; the request relies on the current access token,
     * so a Facebook login must already exist.
     */
    public static void getFriends(Context context, CallbackManager fbCallbackManager, final GetFriendsListener getFriendsListener){
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        List<String> friendsList = new ArrayList<String>();
                        // A null object or a missing "friends" field yields an empty list; a parse
                        // error partway through keeps the ids already added.
                        if (object != null) {
                            try {
                                if (object.has("friends")) {
                                    JSONArray friends = object.getJSONObject("friends").getJSONArray("data");
                                    for (int i = 0; i < friends.length(); i++) {
                                        friendsList.add(friends.getJSONObject(i).getString("id"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        getFriendsListener.getFriendsComplete(friendsList);
                    }
                });

        Bundle parameters = new Bundle();
        // Requests only the friends edge; each id is read from friends.data[i].id.
        parameters.putString("fields", "friends");
        request.setParameters(parameters);
        request.executeAsync();



    }
}
