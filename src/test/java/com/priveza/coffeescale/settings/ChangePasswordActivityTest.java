/*
 * Checks ChangePasswordActivity against the account server: a wrong current password is refused,
 * and the right one changes the password and closes the screen. The account is registered through
 * AccountServer, and its token is stored in AccountPreference before the activity is built so that
 * the screen acts for that account. The new password is then proven by logging in directly with
 * it.
 */
package com.priveza.coffeescale.settings;

import android.widget.EditText;

import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.AccountPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void startServer() throws Exception {
        // The returned value is ignored; only the call before each test matters here.
        AccountServer.url();
    }

    @Test
    public void refusesAWrongCurrentPasswordThenChangesIt() throws Exception {
        String email = AccountServer.newEmail();
        JSONObject user = AccountServer.post("login/email_register", "email", email, "password", "first", "name", "Di");
        // The token is stored before the activity is built, so the change request is made for this
        // account.
        new AccountPreference(RuntimeEnvironment.getApplication()).setToken(user.getString("usrtoken"));
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        change(activity, "not-it", "second");
        // The server's answer arrives after the click returns, so the test waits for the failure
        // toast before trying again.
        AccountServer.await(() -> activity.getString(R.string._ChangedPwFailed).equals(ShadowToast.getTextOfLatestToast()));
        change(activity, "first", "second");
        AccountServer.await(() -> activity.getString(R.string._PwChangedSuccessfully).equals(ShadowToast.getTextOfLatestToast()));
        // The screen finishes only after the success toast.
        assertTrue(activity.isFinishing());
        // Logging in with the new password returns the same userid, which shows that this
        // account's password changed and that no new account was made.
        assertEquals(user.getString("userid"),
                AccountServer.post("login/email_checkin", "email", email, "password", "second").getString("userid"));
    }

    /**
     * All three fields are filled, with the new password entered twice, so only the current
     * password differs between the two tries.
     */
    private void change(ChangePasswordActivity activity, String current, String next) {
        ((EditText) activity.findViewById(R.id.activity_change_passwrod_edit_current_pw)).setText(current);
        ((EditText) activity.findViewById(R.id.activity_change_password_edit_new_pw)).setText(next);
        ((EditText) activity.findViewById(R.id.activity_change_password_edit_confirm_pw)).setText(next);
        activity.findViewById(R.id.activity_change_password_btn_send_pw).performClick();
    }
}
