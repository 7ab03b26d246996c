package com.garravio.home;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FeedFragmentTest {

    @Test
    public void showsAnotherAccountsSharedRecordsWithAuthorAndCountsALike() throws Exception {
        JSONObject me = Social.account("Me");
        JSONObject ann = Social.account("Ann");
        Social.logIn(me);
        ParseObject brewprint = Social.brewprint(ann, "Bright and sweet");
        Social.beanStash(ann, "Kenya AA");

        ListView list = openFeed();
        View brewprintRow = row(list, "Bright and sweet");
        View stashRow = row(list, "Kenya AA");
        AccountServer.await(() -> text(brewprintRow, R.id.feed_detail_author_name).equals("Ann")
                && text(stashRow, R.id.feed_detail_author_name).equals("Ann"));
        assertEquals("0 Likes", text(brewprintRow, R.id.feed_like_number));

        brewprintRow.findViewById(R.id.feed_like_icon).performClick();
        assertEquals("1 Likes", text(brewprintRow, R.id.feed_like_number));
        AccountServer.await(() -> ParseQuery.getQuery("brewprint").get(brewprint.getObjectId()).getInt("likeCount") == 1);
        ParseObject like = ParseQuery.getQuery("Activity").whereEqualTo("brewprint", brewprint).getFirst();
        assertEquals("like", like.getString("type"));
        assertEquals(me.getString("userid"), like.getString("fromUser"));
    }

    static ListView openFeed() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FeedFragment()).commitNow();
        return activity.findViewById(android.R.id.list);
    }

    /** The list row showing that text, once the feed shows it. */
    static View row(ListView list, String shown) throws Exception {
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

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
