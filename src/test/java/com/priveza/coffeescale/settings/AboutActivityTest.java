/*
 * Checks two rows of AboutActivity's list: row 0 starts GuideActivity, and row 2 starts
 * WebViewActivity with type "terms". The page built from that same intent must show the terms
 * title and load the terms text into its WebView.
 */
package com.priveza.coffeescale.settings;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.priveza.coffeescale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void opensTheGuideAndShowsTheTerms() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listAbout);
        // Positions are list positions; row 1 is not exercised here.
        shadowOf(list).performItemClick(0);
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(2);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals("terms", terms.getStringExtra("type"));

        // The captured intent is reused to build the page, so the page gets exactly the extras
        // that AboutActivity sent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        assertEquals(activity.getString(R.string.string_terms), page.getActionBar().getTitle());
        WebView web = (WebView) page.findViewById(R.id.activity_webview);
        // The page loads its text with loadDataWithBaseURL rather than from a URL, so the test
        // checks the data last passed to the shadow.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Terms of use"));
    }
}
