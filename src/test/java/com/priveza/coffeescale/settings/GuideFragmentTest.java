/*
 * Checks GuideActivity's ViewPager of guide pages. Skip jumps to page 7, whose buttons start
 * sign-up, log-in and the privacy page; a second skip there starts the main screen and clears the
 * first-run flag. A second test recreates the activity and checks that every page fragment still
 * has its picture.
 */
package com.priveza.coffeescale.settings;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.object.SettingPreference;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {

    @Test
    public void lastPageOpensSignUpLogInPrivacyAndSkipsToTheMainScreen() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.about_pager);
        // findViewById on the pager finds the skip button of a page it holds; pressing it moves
        // the pager to item 7.
        pager.findViewById(R.id.fragment_about_guide_btn_skip).performClick();
        // Idled so that any posted paging work runs before the current item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, pager.getCurrentItem());

        // The page's view is reached through the adapter's fragment for position 7.
        View page = ((GuideAdapter) pager.getAdapter()).getItem(7).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.login_container).getVisibility());
        // Exactly one view under the sign-up button's parent must show text containing "Sign up";
        // findViewsWithText matches without regard to case.
        ArrayList<View> word = new ArrayList<>(); // the word shown on the sign-up square
        ((View) page.findViewById(R.id.btn_login_email).getParent()).findViewsWithText(word, "Sign up", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, word.size());
        // The same shadow is reused; each getNextStartedActivity call takes the next started
        // intent, so clicks and checks must stay in step.
        ShadowActivity shadow = shadowOf(activity);
        page.findViewById(R.id.btn_login_email).performClick();
        assertEquals(SignUpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.guide_start).performClick();
        assertEquals(LogInActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.fragment_about_guide_privacy).performClick();
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("privacy", web.getStringExtra("type"));

        // On this page skip starts the main screen instead of paging, and it records that the
        // first run is over.
        page.findViewById(R.id.fragment_about_guide_btn_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SettingPreference(activity).getFirstTime());
    }

    @Test
    public void aRecreatedGuideStillShowsItsPictures() {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        // recreate destroys and rebuilds the activity, so the restored fragments must set their
        // pictures again.
        guide.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Every fragment the manager holds after recreation is checked, not only the visible one.
        for (Fragment page : guide.get().getSupportFragmentManager().getFragments()) {
            assertNotNull(((ImageView) page.getView().findViewById(R.id.fragment_about_guide_page)).getDrawable());
        }
    }
}
