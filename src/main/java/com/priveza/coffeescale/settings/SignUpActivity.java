/*
 * signUp checks the form in order: email and password present and the email valid, a name given,
 * the confirmation equal to the password, then a network available. It shows one message for the
 * first failed check. When all pass it shows a progress dialog and sends a register request
 * through LogInAsyncTask. A reply without err_msg is written into AccountPreference as an email
 * login, crash reporting is set, ChangeLayoutEvent is posted and MainActivity is brought to the
 * front before this screen closes; otherwise the server's message or a generic error is shown.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.LogInAsyncTask;
import com.priveza.coffeescale.asynctask.onLogInCompleted;
import com.priveza.coffeescale.events.ChangeLayoutEvent;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.utils.CrashlyticsUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Signs up a new account by email on the account server; on success the account is kept as the
 * signed-in one and the main screen opens.
 */
public class SignUpActivity extends Activity {
    private EditText editName, editEmail, editPassword, editConfirm;
    private ProgressDialog progress;
    private AccountPreference accountSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getActionBar().setTitle(getResources().getString(R.string.string_signup));

        accountSetting = new AccountPreference(this);
        // Created once and reused; it is shown before the request and dismissed first in the
        // callback, whatever the outcome.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string._Waiting));

        editName = (EditText) findViewById(R.id.activity_signup_edit_name);
        editEmail = (EditText) findViewById(R.id.activity_signup_edit_email);
        editPassword = (EditText) findViewById(R.id.activity_signup_edit_password);
        editConfirm = (EditText) findViewById(R.id.activity_signup_edit_confirm);
        Button btnSignUp = (Button) findViewById(R.id.activity_signup_btn_signup);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    private void signUp() {
        String email = editEmail.getText().toString().trim();
        // Not trimmed, unlike email and name, so spaces count both in the password and in the
        // comparison with the confirmation.
        String password = editPassword.getText().toString();
        if (email.equals("") || password.equals("") || !InputUtils.isValidEmail(email)) {
            ApplicationUtils.toaster(getApplicationContext(), R.string._EmailAndPw);
        } else if (editName.getText().toString().trim().equals("")) {
            ApplicationUtils.toaster(getApplicationContext(), R.string._NameNull);
        } else if (!password.equals(editConfirm.getText().toString())) {
            ApplicationUtils.toaster(getApplicationContext(), R.string._CheckNewPw);
        } else if (!ApplicationUtils.isConnectNetwork(getApplicationContext())) {
            ApplicationUtils.toaster(getApplicationContext(), R.string.no_network);
        } else {
            progress.show();
            HashMap<String, String> params = new HashMap<String, String>();
            // The same task serves login; this type value marks the request as a registration.
            params.put("type", "register");
            params.put("email", email);
            params.put("password", password);
            params.put("name", editName.getText().toString().trim());
            new LogInAsyncTask(new onLogInCompleted() {
                @Override
                public void onTaskCompleted(HashMap<String, String> result) {
                    progress.dismiss();
                    // Success is a non-null reply without err_msg; each kept field comes from the
                    // reply, so a key missing from it passes null to its setter.
                    if (result != null && result.get("err_msg") == null) {
                        accountSetting.setLoginType("email");
                        accountSetting.setId(result.get("email"));
                        accountSetting.setUserId(result.get("userid"));
                        accountSetting.setPhoto(result.get("photo"));
                        accountSetting.setIcon(result.get("icon"));
                        accountSetting.setToken(result.get("usrtoken"));
                        accountSetting.setName(result.get("name"));
                        CrashlyticsUtil.setCrashlytics(SignUpActivity.this);
                        EventBus.getDefault().post(new ChangeLayoutEvent());
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and
                        // removes the screens above it, instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        // A null reply means no answer came, so the generic login error is shown
                        // instead.
                        ApplicationUtils.toaster(getApplicationContext(),
                                result != null ? result.get("err_msg") : getResources().getString(R.string._LoginWithError));
                    }
                }
            }, params).execute();
        }
    }
}
