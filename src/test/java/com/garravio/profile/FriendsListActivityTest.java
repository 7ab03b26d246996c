/*
 * Checks the following list screen against the Parse server. A new logged-in account gets two
 * stored follows, one to the account in Constants.priveza_id and one to a second new account. The
 * list opens with both ids, as a caller passes them, and the follow button is tapped on both rows.
 * Only the follow to the priveza_id account may remain.
 */
package com.garravio.profile;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garravio.home.Social;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FriendsListActivityTest {

    @Test
    public void listsTheFollowedUsersAndUnfollowsAllButTheHouseAccount() throws Exception {
        Social.clearShared();
        JSONObject me = Social.account("Me");
        Social.logIn(me);
        JSONObject ann = Social.account("Ann");
        String meId = me.getString("userid"), annId = ann.getString("userid");
        // These rows are saved the way the app saves a follow, so the screen's unfollow has real
        // server rows to delete.
        for (String followed : new String[] { Constants.priveza_id, annId }) {
            ParseObject follow = new ParseObject("Activity");
            follow.put("type", "follow");
            follow.put("fromUser", meId);
            follow.put("toUser", followed);
            follow.save();
        }
        // The stored following list holds the same two ids, in the same order as the intent's
        // extra.
        new AccountPreference(RuntimeEnvironment.getApplication()).setFollowingList(Constants.priveza_id + "," + annId);

        // as the profile tab's following count opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FriendsListActivity.class)
                .putStringArrayListExtra("following", new ArrayList<>(Arrays.asList(Constants.priveza_id, annId)));
        FriendsListActivity friends = Robolectric.buildActivity(FriendsListActivity.class, open).setup().get();
        ListView list = friends.findViewById(R.id.activity_friends_list_listview);
        AccountServer.await(() -> list.getChildCount() == 2);

        // Both taps go out, and the wait holds until the server count drops from two to one, so
        // the tap on the priveza_id row has to leave its follow in place.
        for (int i = 0; i < 2; i++) row(list, i).findViewById(R.id.adapter_frient_item_follow).performClick();
        ParseQuery<?> follows = ParseQuery.getQuery("Activity").whereEqualTo("type", "follow").whereEqualTo("fromUser", meId);
        AccountServer.await(() -> follows.count() == 1);
        assertEquals(Constants.priveza_id, ((ParseObject) follows.getFirst()).getString("toUser"));
    }

    /**
     * Gives the row at that position among the list's laid-out children, not at an adapter
     * position.
     */
    private static View row(ListView list, int i) {
        return list.getChildAt(i);
    }
}
