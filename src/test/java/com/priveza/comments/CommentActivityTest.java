/*
 * Tests the comment screen against the Parse backend and AccountServer, using the Social helpers
 * to make accounts, log in and post brewprints. One test posts a comment from a feed row, checks
 * the stored Activity row and the brewprint's commentCount, then reopens the screen to see the
 * comment reloaded with its author. Another sends an empty comment and expects nothing to be
 * posted. A third stores an authorless comment beside an authored one. Each test clears the shared
 * state first.
 */
package com.priveza.comments;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.garravio.home.Social;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.acaiacoffee.cache.FeedCacheHelper;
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
 * The tall h2000dp screen lets the lists lay out every row, since getChildCount counts only rows
 * that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommentActivityTest {

    @Test
    public void aCommentPostedFromTheFeedIsStoredAndShownWithItsAuthorOnTheNextVisit() throws Exception {
        Social.clearShared();
        JSONObject me = Social.account("Me");
        Social.logIn(me);
        ParseObject brewprint = Social.brewprint(Social.account("Ann"), "Bright and sweet");
        ListView feed = Social.openFeed();
        Social.row(feed, "Bright and sweet").findViewById(R.id.feed_rl_comment_like).performClick();
        // The intent the feed row started is kept and used for both visits to the comment screen.
        Intent open = shadowOf((FragmentActivity) feed.getContext()).getNextStartedActivity();

        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ((EditText) comments.findViewById(R.id.activity_comment_input)).setText("Lovely cup");
        // performClick is true only once a listener has run, so this retries until the screen has
        // wired its send control.
        AccountServer.await(() -> comments.findViewById(R.id.activity_comment_container).performClick());
        assertComment(comments, "Lovely cup", "Me");
        AccountServer.await(() -> ParseQuery.getQuery("brewprint").get(brewprint.getObjectId()).getInt("commentCount") == 1);
        ParseObject stored = ParseQuery.getQuery("Activity").whereEqualTo("brewprint", brewprint).getFirst();
        assertEquals("comment", stored.getString("type"));
        assertEquals("Lovely cup", stored.getString("content"));

        // A fresh instance built from the same intent can only load the comment from the server.
        CommentActivity again = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ListView shown = again.findViewById(R.id.activity_comment_comment_list);
        AccountServer.await(() -> shown.getChildCount() == 1);
        assertComment(again, "Lovely cup", "Me");
    }

    @Test
    public void tappingSendWithNothingTypedPostsNoComment() throws Exception {
        Social.clearShared();
        Social.logIn(Social.account("Me"));
        ParseObject brewprint = Social.brewprint(Social.account("Ann"), "Bright and sweet");
        // Built by hand with the extras the feed would pass; the comment count goes as the string
        // 0.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("targetid", brewprint.getObjectId()).putExtra("table", "brewprint").putExtra("comments", "0");

        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        AccountServer.await(() -> comments.findViewById(R.id.activity_comment_container).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) comments.findViewById(R.id.activity_comment_comment_list)).getCount());
        // The feed cache's comment count for the brewprint must stay 0 as well.
        assertEquals(0, FeedCacheHelper.getFeedCacheById(brewprint.getObjectId()).commentcount);
    }

    @Test
    public void aCommentWhoseAuthorCannotBeLookedUpLeavesTheOthersShown() throws Exception {
        Social.clearShared();
        Social.logIn(Social.account("Me"));
        JSONObject ann = Social.account("Ann");
        ParseObject brewprint = Social.brewprint(ann, "Bright and sweet");
        // Makes one comment by Ann and one with no fromUser at all; the second one's content reads
        // Said by null.
        for (String author : new String[] {ann.getString("userid"), null}) {
            ParseObject comment = new ParseObject("Activity");
            comment.put("type", "comment");
            comment.put("brewprint", brewprint);
            if (author != null) comment.put("fromUser", author);
            comment.put("content", "Said by " + author);
            comment.save();
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("targetid", brewprint.getObjectId()).putExtra("table", "brewprint").putExtra("comments", "2");

        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ListView shown = comments.findViewById(R.id.activity_comment_comment_list);
        // Only the comment whose author resolves is shown; the other is dropped without emptying
        // the list.
        AccountServer.await(() -> shown.getChildCount() == 1);
        assertComment(comments, "Said by " + ann.getString("userid"), "Ann");
    }

    private static void assertComment(CommentActivity activity, String content, String author) throws Exception {
        ListView list = activity.findViewById(R.id.activity_comment_comment_list);
        // Idles first so list updates still queued on the main looper are drawn before the rows
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals(content, Social.text(list.getChildAt(0), R.id.comment_detail_comment_detail));
        assertEquals(author, Social.text(list.getChildAt(0), R.id.comment_detail_user_name));
    }
}
