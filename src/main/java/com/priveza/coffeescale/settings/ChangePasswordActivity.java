/*
 * Lets a signed-in user change the password. The send button first checks the three fields
 * locally, then, if the network is up, passes the account token and both passwords to
 * ChangePasswordAsyncTask. Its callback shows the outcome and closes the screen on success. All
 * feedback to the user is given through toasts.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.ChangePasswordAsyncTask;
import com.priveza.coffeescale.asynctask.OnChangePasswordCompleted;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;

import java.util.HashMap;

public class ChangePasswordActivity extends Activity {
	private EditText editCurrPw, editNewPw, editConfirmPw;
	private Button btnSend;
	/**
	 * Created in initViews and read only when a request is built, for its "token" value.
	 */
	private AccountPreference account;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		setupActionBar();
		
		initViews();
	}

	private void setupActionBar() {
		getActionBar().setTitle(
				getResources().getString(R.string.string_setting_change_pw));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.iconempty);
	}

	private void initViews() {
		account = new AccountPreference(ChangePasswordActivity.this);
		
		editCurrPw = (EditText)findViewById(R.id.activity_change_passwrod_edit_current_pw);
		editNewPw = (EditText)findViewById(R.id.activity_change_password_edit_new_pw);
		editConfirmPw = (EditText)findViewById(R.id.activity_change_password_edit_confirm_pw);
		
		btnSend = (Button)findViewById(R.id.activity_change_password_btn_send_pw);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String currPw = editCurrPw.getText().toString();
				String newPw = editNewPw.getText().toString();
				
				// Checks run in order and stop at the first problem: empty current password, empty
				// new password, then new and confirm differing. With a new password "abc" and an
				// empty confirm field, the third check fails and shows _CheckNewPw.
				if(currPw.equals("")){
					ApplicationUtils.toaster(getApplicationContext(), R.string._CurrentPwNull);
					
				}else if(newPw.equals("")){
					ApplicationUtils.toaster(getApplicationContext(), R.string._NewPwNull);
					
				}else if(!editNewPw.getText().toString().equals(editConfirmPw.getText().toString())){
					ApplicationUtils.toaster(getApplicationContext(), R.string._CheckNewPw);
					
				}else{
					HashMap<String, String> pw = new HashMap<String, String>();
					
					// Without a network connection nothing is sent; only the no-network toast is
					// shown.
					if(ApplicationUtils.isConnectNetwork(getApplicationContext())){
						// The task receives these three values in its map under the keys
						// "usrtoken", "old_password" and "new_password".
						pw.put("usrtoken", account.get("token"));
						pw.put("old_password", editCurrPw.getText().toString());
						pw.put("new_password", editNewPw.getText().toString());
						new ChangePasswordAsyncTask(new OnChangePasswordCompleted() {
							
							@Override
							public void onTaskCompeleted(HashMap<String, String> dataMap) {
								// A missing "err_msg" means success, so the screen closes. A
								// message containing "password is incorrect" gets the localized
								// failure text, and any other message is shown as the server sent
								// it.
								if(dataMap.get("err_msg") == null){
									ApplicationUtils.toaster(getApplicationContext(), R.string._PwChangedSuccessfully);
									finish();
								}else if(dataMap.get("err_msg").contains("password is incorrect")){
									ApplicationUtils.toaster(getApplicationContext(), R.string._ChangedPwFailed);
								}else{
									ApplicationUtils.toaster(getApplicationContext(), dataMap.get("err_msg"));
								}
							}
						}, pw)
						.execute();
					}else{
						ApplicationUtils.toaster(getApplicationContext(), R.string.no_network);
					}
				}
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up acts as back; every item returns true.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}

		return true;
	}
}
