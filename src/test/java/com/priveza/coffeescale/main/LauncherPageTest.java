/*
 * Checks which screen LauncherPage hands over to: GuideActivity on a first run, and MainActivity
 * once SettingPreference records that the first run is over. nextScreen builds a new LauncherPage
 * on each call and polls until it has started an activity.
 */
package com.priveza.coffeescale.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.settings.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherPageTest {

    /** Runs the splash until it has started the next screen, and tells which. */
    private String nextScreen() throws InterruptedException {
        ActivityController<LauncherPage> controller = Robolectric.buildActivity(LauncherPage.class).setup();
        LauncherPage page = controller.get();
        Intent next = null;
        // Polls up to 100 times at 50 ms, about five seconds, because the next screen is not
        // started during setup; null is returned if nothing starts in that time.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(page).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheGuideAndLaterRunsTheMainScreen() throws Exception {
        assertEquals(GuideActivity.class.getName(), nextScreen());

        // Both launches share the application's preferences within this test, so setting this flag
        // affects only the second launch.
        new SettingPreference(RuntimeEnvironment.getApplication()).setIsNotFirstTime();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
