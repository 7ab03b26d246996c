/*
 * Exercises the discovery grid against the account server that the Social helpers fill. A shared
 * brewprint and a shared bean stash are each wrapped in a Discovery record, and the fragment is
 * started through the event bus. Tapping each cell must open the matching detail screen with the
 * record's id and leave a sticky event carrying that record. The other tests check that an empty
 * result hides the spinner and that the Discovery tab's search item opens friend search.
 */
package com.garravio.home;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.parse.ParseObject;
import com.priveza.acaiacoffee.discovery.TriggerDiscovery;
import com.priveza.acaiacoffee.newbrewprint.RecipeNewActivity;
import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.discovery.DiscoveryObject;
import com.priveza.newrecipe.BeanStashStickyEvent;
import com.priveza.newrecipe.BrewprintStickyEvent;
import com.priveza.newrecipe.ViewBeanStashActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    @Test
    public void showsTheDiscoveryRowsOnceTriggeredAndOpensTheTappedOne() throws Exception {
        // Shared records are cleared first, so the grid count below is exactly the two Discovery
        // records made here.
        Social.clearShared();
        Social.logIn(Social.account("Me"));
        JSONObject ann = Social.account("Ann");
        ParseObject brewprint = Social.brewprint(ann, "Bright and sweet");
        ParseObject stash = Social.beanStash(ann, "Kenya AA");
        for (ParseObject shared : new ParseObject[] { brewprint, stash }) {
            ParseObject discovery = new ParseObject("Discovery");
            // Each Discovery is keyed by the shared object's class name, so it points at one
            // record under the field named after that record's type.
            discovery.put(shared.getClassName(), shared);
            discovery.save();
        }

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commitNow();
        EventBus.getDefault().postSticky(new TriggerDiscovery()); // as the Discovery tab does
        // EventBus keeps the sticky copy for subscribers that register later, while the plain post
        // reaches those already registered. Together they start the load however the fragment
        // subscribes.
        EventBus.getDefault().post(new TriggerDiscovery());
        // The query answers asynchronously, so await polls until the grid exists and holds both
        // records.
        AccountServer.await(() -> activity.findViewById(R.id.grid_view) != null
                && ((GridView) activity.findViewById(R.id.grid_view)).getCount() == 2);
        GridView grid = activity.findViewById(R.id.grid_view);

        for (int i = 0; i < 2; i++) {
            // Grid order is not assumed. Whether the item carries a bean stash decides the
            // expected screen, the extra's key ("objectId" or "id") and the sticky event that is
            // checked.
            DiscoveryObject item = (DiscoveryObject) grid.getAdapter().getItem(i);
            grid.performItemClick(null, i, i);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            if (item.beanStashe != null) {
                assertEquals(ViewBeanStashActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(stash.getObjectId(), opened.getStringExtra("objectId"));
                assertEquals("Kenya AA", EventBus.getDefault().getStickyEvent(BeanStashStickyEvent.class).beanStashFeed.beanStash.getBeanName());
            } else {
                assertEquals(RecipeNewActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(brewprint.getObjectId(), opened.getStringExtra("id"));
                assertEquals(brewprint.getObjectId(), EventBus.getDefault().getStickyEvent(BrewprintStickyEvent.class)
                        .brewprintFeed.brewprintObject.brewprintParseObject.getObjectId());
                // Setting up RecipeNewActivity from the received intent checks that it can start
                // from the id extra and the sticky event alone.
                Robolectric.buildActivity(RecipeNewActivity.class, opened).setup();
            }
        }
    }

    @Test
    public void anEmptyDiscoveryStopsTheSpinner() throws Exception {
        Social.clearShared();
        Social.logIn(Social.account("Me"));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commitNow();
        EventBus.getDefault().postSticky(new TriggerDiscovery());
        EventBus.getDefault().post(new TriggerDiscovery());
        // With no Discovery records, the spinner must still end GONE and the grid be shown, so an
        // empty reply does not leave loading on screen.
        AccountServer.await(() -> activity.findViewById(R.id.discovery_fragment_spinner) != null
                && activity.findViewById(R.id.discovery_fragment_spinner).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid_view).getVisibility());
    }

    @Test
    public void theDiscoveryTabsSearchItemOpensFindFriends() throws Exception {
        Social.logIn(Social.account("Me"));
        // The static start code is set before the activity is built. 101 is the value the home
        // tests use to open the tabbed home.
        MainActivity.mCurrentFragment = 101;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.disconvery_tab).performClick();
        // Idling lets the tab switch rebuild the options menu, which must then contain the search
        // item.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search_with_icon_search));
        shadowOf(main).clickMenuItem(R.id.menu_search_with_icon_search);
        assertEquals(SearchFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
