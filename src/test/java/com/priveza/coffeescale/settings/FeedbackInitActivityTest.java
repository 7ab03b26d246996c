/*
 * Checks FeedbackInitActivity's Send button in two cases. When an e-mail app can take the
 * ACTION_SENDTO intent, the typed text is handed to it and the screen finishes. When no activity
 * resolves the intent, the screen stays open.
 */
package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.priveza.coffeescale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackInitActivityTest {

    /** The written feedback goes to an e-mail app, addressed to the feedback address. */
    @Test
    public void sendHandsTheFeedbackToAnEmailApp() {
        FeedbackInitActivity activity = Robolectric.buildActivity(FeedbackInitActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_text)).setText("The timer beeps too late");
        activity.findViewById(R.id.feedback_send).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        // ACTION_SENDTO with a mailto data URI is what limits the choice to e-mail apps.
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:feedback@localhost", sent.getDataString());
        // The typed text travels as EXTRA_TEXT.
        assertEquals("The timer beeps too late", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    /** Without an e-mail app, Send keeps the screen open instead of crashing. */
    @Test
    public void sendWithoutAnEmailAppKeepsTheScreen() {
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves an intent, as on a device with no e-mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FeedbackInitActivity activity = Robolectric.buildActivity(FeedbackInitActivity.class).setup().get();
        // No text is typed here; the test only checks that a failed start leaves the screen open.
        activity.findViewById(R.id.feedback_send).performClick();
        assertFalse(activity.isFinishing());
    }
}
