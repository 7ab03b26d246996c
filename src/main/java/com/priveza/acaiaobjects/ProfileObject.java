/*
 * Reads a user profile from a JSON response whose fields sit under a "result" object and copies
 * them into public string fields. Fields start as empty strings and are overwritten one by one in
 * a fixed order. If a key is missing, parsing stops there and the failure is only logged.
 */
package com.priveza.acaiaobjects;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileObject {
    /**
     * Prepended to the photo and icon values, which are expected without a scheme.
     */
    public final static String protocol_http = "http://";

    public final static String field_api = "api";
    public final static String field_userid = "userid";
    public final static String field_email = "email";
    public final static String field_name = "name";
    public final static String field_photo = "photo";
    public final static String field_icon = "icon";
    public final static String field_location = "location";
    public final static String field_website = "website";
    public final static String field_adventurer = "adventurer";
    public final static String field_award = "award";
    public final static String field_experience = "experience";
    public final static String field_certification = "certification";
    public final static String field_cover = "cover";

    public String api = "";
    public String userid = "";
    public String email = "";
    public String name = "";
    public String photo = "";
    public String icon = "";
    public String location = "";
    public String website = "";
    public String adventurer = "";
    public String award = "";
    public String experience = "";
    public String certification = "";
    public String cover = "";


    /**
     * profileObj must have the form {"result": {...}}; a missing "result" key ends parsing at once
     * and leaves every field empty.
     */
    public ProfileObject(JSONObject profileObj){
        try {
            JSONObject resultObj = profileObj.getJSONObject("result");
            api = resultObj.getString(field_api);
            userid = resultObj.getString(field_userid);
            email = resultObj.getString(field_email);
            name = resultObj.getString(field_name);
            photo = protocol_http + resultObj.getString(field_photo);
            icon = protocol_http + resultObj.getString(field_icon);
            location = resultObj.getString(field_location);
            website = resultObj.getString(field_website);
            adventurer = resultObj.getString(field_adventurer);

        } catch (JSONException e) {
            // Because reads happen in order, the fields read before the missing key keep their
            // values and the rest stay empty; for example, a missing "location" leaves location,
            // website and adventurer empty.
            e.printStackTrace();
            Log.i("ProfileObject", "Construct profile object failed!");
        }
    }

}
