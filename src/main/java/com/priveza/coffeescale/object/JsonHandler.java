/*
 * Parses JSON replies from the app's server API and from Twitter. A handler built with a response
 * and a ServerAPI command flag has parse turn the reply into a string map, and for search commands
 * also fills friendList with ProfileObject entries, read back through getFriendList. The remaining
 * methods take their JSON as an argument and need no flag: timer lists keyed by scale id, and
 * Twitter profile and follower-id replies. JSON errors are printed and yield null from parse, or a
 * partly filled list elsewhere.
 */
package com.priveza.coffeescale.object;

import android.util.Log;

import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.utility.ServerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandler {
    private final String TAG = JsonHandler.class.getSimpleName();
    private String SUCCESS="success";
    private String RESULT="result";
    private String ERRCODE="errcode";
    private String ERR_MSG="err_msg";

    private String API="api";
    private String TWITTER_ID="twitter_id";
    private String FACEBOOK_ID="facebook_id";
    private String ACCOUNT="account";
    private String USERID="userid";
    private String EMAIL="email";
    private String PHOTO="photo";
    private String ICON="icon";
    private String USERTOKEN="usrtoken";

    private String NAME="name";
    private String LOCATION="location";
    private String WEBSITE="website";

    private String ADVENTURER ="adventurer";
    private String UPDATECOUNT="updateCount";
    private String TYPE="type";
    private String COUNT="count";
    private String START="start";

    private String USER_LIST="user_list";
    private String NOFOUND_USER_LIST="nofound_user_list";
    private String NO_FOUND_COUNT="no_found_count";
    private String TOTAL="total";

    private String COVER="cover";
    private String AWARD="award";
    private String EXPERIENCE="experience";
    private String CERTIFICATION="certification";
    private String JOB="job";

    /**
     * One array per command; parse never reads their entries, and only compares column by identity
     * with the two search arrays to decide whether to read user_list.
     */
    private final String[] LoginFBColumn = {API,FACEBOOK_ID,USERID,ACCOUNT,PHOTO,ICON,USERTOKEN,NAME};
    private final String[] LoginTwitterColumn = {API,TWITTER_ID,USERID,ACCOUNT,PHOTO,ICON,USERTOKEN,NAME};
    private final String[] LoginEmailColumn = {API,USERID,EMAIL,PHOTO,ICON,USERTOKEN,NAME};
    private final String[] ForgotPwColumn = {API,USERID,EMAIL};
    private final String[] CheckInEmailColumn = {API,USERID,EMAIL,PHOTO,ICON,USERTOKEN,NAME};
    private final String[] RegisterColumn = {API,USERID,EMAIL,PHOTO,ICON,USERTOKEN,NAME};
    private final String[] ChangePwColumn = {API,EMAIL};
    private final String[] GetProfileColumn = {API,USERID,EMAIL,NAME,PHOTO,ICON,COVER,LOCATION,JOB,WEBSITE,ADVENTURER,AWARD,EXPERIENCE,CERTIFICATION};
    private final String[] UpdateProfileColumn = {API,USERTOKEN,USERID,EMAIL,UPDATECOUNT};
    private final String[] SearchFriendColumn = {API,START,COUNT,TYPE,USER_LIST,NOFOUND_USER_LIST,NO_FOUND_COUNT};
    private final String[] SearchUserColumn = {API,TOTAL,START,COUNT,USER_LIST};


    /**
     * jsonStr and flag are set by the two-argument constructor; the no-argument one leaves them
     * null, and parse then returns null.
     */
    public String jsonStr;
    private ProfileObject profile;
    public String[] column;
    /**
     * list and errlist are instance fields, so calling parse again on the same handler adds to the
     * maps filled earlier.
     */
    public HashMap<String, String> list = new HashMap<String, String>();
    public HashMap<String, String> errlist = new HashMap<String, String>();
    public List<ProfileObject> friendList = new ArrayList<ProfileObject>();

    public String flag;


    public JsonHandler(){
    }

    /**
     * flag is matched with ==, by reference, so it must be the ServerAPI constant itself and not
     * an equal copy; an unmatched flag leaves column null, and parse then skips user_list.
     */
    public JsonHandler(String jsonStr,String flag) {
        this.jsonStr = jsonStr;
        this.flag = flag;

        if      (this.flag== ServerAPI.CMD_LOGIN_FB) 				{ column = LoginFBColumn; }
        else if (this.flag== ServerAPI.CMD_LOGIN_TWITTER) 			{ column = LoginTwitterColumn; }
        else if (this.flag== ServerAPI.CMD_LOGIN_EMAIL) 			{ column = LoginEmailColumn; }
        else if (this.flag== ServerAPI.CMD_FORGOT_PW) 				{ column = ForgotPwColumn; }
        else if (this.flag== ServerAPI.CMD_CHECKIN_EMAIL) 			{ column = CheckInEmailColumn; }
        else if (this.flag== ServerAPI.CMD_EMAIL_REGISTER)			{ column = RegisterColumn; }
        else if (this.flag== ServerAPI.CMD_CHANGE_PW)			    { column = ChangePwColumn; }
        else if (this.flag== ServerAPI.CMD_GET_PROFILE)             { column = GetProfileColumn; }
        else if (this.flag== ServerAPI.CMD_UPDATE_PROFILE)          { column = UpdateProfileColumn; }
        else if (this.flag== ServerAPI.CMD_SEARCH_FRIEND)           { column = SearchFriendColumn; }
        else if (this.flag== ServerAPI.CMD_SEARCH_USER)             { column = SearchUserColumn; }

    }

    /**
     * Returns list on success, errlist holding err_msg otherwise, or null when the text is not
     * JSON or a required key is missing. Example: {"success":"true","result":{"userid":"7"}} gives
     * {userid=7}, and {"success":"false","errcode":{"err_msg":"bad"}} gives {err_msg=bad}.
     */
    public HashMap<String, String> parse() {

        try {
            Log.i(TAG,flag);
            // the response may carry the user token, so only its size is logged
            Log.i(TAG, "response length: " + this.jsonStr.length());


            JSONObject json = new JSONObject(this.jsonStr);
            // Any "success" other than "true" takes the error branch, which reads errcode.
            if (json.getString( this.SUCCESS).equals("true")) {
                JSONObject result = json.getJSONObject(this.RESULT);
                Iterator<String> it = result.keys();
                while(it.hasNext()) {
                    String key = it.next();
                    // Every top-level key of result is copied with getString, so a nested value
                    // such as user_list is stored as its JSON text.
                    list.put(key, result.getString(key));
                }

                // Each user_list entry must have userid, icon, adventurer and name; a missing one
                // throws, parse returns null, and friendList keeps the entries added before it.
                if (column == SearchFriendColumn || column == SearchUserColumn) {
                    JSONArray friend = result.getJSONArray(USER_LIST);
                    for (int cnt = 0; cnt < friend.length(); cnt++) {
                        JSONObject who = friend.getJSONObject(cnt);
                        profile = new ProfileObject(who.getString(USERID),who.getString(ICON),who.getString(ADVENTURER), who.getString(NAME));
                        friendList.add(profile);
                    }
                }

                return list;
            }
            else {
                JSONObject errcode = json.getJSONObject(this.ERRCODE);
                errlist.put(ERR_MSG,errcode.getString(ERR_MSG));
                return errlist;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the friendList field itself, not a copy; it stays empty unless parse ran for a
     * search command.
     */
    public List<ProfileObject> getFriendList () {
        if(friendList != null) {
            return friendList;
        } else {
            return null;
        }
    }

    /**
     * Expects {scaleId:{"Timer":[{"pos":"0","title":...,"time":...}]}}, and pos goes through
     * Integer.valueOf, so "0" becomes 0. On a JSON error the elements read so far are returned; a
     * non-numeric pos throws NumberFormatException, which the catch does not cover.
     */
    public List<TimerElement> getTimerList(String jsonResult, String scaleId) {
        ApplicationUtils.logcat(TAG, "getTimerList JSON String : "+ jsonResult);
        List<TimerElement> timerList = new ArrayList<TimerElement>();
        try {
            JSONObject json = new JSONObject(jsonResult);
            JSONObject scale = json.getJSONObject(scaleId); // scale id
            JSONArray receipt = scale.getJSONArray("Timer");
            for (int cnt = 0; cnt < receipt.length(); cnt++) {
                JSONObject element = receipt.getJSONObject(cnt);
                int pos = Integer.valueOf(element.getString("pos"));
                timerList.add(new TimerElement(pos, element.getString("title"), element.getString("time")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timerList;
    }

    public ArrayList<String> getTwitterUserProfile(String jsonResult) {
        ArrayList<String> UserProfile = new ArrayList<String>();
        try {
            JSONObject json = new JSONObject(jsonResult);
            // Returns [id_str, name] in that order; if name is missing the list holds only the id,
            // and on unreadable JSON it is empty.
            UserProfile.add(json.getString("id_str").toString());
            UserProfile.add(json.getString("name").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return UserProfile;
    }

    public ArrayList<String> getTwitterFollowerIdList(String jsonResult) {
        ArrayList<String> UserProfile = new ArrayList<String>();
        try {
            JSONObject json = new JSONObject(jsonResult);
            // Reads the ids array of the reply; on a JSON error the ids collected so far are
            // returned.
            JSONArray jarr = json.getJSONArray("ids");
            for(int i = 0; i < jarr.length(); i++) {
                // Reads each id as a long, so the id string keeps every digit.
                UserProfile.add(String.valueOf(json.getJSONArray("ids").getLong(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return UserProfile;
    }
}
