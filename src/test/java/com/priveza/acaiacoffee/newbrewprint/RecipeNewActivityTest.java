/*
 * Robolectric tests for RecipeNewActivity opening a shared brewprint held on the Parse backend.
 * The Social helper resets shared data, logs in, and creates the accounts and brewprints, and
 * AccountServer.await idles the main looper until asynchronous results land. The first test opens
 * the brewprint from the feed and checks its values, author and graph fragment. It then likes it
 * and checks the shown count, the server likeCount and a "like" Activity record. The second test
 * opens a brewprint that has no weight file and still expects the graph fragment. The third test
 * posts a sticky event with the ounce unit set, then checks the water shown in ounces and that a
 * like reaches the server.
 */
package com.priveza.acaiacoffee.newbrewprint;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.garravio.home.Social;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.coffeescale.AccountServer;
import com.priveza.brewprint.BrewprintObject;
import com.priveza.coffeescale.R;
import com.priveza.feed.BrewprintFeed;
import com.priveza.newrecipe.BrewprintStickyEvent;
import com.priveza.utility.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RecipeNewActivityTest {

    @Test
    public void aSharedBrewprintOpensFromTheFeedWithItsValuesGraphAndAuthorAndTakesALike() throws Exception {
        Social.clearShared();
        Social.logIn(Social.account("Me"));
        ParseObject brewprint = Social.brewprint(Social.account("Ann"), "Bright and sweet");
        // The file holds a plist array of three reals: 0.0, 120.5 and 240.0. It is saved first so
        // the brewprint can refer to a stored file under fileWeightCSV.
        ParseFile weights = new ParseFile(
                "<plist><array><real>0.0</real><real>120.5</real><real>240.0</real></array></plist>".getBytes());
        weights.save();
        brewprint.put("fileWeightCSV", weights);
        brewprint.save();

        ListView feed = Social.openFeed();
        // Waits until the row exists and its author name reads "Ann", since the author can fill in
        // after the row appears.
        AccountServer.await(() -> Social.row(feed, "Bright and sweet") != null
                && Social.text(Social.row(feed, "Bright and sweet"), R.id.feed_detail_author_name).equals("Ann"));
        // Robolectric records the intent the feed fires rather than launching it, so the recorded
        // intent is used to build the activity.
        Social.row(feed, "Bright and sweet").findViewById(R.id.feed_image).performClick();
        Intent open = shadowOf((FragmentActivity) feed.getContext()).getNextStartedActivity();

        RecipeNewActivity recipe = Robolectric.buildActivity(RecipeNewActivity.class, open).setup().get();
        // Apart from the author, none of these values is set in this test; they come from the
        // brewprint that Social.brewprint created.
        assertEquals("Kenya AA", Social.text(recipe.getWindow().getDecorView(), R.id.brewing_print_review_bean_name));
        assertEquals("15.0", Social.text(recipe.getWindow().getDecorView(), R.id.brewing_tool_share_beanweight));
        assertEquals("1:16.0", Social.text(recipe.getWindow().getDecorView(), R.id.brewing_print_review_beanwater_ratio));
        assertEquals("240.0", Social.text(recipe.getWindow().getDecorView(), R.id.brewing_tool_water_weight));
        assertEquals("Ann", Social.text(recipe.getWindow().getDecorView(), R.id.activity_recipe_new_author_name));
        // The graph fragment is added asynchronously, so its presence is awaited rather than
        // asserted at once.
        AccountServer.await(() -> recipe.getSupportFragmentManager()
                .findFragmentById(R.id.brewprint_fragment_container) instanceof BrewprintFragmentNew);

        // The like count on screen changes right after the tap, while the server's likeCount is
        // awaited afterwards.
        recipe.findViewById(R.id.activity_recipe_new_like_icon).performClick();
        assertEquals("1 Likes", Social.text(recipe.getWindow().getDecorView(), R.id.activity_recipe_new_like_number));
        AccountServer.await(() -> ParseQuery.getQuery("brewprint").get(brewprint.getObjectId()).getInt("likeCount") == 1);
        // The like must also be recorded as an Activity object of type "like" that points at this
        // brewprint.
        assertEquals("like", ParseQuery.getQuery("Activity").whereEqualTo("brewprint", brewprint).getFirst().getString("type"));
    }

    @Test
    public void aBrewprintWithoutAWeightFileStillShowsItsGraph() throws Exception {
        Social.clearShared();
        Social.logIn(Social.account("Me"));
        ParseObject brewprint = Social.brewprint(Social.account("Ann"), "No weights");
        // Opened directly by extras, not from the feed, and this brewprint has no fileWeightCSV
        // file.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RecipeNewActivity.class)
                .putExtra("id", brewprint.getObjectId()).putExtra("photo_path", "");

        RecipeNewActivity recipe = Robolectric.buildActivity(RecipeNewActivity.class, open).setup().get();
        AccountServer.await(() -> recipe.getSupportFragmentManager()
                .findFragmentById(R.id.brewprint_fragment_container) instanceof BrewprintFragmentNew);
    }

    /** Opened with no feed cache entry (not from the feed list), in oz: the water shows in oz and a like is taken. */
    @Test
    public void aBrewprintWithoutAFeedEntryShowsItsWaterInOuncesAndTakesALike() throws Exception {
        Social.clearShared();
        Social.logIn(Social.account("Me"));
        ParseObject brewprint = Social.brewprint(Social.account("Ann"), "Round");
        // 240 g ÷ 28.3495 g per oz ≈ 8.4658, which is expected as "8.466oz" once the unit below is
        // switched to ounces.
        brewprint.put("waterWeight", 240.0);
        brewprint.save();
        GlobalSettings.setCurrentUnit(RuntimeEnvironment.getApplication(), GlobalSettings.unit_oz_int);
        // The sticky event is posted before the activity is built, so it is already available
        // whenever the activity reads it.
        EventBus.getDefault().postSticky(new BrewprintStickyEvent(new BrewprintFeed(new BrewprintObject(brewprint))));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RecipeNewActivity.class)
                .putExtra("id", brewprint.getObjectId()).putExtra("photo_path", "").putExtra("like", false);

        RecipeNewActivity recipe = Robolectric.buildActivity(RecipeNewActivity.class, open).setup().get();
        assertEquals("8.466oz", Social.text(recipe.getWindow().getDecorView(), R.id.brewing_print_review_actual_water));

        recipe.findViewById(R.id.activity_recipe_new_like_icon).performClick();
        // The like has to reach the server even though the intent was opened with the like extra
        // set to false.
        AccountServer.await(() -> ParseQuery.getQuery("brewprint").get(brewprint.getObjectId()).getInt("likeCount") == 1);
    }
}
