package com.garravio.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.parse.ParseObject;
import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.object.AccountPreference;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the social screens: accounts on the account server stand-in and records shared
 * on the Parse server that server/parse/run.sh runs (.ci/run starts it).
 */
public class Social {

    /**
     * Removes the records that earlier runs shared, the Discovery rows and the follows, likes and
     * comments: their user ids are those of earlier runs' account servers, which this run's gives
     * out again. A test that starts here sees its own records alone.
     */
    public static void clearShared() throws Exception {
        for (String className : new String[] { "Activity", "Discovery", "brewprint", "beanStash" }) {
            String where = className.startsWith("b") ? "{\"shareTime\":{\"$exists\":true}}" : "{}";
            JSONArray found = new JSONObject(parse("GET", "classes/" + className + "?limit=1000&where="
                    + URLEncoder.encode(where, "UTF-8"))).getJSONArray("results");
            for (int i = 0; i < found.length(); i++) {
                parse("DELETE", "classes/" + className + "/" + found.getJSONObject(i).getString("objectId"));
            }
        }
    }

    private static String parse(String method, String path) throws Exception {
        String server = RuntimeEnvironment.getApplication().getString(com.priveza.coffeescale.R.string.parse_server_url);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "coffeescale");
        connection.setRequestProperty("X-Parse-Master-Key", "coffeescale-master-key"); // server/parse/index.js
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Registers an account with that name; gives the server's reply (userid, usrtoken). */
    public static JSONObject account(String name) throws Exception {
        AccountServer.url();
        return AccountServer.post("login/email_register", "email", AccountServer.newEmail(), "password", "pw", "name", name);
    }

    /** Logs the app in as that account, as a log-in stores it. */
    public static void logIn(JSONObject account) throws Exception {
        AccountPreference preference = new AccountPreference(RuntimeEnvironment.getApplication());
        preference.setUserId(account.getString("userid"));
        preference.setToken(account.getString("usrtoken"));
        preference.setName(account.getString("name"));
    }

    /** A follow of that user, as the app saves one. */
    public static void follow(JSONObject from, String to) throws Exception {
        ParseObject follow = new ParseObject("Activity");
        follow.put("type", "follow");
        follow.put("fromUser", from.getString("userid"));
        follow.put("toUser", to);
        follow.save();
    }

    /** A brewprint of that user, shared now, as the sync uploads one. */
    public static ParseObject brewprint(JSONObject owner, String note) throws Exception {
        ParseObject brewprint = new ParseObject("brewprint");
        brewprint.put("userId", owner.getString("userid"));
        brewprint.put("note", note);
        brewprint.put("beanName", "Kenya AA");
        brewprint.put("beanWeight", 15.0);
        brewprint.put("ratio", 16.0);
        brewprint.put("shareTime", new Date());
        brewprint.save();
        return brewprint;
    }

    /** A roasted bean stash of that user, shared now. */
    public static ParseObject beanStash(JSONObject owner, String beanName) throws Exception {
        ParseObject stash = new ParseObject("beanStash");
        stash.put("userId", owner.getString("userid"));
        stash.put("status", "RoastBean");
        stash.put("beanName", beanName);
        stash.put("farmName", "Gatomboya");
        stash.put("rate", 4);
        stash.put("roasting", "Full-city");
        stash.put("flavor", "cocoa,berry");
        stash.put("shareTime", new Date());
        stash.save();
        return stash;
    }

    /** Whether the view or one of its children shows that text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static ListView openFeed() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FeedFragment()).commitNow();
        return activity.findViewById(android.R.id.list);
    }

    /** The list row showing that text, once the feed shows it. */
    public static View row(ListView list, String shown) throws Exception {
        View[] found = new View[1];
        AccountServer.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Social.shows(list.getChildAt(i), shown)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
