/*
 * Signs up through SignUpActivity's form against AccountServer. It then checks the stored account,
 * the jump to MainActivity, and that the server logs the same email in as the same user. A second
 * sign-up with that email must be refused with a toast.
 */
package com.priveza.coffeescale.settings;

import android.widget.EditText;

import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.object.AccountPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void startServer() throws Exception {
        AccountServer.url();
    }

    @Test
    public void signsUpAnAccountThatCanLogInAndRefusesTheSameEmailTwice() throws Exception {
        String email = AccountServer.newEmail();
        SignUpActivity activity = signUp(email, "Bea");
        AccountPreference account = new AccountPreference(activity);
        // Sign-up finishes asynchronously; the token stays empty until the answer is stored, so
        // await retries the check.
        AccountServer.await(() -> !account.getToken().equals(""));
        assertEquals("Bea", account.getName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(account.getUserId(),
                AccountServer.post("login/email_checkin", "email", email, "password", "pw-bea").getString("userid"));

        signUp(email, "Other");
        AccountServer.await(() -> "email is already registered".equals(ShadowToast.getTextOfLatestToast()));
    }

    private SignUpActivity signUp(String email, String name) {
        // The password and its confirmation match, so only the email decides whether the server
        // accepts the sign-up.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_signup_edit_name)).setText(name);
        ((EditText) activity.findViewById(R.id.activity_signup_edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.activity_signup_edit_password)).setText("pw-bea");
        ((EditText) activity.findViewById(R.id.activity_signup_edit_confirm)).setText("pw-bea");
        activity.findViewById(R.id.activity_signup_btn_signup).performClick();
        return activity;
    }
}
