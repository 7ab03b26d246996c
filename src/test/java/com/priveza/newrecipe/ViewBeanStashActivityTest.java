/*
 * Opens a bean stash that Ann shared, starting from the feed, and checks the screen. Name, roast,
 * farm and rating must be there as soon as it is set up, and the author's name once it is fetched.
 * A like must show on screen at once and reach the server as likeCount 1 and an Activity row of
 * type like.
 */
package com.priveza.newrecipe;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.garravio.home.Social;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen, as in the comment tests, so the feed rows are laid out and can be found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ViewBeanStashActivityTest {

    @Test
    public void aSharedBeanStashOpensFromTheFeedWithItsDetailsAndAuthorAndTakesALike() throws Exception {
        Social.clearShared();
        Social.logIn(Social.account("Me"));
        ParseObject stash = Social.beanStash(Social.account("Ann"), "Kenya AA");

        ListView feed = Social.openFeed();
        Social.row(feed, "Kenya AA").findViewById(R.id.feed_beanstash_ll_details).performClick();
        Intent open = shadowOf((FragmentActivity) feed.getContext()).getNextStartedActivity();

        ViewBeanStashActivity view = Robolectric.buildActivity(ViewBeanStashActivity.class, open).setup().get();
        View screen = view.getWindow().getDecorView();
        assertEquals("Kenya AA", Social.text(screen, R.id.fragment_view_bean_stash_bean_name_textView));
        assertEquals("Full city", Social.text(screen, R.id.fragment_view_bean_stash_roasted_bean_roasting_textview));
        assertEquals("Gatomboya", Social.text(screen, R.id.fragment_view_bean_stash_beanstash_edit_farm_product));
        // A delta of 0 demands exactly four stars.
        assertEquals(4f, ((RatingBar) view.findViewById(R.id.fragment_view_bean_stash_ratingbar)).getRating(), 0f);
        // Awaited, unlike the fields above, which are asserted as soon as the screen is set up.
        AccountServer.await(() -> Social.text(screen, R.id.fragment_view_bean_stash_author_name).equals("Ann"));

        view.findViewById(R.id.fragment_view_bean_stash_like_icon).performClick();
        // Asserted without waiting, so the count must update on screen before the server answers.
        assertEquals("1 Likes", Social.text(screen, R.id.fragment_view_bean_stash_like_number));
        AccountServer.await(() -> ParseQuery.getQuery("beanStash").get(stash.getObjectId()).getInt("likeCount") == 1);
        assertEquals("like", ParseQuery.getQuery("Activity").whereEqualTo("beanStash", stash).getFirst().getString("type"));
    }
}
