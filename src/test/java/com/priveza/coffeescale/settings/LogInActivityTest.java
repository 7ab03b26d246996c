/*
 * Checks LogInActivity against the account server. A wrong password shows the server's message,
 * and an empty address is refused with no account stored. A correct login stores the account's id,
 * token, name and address in AccountPreference and starts MainActivity.
 */
package com.priveza.coffeescale.settings;

import android.content.Intent;
import android.widget.EditText;

import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.object.AccountPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    @Before
    public void startServer() throws Exception {
        // The returned value is ignored; only the call before each test matters here.
        AccountServer.url();
    }

    @Test
    public void refusesWrongPasswordAndEmptyEmailThenLogsInAndKeepsTheAccount() throws Exception {
        String email = AccountServer.newEmail();
        JSONObject registered = AccountServer.post("login/email_register", "email", email, "password", "secret1", "name", "Ann");
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // Reads the same preferences the activity writes, so its changes are seen without
        // rebuilding anything.
        AccountPreference account = new AccountPreference(activity);

        logIn(activity, email, "wrong");
        // This toast text is the server's err_msg, the same text the other tests read from
        // login/email_checkin.
        AccountServer.await(() -> "password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        logIn(activity, "", "secret1");
        // The empty-address toast is checked right away, without waiting, and no user id has been
        // stored.
        assertEquals(activity.getString(R.string._EmailAndPw), ShadowToast.getTextOfLatestToast());
        assertEquals("", account.getUserId());

        logIn(activity, email, "secret1");
        // Success is detected by the user id becoming non-empty; the empty string is the value
        // before any login, as asserted above.
        AccountServer.await(() -> !account.getUserId().equals(""));
        assertEquals(registered.getString("userid"), account.getUserId());
        assertEquals(registered.getString("usrtoken"), account.getToken());
        assertEquals("Ann", account.getName());
        assertEquals(email, account.getId());
        // The first started activity not yet taken must be MainActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private void logIn(LogInActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.activity_login_edit_username)).setText(email);
        ((EditText) activity.findViewById(R.id.activity_login_edit_password)).setText(password);
        activity.findViewById(R.id.activity_login_login).performClick();
    }
}
