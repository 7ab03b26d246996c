/*
 * Tests the profile screen for another user against the account server and Parse: it loads that
 * user's location, website and about text, and it toggles a follow on the server. Offline, it
 * shows what the opening intent carries. Each test builds that user with ann() and gets the
 * opening intent the way a user reaches the screen, through Find friends' search or through the
 * author icon of a feed row.
 */
package com.garravio.profile;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.FragmentActivity;

import com.garravio.home.SearchFriendsActivity;
import com.garravio.home.Social;
import com.parse.ParseQuery;
import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 2000dp-tall screen gives the list views room to lay out their rows as children, which the
 * lookups by child index and by shown text depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UserProfileActivityTest {

    @Test
    public void showsAnotherUsersProfileFromTheServerAndFollowsAndUnfollowsThem() throws Exception {
        Social.clearShared();
        JSONObject me = Social.account("Me");
        Social.logIn(me);
        JSONObject ann = ann();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, fromSearch(ann)).setup().get();
        View screen = profile.getWindow().getDecorView();
        // The location comes from the server, so the test waits for it; once it shows, the website
        // and about text are checked without waiting.
        AccountServer.await(() -> Social.text(screen, R.id.activity_setting_profile_tv_location).equals("Lisbon"));
        assertEquals("http://ann.example", Social.text(screen, R.id.activity_setting_profile_tv_website));
        assertEquals("Roasts at home", Social.text(screen, R.id.activity_setting_profile_tv_aboutme));

        ParseQuery<?> follows = ParseQuery.getQuery("Activity").whereEqualTo("type", "follow")
                .whereEqualTo("fromUser", me.getString("userid")).whereEqualTo("toUser", ann.getString("userid"));
        // The same button follows and unfollows: the first tap must create exactly one matching
        // Activity row, and the second must remove it.
        profile.findViewById(R.id.activity_feed_profile_follow).performClick();
        AccountServer.await(() -> follows.count() == 1);
        profile.findViewById(R.id.activity_feed_profile_follow).performClick();
        AccountServer.await(() -> follows.count() == 0);
    }

    @Test
    public void offlineItShowsTheLocationAndAboutItsCallersPass() throws Exception {
        Social.clearShared();
        Social.logIn(Social.account("Me"));
        JSONObject ann = ann();
        Social.beanStash(ann, "Kenya AA");
        ListView feed = Social.openFeed();
        // The wait's condition is the click's result, so it retries until the feed has the row and
        // the author icon has a click handler.
        AccountServer.await(() -> Social.row(feed, "Kenya AA").findViewById(R.id.feed_detail_author_icon).performClick());
        Intent fromFeed = shadowOf((FragmentActivity) feed.getContext()).getNextStartedActivity();
        Intent fromSearch = fromSearch(ann);

        // With no active network, whatever these screens show must come from the intents captured
        // while online: the location from the feed's intent, the about text from the search's.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        View screen = Robolectric.buildActivity(UserProfileActivity.class, fromFeed).setup().get().getWindow().getDecorView();
        assertEquals("Lisbon", Social.text(screen, R.id.activity_setting_profile_tv_location));
        screen = Robolectric.buildActivity(UserProfileActivity.class, fromSearch).setup().get().getWindow().getDecorView();
        assertEquals("Roasts at home", Social.text(screen, R.id.activity_setting_profile_tv_aboutme));
    }

    /** A user with a location, a website and an about text, each with a name no other test uses. */
    private static JSONObject ann() throws Exception {
        // The nanoTime suffix keeps the name unique, so the search in fromSearch finds exactly one
        // row.
        JSONObject ann = Social.account("Ann" + System.nanoTime());
        AccountServer.post("login/personal_modify", "usrtoken", ann.getString("usrtoken"), "location", "Lisbon",
                "website", "http://ann.example", "adventurer", "Roasts at home");
        return ann;
    }

    /** What tapping the user's photo in Find friends' search results starts. */
    private static Intent fromSearch(JSONObject user) throws Exception {
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        ((SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery(user.getString("name"), false);
        ListView list = search.findViewById(R.id.fragment_serach_friends_listview);
        AccountServer.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.adapter_friend_item_photo).performClick();
        return shadowOf(search).getNextStartedActivity();
    }
}
