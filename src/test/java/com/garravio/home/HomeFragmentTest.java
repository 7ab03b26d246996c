/*
 * Checks the home screen's tabbed pager inside MainActivity. The page and action-bar title shown
 * depend on the static start code set before each build. Tab clicks switch pages, and choosing
 * Discovery posts a sticky TriggerDiscovery that loads the grid. The code's page must also be
 * shown after a restart and after a recreation.
 */
package com.garravio.home;

import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.parse.ParseObject;
import com.priveza.acaiacoffee.discovery.TriggerDiscovery;
import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.main.MainActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void theTabsSwitchThePagesAndDiscoveryLoadsWhenChosen() throws Exception {
        Social.clearShared();
        Social.logIn(Social.account("Me"));
        ParseObject discovery = new ParseObject("Discovery");
        discovery.put("beanStash", Social.beanStash(Social.account("Ann"), "Kenya AA"));
        discovery.save();

        MainActivity.mCurrentFragment = 101; // as the guide leaves it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeViewPager pager = main.findViewById(R.id.fragment_home_profile_pager);
        // With 101 the pager opens on the feed page, and the feed's pull-to-refresh list exists.
        assertEquals(HomeFragment.FEED_FRAGMENT_ID, pager.getCurrentItem());
        assertEquals("Feed", main.getActionBar().getTitle());
        assertNotNull(main.findViewById(R.id.pull_refresh_list));

        main.findViewById(R.id.disconvery_tab).performClick();
        assertEquals(HomeFragment.DISCOVERY_FRAGMENT_ID, pager.getCurrentItem());
        assertEquals("Discovery", main.getActionBar().getTitle());
        // The Discovery tab leaves a sticky TriggerDiscovery, so the page loads even if it
        // subscribes later. The grid then shows the single Discovery record created above.
        assertNotNull(EventBus.getDefault().getStickyEvent(TriggerDiscovery.class));
        AccountServer.await(() -> main.findViewById(R.id.grid_view) != null
                && ((GridView) main.findViewById(R.id.grid_view)).getCount() == 1);

        main.findViewById(R.id.profile_container).performClick();
        assertEquals(HomeFragment.PROFILE_FRAGMENT_ID, pager.getCurrentItem());
        assertEquals("Profile", main.getActionBar().getTitle());
    }

    @Test
    public void aSecondBrewprintSavedInARowLandsOnTheProfileTabAgain() throws Exception {
        Social.logIn(Social.account("Me"));
        MainActivity.mCurrentFragment = 105; // a brewprint saved
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The add tab retitles the screen "Coffee note", moving away from the profile page before
        // the restart.
        main.get().findViewById(R.id.home_tab_add).performClick();
        assertEquals("Coffee note", main.get().getActionBar().getTitle());

        // The activity is stopped and restarted without being recreated, and the code is set again
        // in between. The profile page must come back, so the code is acted on at restart and not
        // only at creation.
        main.pause().stop();
        MainActivity.mCurrentFragment = 105; // the next one saved, as BrewingToolPourOverShareActivity.backToRecipe leaves it
        main.restart().start().resume();
        ShadowLooper.idleMainLooper();
        HomeViewPager pager = main.get().findViewById(R.id.fragment_home_profile_pager);
        assertEquals(HomeFragment.PROFILE_FRAGMENT_ID, pager.getCurrentItem());
        assertEquals("Profile", main.get().getActionBar().getTitle());
    }

    @Test
    public void aRecreatedHomeKeepsTheTabAndPageItWasOpenedOn() throws Exception {
        Social.logIn(Social.account("Me"));
        MainActivity.mCurrentFragment = 106; // a bean stash saved
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() rebuilds the activity. After idling, the outer pager must still be on the
        // profile page and the profile's inner pager on the bean-stash page, as code 106 selects.
        main.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(HomeFragment.PROFILE_FRAGMENT_ID,
                ((HomeViewPager) main.get().findViewById(R.id.fragment_home_profile_pager)).getCurrentItem());
        assertEquals("Profile", main.get().getActionBar().getTitle());
        assertEquals(ProfileFragment.BEANSTASH_PAGE, ((ViewPager) main.get().findViewById(R.id.pager)).getCurrentItem());
    }
}
