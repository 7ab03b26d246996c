/*
 * Checks the profile page that MainActivity opens for start code 105, against the account server.
 * It covers the location and about-me set through personal_modify, the follow counts, zero
 * brewprints and the two page labels. Tapping "following" must open FriendsListActivity with the
 * followed user ids. The second test checks that list for duplicates when a following value is
 * already cached.
 */
package com.garravio.home;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garravio.profile.FriendsListActivity;
import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.Constants;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    public void showsMyProfileAndFollowCountsAndOpensTheFollowingList() throws Exception {
        Social.clearShared();
        JSONObject me = Social.account("Me");
        Social.logIn(me);
        AccountServer.post("login/personal_modify", "usrtoken", me.getString("usrtoken"), "location", "Porto",
                "adventurer", "Pour-over fan");
        JSONObject ann = Social.account("Ann");
        // Following the built-in account and the second user gives 2 following, and that user
        // following back gives 1 follower.
        Social.follow(me, Constants.priveza_id);
        Social.follow(me, ann.getString("userid"));
        Social.follow(ann, me.getString("userid"));

        MainActivity.mCurrentFragment = 105; // as a saved brewprint leaves it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        // The profile fields fill from server replies, so await polls until all three match.
        AccountServer.await(() -> Social.text(screen, R.id.fragment_profile_location).equals("Porto")
                && Social.text(screen, R.id.fragment_profile_following).equals("2")
                && Social.text(screen, R.id.fragment_profile_followers).equals("1"));
        assertEquals("Pour-over fan", Social.text(screen, R.id.fragment_profile_aboutme));
        assertEquals("0", Social.text(screen, R.id.fragment_profile_brewing));
        assertTrue(Social.shows(main.findViewById(R.id.indicator), "Brewing print"));
        assertTrue(Social.shows(main.findViewById(R.id.indicator), "Bean stash"));

        main.findViewById(R.id.fragment_profile_ll_following).performClick();
        Intent following = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendsListActivity.class.getName(), following.getComponent().getClassName());
        assertTrue(following.getStringArrayListExtra("following")
                .containsAll(Arrays.asList(Constants.priveza_id, ann.getString("userid"))));
    }

    @Test
    public void theFollowingListNamesEachFollowedUserOnce() throws Exception {
        Social.clearShared();
        JSONObject me = Social.account("Me");
        Social.logIn(me);
        JSONObject ann = Social.account("Ann");
        Social.follow(me, ann.getString("userid"));
        // A following value of 1 is left in preferences before the screen opens. The extra must
        // still list the followed id only once, however many times the profile loads.
        new AccountPreference(RuntimeEnvironment.getApplication()).setFollowing(String.valueOf(1)); // as an earlier visit left it

        MainActivity.mCurrentFragment = 105;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds of 100 ms, about 2 seconds, let both profile queries finish before the
        // tap.
        for (int i = 0; i < 20; i++) { // both the view's and the resume's queries come back
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(R.id.fragment_profile_ll_following).performClick();
        assertEquals(Arrays.asList(ann.getString("userid")),
                shadowOf(main).getNextStartedActivity().getStringArrayListExtra("following"));
    }
}
