package com.priveza.coffeescale.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.priveza.coffeescale.utils.ApplicationUtils;

import java.util.Arrays;
import java.util.List;

public class AccountPreference {
    private SharedPreferences settings ;
    public static final String tag = "AccountPreference";
    /**
     * Prefix that getIcon and getPhoto put in front of stored values that lack it.
     */
    public static final String protocol = "http://";
    public static final String USERID = "user_id";
    public static final String FOLLOWERS = "follower";
    public static final String FOLLOWING = "following";
    public static final String FOLLOWERS_LIST = "followers_list";
    public static final String FOLLOWING_LIST = "following_list";
    public static final String FEATURES = "features";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String ICON = "icon";
    public static final String LOCATION = "location";
    public static final String WEBSITE = "website";
    public static final String ABOUTME = "aboutme";
    public static final String PHOTO = "photo";
    public static final String TYPE = "type";
    public static final String TOKEN = "token";
    public static final String LOCAL_PROFILE_PHOTO = "profile_photo";
    public static final String FIRST_LOGIN = "first_login";
    public static final String TAG = "AccountPreference";

    /**
     * ctx must not be null: on null the constructor returns early, settings stays null, and any
     * later get or set throws NullPointerException.
     */
    public AccountPreference(Context ctx){
        if(ctx == null)
        {

            Log.i("AccountPreference" , "ctx null");
            return ;
        }
        if(PreferenceManager.getDefaultSharedPreferences(ctx)==null){
            Log.i("AccountPreference" , "Preference get default share null");
            return ;
        }
        settings =PreferenceManager.getDefaultSharedPreferences(ctx);
    }
    /**
     * Reads any key by name, returning "" when it was never stored; printData uses it for each key
     * it logs.
     */
    public String get(String key){
        return settings.getString(key, "");
    }

    public void setIcon(String picPath){
        this.set(this.ICON, picPath);

    }
    public String getIcon(){
        String icon= settings.getString(this.ICON, "");
        return (icon.length()>0 && !icon.startsWith(protocol))?protocol+icon:icon;
    }

    public String getPhoto(){
        String photo= settings.getString(this.PHOTO, "");
        // Same prefix rule as getIcon, applied to the PHOTO key.
        return (!photo.isEmpty() && !photo.startsWith(protocol))?protocol+photo:photo;
    }
    public String getProfile(){
        String profilePhoto = settings.getString(this.LOCAL_PROFILE_PHOTO, "");
        // Returns the local profile photo path only while ApplicationUtils.isFileExsist reports
        // the file present, so a path whose file is gone reads as "".
        return ApplicationUtils.isFileExsist(profilePhoto)?profilePhoto:"";
    }

    public void setProfile(String file){
        this.set(this.LOCAL_PROFILE_PHOTO,file);
    }
    public void setPhoto(String picPath){
        this.set(this.PHOTO, picPath);
    }
    public void setName(String name){
        this.set(this.NAME, name);
    }

    public String getName(){
        return settings.getString(this.NAME, "");
    }

    public void setId(String id){ this.set(this.ID, id);}

    public String getId(){
        return settings.getString(this.ID, "");
    }
    public void setUserId(String userId){ this.set(this.USERID, userId);}

    public String getUserId(){
        return settings.getString(this.USERID, "");
    }

    public String getToken(){
        return settings.getString(this.TOKEN, "");
    }

    public void setToken(String token){this.set(this.TOKEN, token);}
    public void setLocation(String location){this.set(this.LOCATION,location);}
    public void setWebsite(String website){this.set(this.WEBSITE,website);}
    public void setAboutMe(String aboutme){this.set(this.ABOUTME,aboutme);}
    public String getLoginType(){return settings.getString(this.TYPE,"");}
    public void setLoginType(String type){this.set(this.TYPE,type);}
    /**
     * Follow counts are stored as strings; when unset, getFollowing gives "0" and getFollowers
     * gives "1", but after clear both keys hold "0".
     */
    public String getFollowing(){return settings.getString(this.FOLLOWING,"0");}
    public void setFollowing(String following){this.set(this.FOLLOWING,following);}
    public String getFollowers(){return settings.getString(this.FOLLOWERS,"1");}
    public void setFollowers(String followers){this.set(this.FOLLOWERS,followers);}
    public String getFollowingList(){return settings.getString(this.FOLLOWING_LIST,"");}
    public void setFollowingList(String followingList){this.set(this.FOLLOWING_LIST,followingList);}
    public String getFollowerList(){return settings.getString(this.FOLLOWERS_LIST,"");}
    public void setFollowerList(String followerList){this.set(this.FOLLOWERS_LIST,followerList);}
    public String getLocation(){ return settings.getString(this.LOCATION,"");}
    public String getWebsite(){return settings.getString(this.WEBSITE,"");}
    public String getAboutMe(){return settings.getString(this.ABOUTME,"");}

    /**
     * Appends to the comma-joined FEATURES string: starting from "", adding "pro" stores "pro",
     * then adding "timer" stores "pro,timer". A name already present is appended again.
     */
    public void addBoughtProduct(String feature){
        String features = settings.getString(FEATURES, "");
        if(features.isEmpty()) {
            this.set(FEATURES, feature);
        } else {
            this.set(FEATURES, features+","+feature);
        }
    }
    /**
     * Splits FEATURES on commas and looks for an exact element: with "pro,timer", "timer" gives
     * true and "time" gives false. A feature name that itself contains a comma can never match.
     */
    public boolean hasBoughtProduct(String feature) {
        Log.d(TAG, "FEATURES: "+settings.getString(FEATURES, ""));
        List<String> featureList = Arrays.asList(settings.getString(FEATURES, "").split(","));
        return featureList.contains(feature);
    }

    /**
     * commit writes to disk synchronously before returning, so each setter call costs one write,
     * and multi-key updates such as clear are not atomic.
     */
    public void set(String key,String data){
        SharedPreferences.Editor editor= settings.edit();
        editor.putString(key,data);
        editor.commit();
    }

/**
 * Resets each account key with its own commit, writing "0" to both follow counts; LOCATION,
 * WEBSITE, ABOUTME and FIRST_LOGIN are left as they were.
 */
public void clear(){
    this.set(this.TYPE,"");
    this.set(this.ID,"");
    this.set(this.USERID,"");
    this.set(this.NAME,"");
    this.set(this.TOKEN,"");
    this.set(this.ICON,"");
    this.set(this.PHOTO,"");
    this.set(this.FOLLOWING,"0");
    this.set(this.FOLLOWERS,"0");
    this.set(this.FOLLOWING_LIST,"");
    this.set(this.FOLLOWERS_LIST,"");
    this.set(this.LOCAL_PROFILE_PHOTO,"");
    this.set(this.FEATURES,"");
}
    /**
     * Logs the same thirteen keys that clear resets, through ApplicationUtils.logcat; the token
     * appears only as "***" when set, and icon and photo are logged as stored, without the getIcon
     * prefix.
     */
    public void printData(){
        ApplicationUtils.logcat(AccountPreference.TAG, "===AccountPreference Data info ===");
        ApplicationUtils.logcat(AccountPreference.TAG, "type " + this.get(this.TYPE));
        ApplicationUtils.logcat(AccountPreference.TAG, "id " + this.get(this.ID));
        ApplicationUtils.logcat(AccountPreference.TAG, "user_id " + this.get(this.USERID));
        ApplicationUtils.logcat(AccountPreference.TAG, "name " + this.get(this.NAME));
        ApplicationUtils.logcat(AccountPreference.TAG, "token " + (this.get(this.TOKEN).isEmpty() ? "" : "***"));
        ApplicationUtils.logcat(AccountPreference.TAG, "icon " + this.get(this.ICON));
        ApplicationUtils.logcat(AccountPreference.TAG, "photo " + this.get(this.PHOTO));
        ApplicationUtils.logcat(AccountPreference.TAG, "profile_photo " + this.get(this.LOCAL_PROFILE_PHOTO));
        ApplicationUtils.logcat(AccountPreference.TAG, "follower " + this.get(this.FOLLOWERS));
        ApplicationUtils.logcat(AccountPreference.TAG, "following " + this.get(this.FOLLOWING));
        ApplicationUtils.logcat(AccountPreference.TAG, "following_list " + this.get(this.FOLLOWING_LIST));
        ApplicationUtils.logcat(AccountPreference.TAG, "followers_list " + this.get(this.FOLLOWERS_LIST));
        ApplicationUtils.logcat(AccountPreference.TAG, "features " + this.get(this.FEATURES));
        ApplicationUtils.logcat(AccountPreference.TAG,"==================================");
    }


}
