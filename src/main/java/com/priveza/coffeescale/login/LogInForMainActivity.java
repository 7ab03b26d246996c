/*
 * Login screen that signs a user in by email and password, by Twitter or by Facebook, and offers a
 * password reset by email. The email and Twitter flows each build a map of request fields, run
 * LogInAsyncTask and handle its result the same way. A null result or an err_msg entry shows a
 * toast. Otherwise the returned account fields go into AccountPreference, sync and layout events
 * are posted, and the activity finishes. Facebook runs through FacebookUtils and reports back
 * through the listener methods at the end. One ProgressDialog is shared by every flow, so each
 * path that opens it must also close it.
 */
package com.priveza.coffeescale.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.priveza.coffeescale.events.ChangeLayoutEvent;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ProfilePreference;
import com.priveza.coffeescale.settings.LogInActivity;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.EncodeUtils;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.coffeescale.utils.SocialNetworkUtils;
import com.priveza.util.FlavorUtil;
import com.priveza.utils.CrashlyticsUtil;
import com.priveza.utils.FacebookUtils;
import com.facebook.CallbackManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.leolink.android.twitter4a.Twitter4A;

public class LogInForMainActivity extends FragmentActivity implements FacebookUtils.LoginWithFacebookListener {
    private final String TAG = LogInActivity.class.getSimpleName();
    private EditText editUserName;
    private EditText editPassword;

    private Button btnEmailLogin;
    private ImageView btnFBLogin;
    private ImageView btnTwitterLogin;
    private TextView tvForgotPw;

    /**
     * profileSetting keeps the Twitter id and tokens, and accountSetting receives the account
     * fields the server returns. Both are created in initViews, before any button can start a
     * login.
     */
    public ProfilePreference profileSetting;
    public AccountPreference accountSetting;
    private Twitter4A mTwitter4a;

    /**
     * One dialog reused by all flows. openDialog and openForgotPwDialog only change its message
     * before showing it, and closeDialog dismisses it whichever one opened it.
     */
    private ProgressDialog progress;

    /**
     * Created in onCreate and handed every activity result, which is how the Facebook login
     * started from the button learns its outcome.
     */
    private CallbackManager callbackManager;

    /**
     * Order matters here. callbackManager and the Twitter client must exist before initViews wires
     * up the buttons that use them. progress must exist before any openDialog call, which
     * otherwise does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        callbackManager = CallbackManager.Factory.create();
        setUpTwitter();
        getActionBar().hide();

        progress = new ProgressDialog(this);

        initViews();
    }

    /**
     * Wires up the login and reset controls. Every network action first checks
     * ApplicationUtils.isConnectNetwork and shows the no_network toast when offline.
     */
    public void initViews() {
        profileSetting = new ProfilePreference(this);
        accountSetting = new AccountPreference(this);

        btnFBLogin = (ImageView) findViewById(R.id.activity_login_fb_login);
        btnFBLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Facebook needs both a connection and the installed app. The progress dialog
                // opens before the login starts and is closed by onFacebookLoginSuccess or
                // onFacebookLoginFailed.
                if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {
                    boolean if_fb_app_installed = SocialNetworkUtils.isFacebookInstalled(getApplicationContext());
                    if (if_fb_app_installed) {
                        openDialog();
                        FacebookUtils.login(LogInForMainActivity.this, callbackManager, LogInForMainActivity.this);
                    } else {
                        ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.facebook_not_install));
                    }

                } else {
                    ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
                }
            }
        });

        btnTwitterLogin = (ImageView) findViewById(R.id.activity_login_twitter_login);
        btnTwitterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {
                    // The rest of this flow lives in loginCallback, defined in setUpTwitter.
                    mTwitter4a.login();
                } else {
                    ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
                }

            }
        });

        btnEmailLogin = (Button) findViewById(R.id.activity_login_login);

        // The username field holds an email address, and it is trimmed wherever it is read.
        editUserName = (EditText) findViewById(R.id.activity_login_edit_username);
        editPassword = (EditText) findViewById(R.id.activity_login_edit_password);

        btnEmailLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login runs only with a non-empty trimmed email, a non-empty password and an
                // address that passes InputUtils.isValidEmail. Only the email is trimmed, so
                // spaces in the password are sent as typed.
                if (!editUserName.getText().toString().trim().equals("") && !editPassword.getText().toString().equals("")
                        && InputUtils.isValidEmail(editUserName.getText().toString().trim())) {
                    // The dialog opens before the network check, so the offline branch below
                    // closes it.
                    openDialog();
                    // Request fields for LogInAsyncTask: type "email", the trimmed email and the
                    // raw password.
                    HashMap<String, String> data = new HashMap<>();
                    data.put("type", "email");
                    data.put("email", editUserName.getText().toString().trim());
                    data.put("password", editPassword.getText().toString());
                    if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {
                        new LogInAsyncTask(new onLogInCompleted() {
                            @Override
                            public void onTaskCompleted(HashMap<String, String> result) {
                                // There are three outcomes. A null result shows the generic
                                // _LoginWithError text, an err_msg entry is shown as given, and
                                // anything else is a successful login.
                                if (result != null) {
                                    if (result.get("err_msg") == null) {
                                        // All seven account fields are written before any event
                                        // below is posted, so they are already stored when the
                                        // events go out.
                                        accountSetting.setLoginType("email");
                                        accountSetting.setId(result.get("email"));// this is not twitter_id but email
                                        accountSetting.setUserId(result.get("userid"));
                                        accountSetting.setPhoto(result.get("photo"));
                                        accountSetting.setIcon(result.get("icon"));
                                        accountSetting.setToken(result.get("usrtoken"));
                                        accountSetting.setName(result.get("name"));
                                        // the account's records come down, then what waited for a login goes up
                                        EventBus.getDefault().post(new SyncDownBrewprintEvent());
                                        // set crashlytics
                                        CrashlyticsUtil.setCrashlytics(LogInForMainActivity.this);
                                        // The dialog is dismissed before finish so its window is
                                        // not left showing over a finishing activity.
                                        // ChangeLayoutEvent also goes out before finish.
                                        closeDialog();
                                        EventBus.getDefault().post(new ChangeLayoutEvent());
                                        finish();
                                    } else {
                                        closeDialog();
                                        ApplicationUtils.toaster(getApplicationContext(), result.get("err_msg"));
                                    }
                                } else {
                                    closeDialog();
                                    ApplicationUtils.toaster(getApplicationContext(), ApplicationUtils.getResStr(getApplicationContext(), R.string._LoginWithError));
                                }
                            }
                        }, data).execute();
                    } else {
                        closeDialog();
                        ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
                    }
                } else {
                    // Reached for an empty field or an address InputUtils rejects; nothing is
                    // sent.
                    ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string._EmailAndPw));
                }
            }
        });

        tvForgotPw = (TextView) findViewById(R.id.activity_login_forgot_pw);
        tvForgotPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset dialog opens only when online, and its send button does not check the
                // connection again.
                if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {
                    resetPasswordDialog();
                } else {
                    ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
                }
            }
        });


        // In the CN flavor, both social buttons and the activity_login_tv_or label are hidden with
        // INVISIBLE, which keeps their layout space, unlike GONE.
        if (FlavorUtil.isCN()) {
            btnFBLogin.setVisibility(View.INVISIBLE);
            btnTwitterLogin.setVisibility(View.INVISIBLE);
            findViewById(R.id.activity_login_tv_or).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the Twitter client with the key and secret from Constants. Nothing runs until the
     * button calls login().
     */
    public void setUpTwitter() {
        mTwitter4a = new Twitter4A(this, Constants.TWITTER_KEY, Constants.TWITTER_SECRECT) {
            @Override
            protected void loginCallback() {
                openDialog();
                // get info
                String twitterId = String.valueOf(getUserID());
                String username = getUsername();
                // The timestamp is day, month, four-digit year, 24-hour hour, minute and second
                // with no separators, fourteen digits in the device's default time zone. It is
                // hashed with the token and also sent in the clear, so the receiver gets both
                // inputs of the hash.
                String timestamp = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()).toString();
                String token = getToken();
                // secret is the MD5 of the token string followed directly by the timestamp string.
                String secretStr = EncodeUtils.md5(token + timestamp);

                // The Twitter id and both tokens are stored before the server call, so they stay
                // saved even when the server rejects the login.
                profileSetting.setTwitterId(twitterId);
                profileSetting.setTwitterToken(token);
                profileSetting.setTwitterSecrectToken(getTokenSecret());

                // Request fields for a Twitter login. Unlike the email flow, there is no network
                // check here, only on the button click.
                HashMap<String, String> data = new HashMap<>();
                data.put("type", "twitter");
                data.put("id", twitterId);
                data.put("token", token);
                data.put("name", username);
                data.put("timestamp", timestamp);
                data.put("secret", secretStr);
                new LogInAsyncTask(new onLogInCompleted() {
                    @Override
                    public void onTaskCompleted(HashMap<String, String> result) {
                        // Same three-way handling as the email login, except that the stored id is
                        // the twitter_id the server returns.
                        if (result != null) {
                            if (result.get("err_msg") == null) {
                                accountSetting.setLoginType("twitter");
                                accountSetting.setId(result.get("twitter_id"));
                                accountSetting.setUserId(result.get("userid"));
                                accountSetting.setPhoto(result.get("photo"));
                                accountSetting.setIcon(result.get("icon"));
                                accountSetting.setToken(result.get("usrtoken"));
                                accountSetting.setName(result.get("name"));
                                // the account's records come down, then what waited for a login goes up
                                EventBus.getDefault().post(new SyncDownBrewprintEvent());
                                // set crashlytics
                                CrashlyticsUtil.setCrashlytics(LogInForMainActivity.this);
                                closeDialog();
                                EventBus.getDefault().post(new ChangeLayoutEvent());
                                finish();
                            } else {
                                closeDialog();
                                ApplicationUtils.toaster(getApplicationContext(), result.get("err_msg"));
                            }
                        } else {
                            closeDialog();
                            ApplicationUtils.toaster(getApplicationContext(), ApplicationUtils.getResStr(getApplicationContext(), R.string._LoginWithError));
                        }
                    }
                }, data).execute();
            }

            @Override
            protected void logoutCallback() {
                // Logout only shows a fixed English toast; no stored account or Twitter field is
                // cleared here.
                ApplicationUtils.toaster(getApplicationContext(), "Log out.");
            }

        };
    }

    /**
     * The Facebook callbackManager sees every result first, before the superclass handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // Reset Password
    ///////////////////////////////////////////////////////////////////////////////////
    public void resetPasswordDialog() {
        // A new input dialog is built on each call, so nothing typed earlier carries over.
        final Dialog inputdialog = new Dialog(this);
        inputdialog.setTitle(getResString(R.string.title_pw_recovery));
        inputdialog.setContentView(R.layout.alert_input);

        TextView tvHint = (TextView) inputdialog.findViewById(R.id.alert_input_message);
        final EditText editEmail = (EditText) inputdialog.findViewById(R.id.alert_input_edittext);
        Button sendPw = (Button) inputdialog.findViewById(R.id.alert_input_send_email);

        tvHint.setText(getResString(R.string.msg_fill_email));

        sendPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a well-formed address (InputUtils.isValidEmail) is sent.
                if (InputUtils.isValidEmail(editEmail.getText().toString().trim())) {
                    // The shared progress dialog shows the _Waiting message while
                    // ForgotPasswordAsyncTask runs with the trimmed email.
                    openForgotPwDialog();
                    new ForgotPasswordAsyncTask(new onForgotPasswordCompleted() {
                        @Override
                        public void onTaskCompeleted(HashMap<String, String> result) {
                            // A null result shows a fixed retry message. An err_msg containing
                            // "not found" maps to the localized _EmailNotFound text, and any other
                            // error is shown as sent.
                            if (result != null) {
                                if (result.get("err_msg") == null) {
                                    ApplicationUtils.toaster(getApplicationContext(), getResString(R.string._SentPasswordSuccessfully));
                                } else {
                                    Log.i(TAG, "ForgotPasswordAsyncTask error message " + result.get("err_msg"));
                                    if (result.get("err_msg").contains("not found")) {
                                        ApplicationUtils.toaster(getApplicationContext(), getResString(R.string._EmailNotFound));
                                    } else {
                                        ApplicationUtils.toaster(getApplicationContext(), result.get("err_msg"));
                                    }
                                }
                            } else {
                                ApplicationUtils.toaster(getApplicationContext(), "Something is wrong, please try again.");
                            }
                            // Runs after every outcome of the task, so the progress dialog closes
                            // whatever the result.
                            closeDialog();
                        }
                    }).execute(editEmail.getText().toString().trim());
                } else {
                    ApplicationUtils.toaster(getApplicationContext(), getResString(R.string._EmailIsInvalid));
                }
                // The input dialog closes after every press, valid or not, so a mistyped address
                // means reopening it from the link.
                inputdialog.dismiss();
            }
        });
        inputdialog.show();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Util.
    ///////////////////////////////////////////////////////////////////////////////
    private String getResString(int id) {
        return getResources().getString(id);
    }

    /**
     * Dismisses the shared dialog whichever message it shows; the null check matches the two open
     * methods.
     */
    private void closeDialog() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Same dialog as openDialog but with the _Waiting text, read through
     * ApplicationUtils.getResStr rather than getResources.
     */
    private void openForgotPwDialog() {
        if (progress != null) {
            progress.setMessage(ApplicationUtils.getResStr(getApplicationContext(), R.string._Waiting));
            progress.show();
        }
    }

    private void openDialog() {
        if (progress != null) {
            progress.setMessage(getResources().getString(R.string._LoggingIn));
            progress.show();
        }
    }

    /**
     * Ends the Facebook flow like the other success paths: close the dialog, post
     * ChangeLayoutEvent, finish. This method itself writes no account fields and posts no
     * SyncDownBrewprintEvent.
     */
    @Override
    public void onFacebookLoginSuccess() {
        closeDialog();
        EventBus.getDefault().post(new ChangeLayoutEvent());
        finish();
    }

    @Override
    public void onFacebookLoginFailed(String msg) {
        closeDialog();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
