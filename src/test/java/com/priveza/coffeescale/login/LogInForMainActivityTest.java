/*
 * Checks the forgotten-password dialog of LogInForMainActivity against the account server reached
 * through AccountServer. The test registers an account directly, then drives the dialog through
 * askForPassword and waits for the toast the activity shows once the server answers. After each
 * request it logs in directly with the old password to see whether that password still works.
 */
package com.priveza.coffeescale.login;

import android.app.Dialog;
import android.widget.EditText;

import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LogInForMainActivityTest {

    @Before
    public void startServer() throws Exception {
        // The returned value is ignored; only the call before each test matters here.
        AccountServer.url();
    }

    @Test
    public void forgottenPasswordIsReplacedForAKnownEmailAndRefusedForAnUnknownOne() throws Exception {
        String email = AccountServer.newEmail();
        AccountServer.post("login/email_register", "email", email, "password", "old-pw", "name", "Cy");
        LogInForMainActivity activity = Robolectric.buildActivity(LogInForMainActivity.class).setup().get();

        // A freshly made address that was never registered must be refused, and the registered
        // account's old password must still log in afterwards.
        askForPassword(activity, AccountServer.newEmail());
        AccountServer.await(() -> activity.getString(R.string._EmailNotFound).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Cy", AccountServer.post("login/email_checkin", "email", email, "password", "old-pw").getString("name"));

        // For the registered address the password is replaced, so logging in with the old one is
        // then refused with the server's error message.
        askForPassword(activity, email);
        AccountServer.await(() -> activity.getString(R.string._SentPasswordSuccessfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("password is incorrect",
                AccountServer.post("login/email_checkin", "email", email, "password", "old-pw").getString("err_msg"));
    }

    private void askForPassword(LogInForMainActivity activity, String email) {
        // The dialog is read right after the click, so this helper relies on the click opening it
        // as the latest dialog at once.
        activity.findViewById(R.id.activity_login_forgot_pw).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_input_edittext)).setText(email);
        dialog.findViewById(R.id.alert_input_send_email).performClick();
    }
}
