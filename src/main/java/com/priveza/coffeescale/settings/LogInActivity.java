/*
 * Runs the sign-in screen, offering email and password, Facebook and Twitter logins, plus a
 * password-reset dialog. The email and Twitter paths each build a parameter map and hand it to
 * LogInAsyncTask. On a result without err_msg they copy the returned fields into
 * AccountPreference, post SyncDownBrewprintEvent, set up Crashlytics, start MainActivity and
 * finish this activity. Facebook login is handed to FacebookUtils, which reports back through the
 * two listener methods; its activity result reaches the SDK through callbackManager in
 * onActivityResult. A single ProgressDialog, shared by every path, is shown when a login starts
 * and dismissed on success or failure.
 */
package com.priveza.coffeescale.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.priveza.acaiacoffee.datasync.SyncDownBrewprintEvent;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.ForgotPasswordAsyncTask;
import com.priveza.coffeescale.asynctask.LogInAsyncTask;
import com.priveza.coffeescale.asynctask.onForgotPasswordCompleted;
import com.priveza.coffeescale.asynctask.onLogInCompleted;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ProfilePreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.EncodeUtils;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.coffeescale.utils.SocialNetworkUtils;
import com.priveza.util.FlavorUtil;
import com.priveza.utils.CrashlyticsUtil;
import com.priveza.utils.FacebookUtils;
import com.facebook.CallbackManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.leolink.android.twitter4a.Twitter4A;
import de.greenrobot.event.EventBus;

/**
 * Implements the Facebook listener so FacebookUtils can hand control back here once its login
 * finishes.
 */
public class LogInActivity extends FragmentActivity implements FacebookUtils.LoginWithFacebookListener {

    private final String TAG = LogInActivity.class.getSimpleName();
    /**
     * Shown only when the login task returns a null result; a non-null result carrying err_msg
     * shows the server's text instead.
     */
    private final String LOGIN_ERR_MSG = "Login failed! Please try again!";

    private ImageView btnFBLogin, btnTwitterLogin;
    private Twitter4A mTwitter4a;
    private Button btnEmailLogin;
    private TextView tvForgotPw;
    private EditText editUserName, editPassword;

    /**
     * Created in initViews; profileSetting keeps the Twitter id and token, accountSetting keeps
     * the account fields returned by the login request.
     */
    public ProfilePreference profileSetting;
    public AccountPreference accountSetting;

    // Facebook
    private CallbackManager callbackManager;

    // Progress Dialog
    private ProgressDialog progress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: callbackManager and mTwitter4a are created before initViews wires the
        // buttons that use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        callbackManager = CallbackManager.Factory.create();

        setUpTwitter();
        getActionBar().hide();

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string._LoggingIn));

        initViews();
    }

    public void initViews() {

        // Both preference objects exist before any button is wired, so every login callback can
        // write to them.
        profileSetting = new ProfilePreference(this);
        accountSetting = new AccountPreference(this);

        btnFBLogin = (ImageView) findViewById(R.id.activity_login_fb_login);
        btnFBLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Network is checked first, then whether the Facebook app is installed; the
                // spinner opens and login starts only when both pass, otherwise a toast is shown.
                if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {

                    if (SocialNetworkUtils.isFacebookInstalled(getApplicationContext())) {

                        openDialog();

                        // The activity serves as both host and listener; the spinner stays up
                        // until onFacebookLoginSuccess or onFacebookLoginFailed closes it.
                        FacebookUtils.login(LogInActivity.this, callbackManager, LogInActivity.this);

                    } else {
                        ApplicationUtils.toaster(getApplicationContext(), getResString(R.string.facebook_not_install));
                    }

                } else {
                    ApplicationUtils.toaster(getApplicationContext(), getResString(R.string.no_network));
                }

            }
        });


        btnTwitterLogin = (ImageView) findViewById(R.id.activity_login_twitter_login);
        btnTwitterLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {
                    // Twitter's own flow runs from here, and its outcome arrives in loginCallback,
                    // defined in setUpTwitter.
                    mTwitter4a.login();
                } else {
                    ApplicationUtils.toaster(getApplicationContext(), getResString(R.string.no_network));
                }
            }
        });

        btnEmailLogin = (Button) findViewById(R.id.activity_login_login);
        editUserName = (EditText) findViewById(R.id.activity_login_edit_username);
        editPassword = (EditText) findViewById(R.id.activity_login_edit_password);
        btnEmailLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rejects an empty field or a username that InputUtils does not accept as an
                // email; for example "bob" with any password gives the _EmailAndPw toast and sends
                // no request.
                if (editUserName.getText().toString().equals("") || editPassword.getText().toString().equals("") || !InputUtils.isValidEmail(editUserName.getText().toString())) {
                    ApplicationUtils.toaster(getApplicationContext(), getResString(R.string._EmailAndPw));
                } else {

                    // The spinner opens before the network check, so the no-network branch below
                    // must close it again.
                    openDialog();

                    // Type "email" marks the request kind; the twitter path sends type "twitter"
                    // with a different set of keys.
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("type", "email");
                    params.put("email", editUserName.getText().toString());
                    params.put("password", editPassword.getText().toString());

                    if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {

                        new LogInAsyncTask(new onLogInCompleted() {

                            @Override
                            public void onTaskCompleted(HashMap<String, String> result) {

                                // Success means a non-null result with no err_msg key; the fields
                                // below are read by key from that map.
                                if (result != null && result.get("err_msg") == null) {

                                    accountSetting.setLoginType("email");
                                    // For email login the stored id is the returned email, while
                                    // the Twitter path fills the same slot with twitter_id.
                                    accountSetting.setId(result.get("email"));
                                    accountSetting.setUserId(result.get("userid"));
                                    accountSetting.setPhoto(result.get("photo"));
                                    accountSetting.setIcon(result.get("icon"));
                                    accountSetting.setToken(result.get("usrtoken"));
                                    accountSetting.setName(result.get("name"));
                                    // the account's records come down, then what waited for a login goes up
                                    EventBus.getDefault().post(new SyncDownBrewprintEvent());
                                    CrashlyticsUtil.setCrashlytics(LogInActivity.this);

                                    // MainActivity starts before closeDialog and finish, so the
                                    // login screen leaves the back stack once the main screen is
                                    // opening.
                                    Intent mMainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(mMainIntent);
                                    closeDialog();
                                    LogInActivity.this.finish();

                                } else {

                                    closeDialog();
                                    // A null result falls back to LOGIN_ERR_MSG; otherwise the
                                    // server's err_msg is shown as it is.
                                    String err = result != null ? result.get("err_msg") : LOGIN_ERR_MSG;
                                    ApplicationUtils.toaster(getApplicationContext(), err);

                                }

                            }

                        }, params).execute();


                    } else {
                        closeDialog();
                        ApplicationUtils.toaster(getApplicationContext(), getResString(R.string.no_network));
                    }
                }
            }
        });

        tvForgotPw = (TextView) findViewById(R.id.activity_login_forgot_pw);
        tvForgotPw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {
                    LogInActivity.this.resetPasswordDialog();
                } else {
                    ApplicationUtils.toaster(getApplicationContext(), getResString(R.string.no_network));
                }

            }
        });


        // In the CN flavor the social buttons and the "or" label use INVISIBLE, not GONE, so the
        // layout keeps their space; their click listeners stay attached.
        if (FlavorUtil.isCN()) {
            btnFBLogin.setVisibility(View.INVISIBLE);
            btnTwitterLogin.setVisibility(View.INVISIBLE);
            findViewById(R.id.activity_login_tv_or).setVisibility(View.INVISIBLE);
        }

    }

    public void setUpTwitter() {

        // Anonymous subclass: Twitter4A calls loginCallback after the user authorises, and
        // getUserID, getUsername and getToken inside it read that session.
        mTwitter4a = new Twitter4A(this, Constants.TWITTER_KEY, Constants.TWITTER_SECRECT) {

            @Override
            protected void loginCallback() {

                openDialog();

                String twitterUserId = String.valueOf(getUserID());
                String twitterUserName = getUsername();
                long currentDate = System.currentTimeMillis();
                // The pattern yields 14 digits (two day, two month, four year, then hour, minute,
                // second), formatted in the device's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmmss");
                Date currentTimestamp = new Date(currentDate);
                String time = formatter.format(currentTimestamp).toString();
                String userToken = getToken();
                String token = userToken + time;
                // The secret is the MD5 of the Twitter token with the timestamp appended; both the
                // timestamp and this hash go into the request.
                String secret = EncodeUtils.md5(token);

                // Id and token are saved to profile preferences before the request runs, so they
                // stay stored even if the server login then fails.
                profileSetting.set("twitter_id", twitterUserId);
                profileSetting.set("twitter_token", userToken);

                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "twitter");
                params.put("id", twitterUserId);
                params.put("token", userToken);
                params.put("name", twitterUserName);
                params.put("timestamp", time);
                params.put("secret", secret);


                new LogInAsyncTask(new onLogInCompleted() {

                    @Override
                    public void onTaskCompleted(HashMap<String, String> result) {

                        if (result != null && result.get("err_msg") == null) {

                            accountSetting.setLoginType("twitter");
                            accountSetting.setId(result.get("twitter_id"));
                            accountSetting.setUserId(result.get("userid"));
                            accountSetting.setPhoto(result.get("photo"));
                            accountSetting.setIcon(result.get("icon"));
                            accountSetting.setToken(result.get("usrtoken"));
                            accountSetting.setName(result.get("name"));
                            // the account's records come down, then what waited for a login goes up
                            EventBus.getDefault().post(new SyncDownBrewprintEvent());
                            CrashlyticsUtil.setCrashlytics(LogInActivity.this);

                            Intent mMainIntent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(mMainIntent);
                            closeDialog();
                            LogInActivity.this.finish();

                        } else {

                            closeDialog();
                            String err = result != null ? result.get("err_msg") : LOGIN_ERR_MSG;
                            ApplicationUtils.toaster(getApplicationContext(), err);
                        }

                    }

                }, params).execute();

            }

            @Override
            protected void logoutCallback() {
                // Only shows a toast; no stored account data is changed here.
                ApplicationUtils.toaster(LogInActivity.this.getApplicationContext(), "Log out.");
            }
        };

    }


    // Needed for FB
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to the Facebook callback manager first, which passes it to
        // the callbacks registered with it during FacebookUtils.login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void resetPasswordDialog() {
        // Builds a one-off Dialog from alert_input each time it is called; nothing holds it after
        // it closes.
        final Dialog resetPwDialog = new Dialog(this);
        resetPwDialog.setTitle(getResources().getString(R.string.title_pw_recovery));
        resetPwDialog.setContentView(R.layout.alert_input);

        TextView title = (TextView) resetPwDialog.findViewById(R.id.alert_input_message);
        final EditText editEmail = (EditText) resetPwDialog.findViewById(R.id.alert_input_edittext);
        Button btnSend = (Button) resetPwDialog.findViewById(R.id.alert_input_send_email);

        title.setText(getResources().getString(R.string.msg_fill_email));

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a contained "@" is checked here, looser than the InputUtils test used by
                // email login.
                if (editEmail.getText().toString().contains("@")) {

                    new ForgotPasswordAsyncTask(new onForgotPasswordCompleted() {

                        @Override
                        public void onTaskCompeleted(HashMap<String, String> result) {

                            // The reply is toasted after the dialog is gone: a success message,
                            // _EmailNotFound when the error text contains "not found", or the
                            // server's text as is.
                            if (result.get("err_msg") == null) {
                                ApplicationUtils.toaster(getApplicationContext(), getResString(R.string._SentPasswordSuccessfully));
                            } else {

                                String err_msg = result.get("err_msg");

                                if (err_msg.contains("not found")) {
                                    ApplicationUtils.toaster(getApplicationContext(), getResString(R.string._EmailNotFound));
                                } else {
                                    ApplicationUtils.toaster(getApplicationContext(), result.get("err_msg"));
                                }
                            }

                        }

                    }).execute(editEmail.getText().toString());

                } else {
                    ApplicationUtils.toaster(getApplicationContext(), getResString(R.string._EmailIsInvalid));
                }

                // Dismissed on every click, valid address or not, so the user never waits in the
                // dialog for the reply.
                resetPwDialog.dismiss();

            }
        });
        resetPwDialog.show();
    }

    /**
     * Shorthand used by every toast in this class that takes its text from string resources.
     */
    private String getResString(int r) {
        return getResources().getString(r);
    }

    private void closeDialog() {
        // The null check covers calls before onCreate has built the dialog; dismiss on a dialog
        // that is not showing does nothing.
        if (progress != null) {
            progress.dismiss();
        }
    }

    private void openDialog() {
        // Shares the same null guard, so any login path can call this before or after setup
        // without a crash.
        if (progress != null) {
            progress.show();
        }
    }


    @Override
    public void onFacebookLoginSuccess() {

        // Only closes the spinner and moves on; unlike the email and Twitter paths, this class
        // writes no account fields for Facebook.
        closeDialog();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        LogInActivity.this.finish();

    }

    @Override
    public void onFacebookLoginFailed(String errorMessage) {

        closeDialog();
        // Uses the activity context directly rather than ApplicationUtils.toaster, showing
        // whatever message FacebookUtils passed in.
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();

    }


}
