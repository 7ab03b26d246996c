/*
 * Checks the home feed list built from records that another account shares, using the Social
 * helpers and the account server. The first test finds a brewprint row and a bean-stash row, waits
 * for their author name, and likes the brewprint. The like count must rise on screen at once, and
 * the server must then store likeCount 1 and a like Activity from the signed-in user. The second
 * test uses a short screen to check paging, and then pull-to-refresh.
 */
package com.garravio.home;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.acaiacoffee.newfeed.LoadMoreFeed;
import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;
import com.priveza.feed.BeanStashFeed;
import com.priveza.feed.BrewprintFeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FeedFragmentTest {

    @Test
    public void showsAnotherAccountsSharedRecordsWithAuthorAndCountsALike() throws Exception {
        Social.clearShared();
        JSONObject me = Social.account("Me");
        JSONObject ann = Social.account("Ann");
        Social.logIn(me);
        ParseObject brewprint = Social.brewprint(ann, "Bright and sweet");
        Social.beanStash(ann, "Kenya AA");

        ListView list = Social.openFeed();
        View brewprintRow = Social.row(list, "Bright and sweet");
        View stashRow = Social.row(list, "Kenya AA");
        AccountServer.await(() -> Social.text(brewprintRow, R.id.feed_detail_author_name).equals("Ann")
                && Social.text(stashRow, R.id.feed_detail_author_name).equals("Ann"));
        // Liking updates the row's count immediately. The server write lands later, so it is
        // awaited separately.
        assertEquals("0 Likes", Social.text(brewprintRow, R.id.feed_like_number));

        brewprintRow.findViewById(R.id.feed_like_icon).performClick();
        assertEquals("1 Likes", Social.text(brewprintRow, R.id.feed_like_number));
        AccountServer.await(() -> ParseQuery.getQuery("brewprint").get(brewprint.getObjectId()).getInt("likeCount") == 1);
        ParseObject like = ParseQuery.getQuery("Activity").whereEqualTo("brewprint", brewprint).getFirst();
        assertEquals("like", like.getString("type"));
        assertEquals(me.getString("userid"), like.getString("fromUser"));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void loadMoreBringsTheNextPageWithoutSkippingAndRefreshKeepsBeanStashes() throws Exception {
        Social.clearShared();
        JSONObject ann = Social.account("Ann");
        Social.logIn(Social.account("Me"));
        Social.beanStash(ann, "Sumatra");
        for (int i = 1; i <= 6; i++) Social.brewprint(ann, "Brew " + i);

        ListView list = Social.openFeed();
        // Six brewprints are created in order, so Brew 1 is the oldest. The first page shows Brew
        // 2 but not Brew 1, and the page size is set by the feed code.
        AccountServer.await(() -> notes(list).contains("Brew 2"));
        assertFalse(notes(list).contains("Brew 1"));

        list.setSelection(list.getCount() - 1); // scrolled to the end
        AccountServer.await(() -> notes(list).contains("Brew 1"));
        // Each note must appear exactly once, so the next page neither skips nor repeats an entry.
        for (int i = 1; i <= 6; i++) assertEquals(1, Collections.frequency(notes(list), "Brew " + i));

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The ListView's parent is the pull-to-refresh widget. A down-move-up drag from y 10 to y
        // 400 at the top of the list starts a refresh.
        View pull = (View) list.getParent();
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        AccountServer.await(() -> !((PullToRefreshListView) pull).isRefreshing());
        List<String> refreshed = notes(list);
        // The refresh resets the list to the first page. The bean stash remains, Brew 1 drops out
        // again, and the last item is the load-more entry.
        assertTrue(refreshed.contains("Sumatra"));
        assertFalse(refreshed.contains("Brew 1"));
        assertTrue(list.getAdapter().getItem(list.getCount() - 1) instanceof LoadMoreFeed);
    }

    /** The brewprint notes and bean names of the feed's entries, in order. */
    static List<String> notes(ListView list) {
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object feed = list.getAdapter().getItem(i);
            if (feed instanceof BrewprintFeed) notes.add(((BrewprintFeed) feed).brewprintObject.brewprintParseObject.getString("note"));
            if (feed instanceof BeanStashFeed) notes.add(((BeanStashFeed) feed).beanStash.getBeanName());
        }
        return notes;
    }
}
