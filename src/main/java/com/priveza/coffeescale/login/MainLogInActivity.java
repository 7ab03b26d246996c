/*
 * Login entry screen offering Facebook, Twitter and e-mail login, sign-up, a skip button, and
 * links to the privacy and terms pages. Facebook login is handed to FacebookUtils with a shared
 * CallbackManager, which must receive every activity result, and it reports back through the two
 * listener methods at the end. Twitter login runs through a Twitter4A instance whose login
 * callback sends the account to the server via LogInAsyncTask and stores the reply. Both
 * successful paths dismiss the shared progress dialog, post ChangeLayoutEvent and finish the
 * activity, while skip only finishes. The profile and account preference objects are created once
 * in onCreate and used by these callbacks.
 */
package com.priveza.coffeescale.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.priveza.acaiacoffee.datasync.SyncDownBrewprintEvent;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.LogInAsyncTask;
import com.priveza.coffeescale.asynctask.onLogInCompleted;
import com.priveza.coffeescale.events.ChangeLayoutEvent;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ProfilePreference;
import com.priveza.coffeescale.settings.SignUpActivity;
import com.priveza.coffeescale.settings.WebViewActivity;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.EncodeUtils;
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

public class MainLogInActivity extends FragmentActivity 
implements FacebookUtils.LoginWithFacebookListener {
	private static final String TAG = "MainLogInActivity";
	/**
	 * Created in onCreate and used both for the Facebook login call and for forwarding activity
	 * results, so it has to exist before either happens.
	 */
	private CallbackManager callbackManager;
	
	private RelativeLayout rl_hintwords;
	private RelativeLayout rl_hintwords4Japan;
	private Button btnLogIn;
	private TextView tvPrivacy;
	private TextView tvPrivacy4Japan;
	private TextView tvTerms;
	private TextView tvTerms4Japan;
	private ImageView btnLoginFB;
	private ImageView btnLoginTW;
	private ImageView btnSignUp;
	private Button btnSkip;
	/**
	 * One dialog shared by both social logins: it is shown just before each login starts and
	 * dismissed on the success paths and on Facebook failure.
	 */
	private ProgressDialog progress;

	private ProfilePreference profileSetting;
	private AccountPreference accountSetting;
	
	/**
	 * Built by setUpTwitter; the Twitter button calls login() on it, so it must be set before that
	 * button can be clicked.
	 */
	private Twitter4A mTwitter4a;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        callbackManager = CallbackManager.Factory.create();
        // Runs before initViews, so mTwitter4a is set before the views that use it are wired up.
        setUpTwitter();
        getActionBar().hide();
        profileSetting = new ProfilePreference(this);
        accountSetting = new AccountPreference(this);
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string._LoggingIn));
        initViews();
    }
    
    @Override
    public void onResume() {
    	try{
    		if(accountSetting.get("type") != "")
        		finish();
    	}catch(Exception e){
    		
    	}
    	super.onResume();
    }

    public void initViews(){
    	rl_hintwords = (RelativeLayout) findViewById(R.id.fragment_login_rl_hintwords);
		rl_hintwords4Japan = (RelativeLayout) findViewById(R.id.fragment_login_rl_hintwords_ja);
		
		// Devices whose locale is ja get the alternate hint block with its own privacy and terms
		// links; every other locale gets the default block. Both link pairs are wired below, so
		// whichever block is visible works.
		if(ApplicationUtils.getDeviceLocale().equals("ja")){
			rl_hintwords4Japan.setVisibility(View.VISIBLE);
			rl_hintwords.setVisibility(View.GONE);
		}
		else {
			rl_hintwords4Japan.setVisibility(View.GONE);
			rl_hintwords.setVisibility(View.VISIBLE);
		}
		
		btnSkip = (Button) findViewById(R.id.fragment_login_btn_skip);
		btnSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnLoginFB = (ImageView) findViewById(R.id.fragment_login_btn_facebook);
		btnLoginFB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks the network first, then that the Facebook app is installed; the progress
				// dialog is shown only when both pass, and a toast explains either failure.
				if(ApplicationUtils.isConnectNetwork(getApplicationContext())){
					if(SocialNetworkUtils.isFacebookInstalled(getApplicationContext())){
						progress.show();
						FacebookUtils.login(MainLogInActivity.this, callbackManager, MainLogInActivity.this);
					} else {
						ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.facebook_not_install));
					}
				}else{
					ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
				}
			}
		});
		btnLoginTW = (ImageView) findViewById(R.id.fragment_login_btn_twitter);
		btnLoginTW.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(ApplicationUtils.isConnectNetwork(getApplicationContext())){
					mTwitter4a.login();
				}else{
					ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
				}
			}
		});
		btnSignUp = (ImageView) findViewById(R.id.fragment_login_btn_signup);
		btnSignUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
				startActivity(intent);
			}
		});
		btnLogIn = (Button) findViewById(R.id.fragment_login_btn_login);
		btnLogIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), LogInForMainActivity.class);
				startActivity(intent);
			}
		});
		
		tvPrivacy = (TextView) findViewById(R.id.fragment_login_privacy);
        tvPrivacy4Japan = (TextView) findViewById(R.id.fragment_login_privacy_ja);
        
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				launchPrivacy();
			}
		});
        tvPrivacy4Japan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				launchPrivacy();
			}
		});
        
        tvTerms = (TextView) findViewById(R.id.fragment_login_terms);
        tvTerms4Japan = (TextView) findViewById(R.id.fragment_login_terms_ja);
        
        tvTerms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				launchTerms();
			}
		});
        tvTerms4Japan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				launchTerms();
			}
		});
		// When FlavorUtil.isCN() is true, both social buttons are hidden, leaving e-mail login,
		// sign-up and skip.
		if(FlavorUtil.isCN()) {
			btnLoginFB.setVisibility(View.GONE);
			btnLoginTW.setVisibility(View.GONE);
		}
    }
    
    /**
     * Request codes that let onActivityResult recognise results from the privacy and terms pages.
     */
    private static final int PRIVACY = 1;
    private static final int TERMS = 2;

    /**
     * Both launchers send WebViewActivity the same intent except for the type extra, privacy or
     * terms.
     */
    private void launchPrivacy() {
        Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "privacy");
        i.putExtras(bundle);
        startActivityForResult(i, PRIVACY);
    }

    private void launchTerms() {
        Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "terms");
        i.putExtras(bundle);
        startActivityForResult(i, TERMS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every result goes to the Facebook CallbackManager first, since the Facebook login
    	// started here returns through this method. A cancelled privacy or terms page is then
    	// consumed without further action, and any other result still reaches the superclass.
    	callbackManager.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == PRIVACY && resultCode == Activity.RESULT_CANCELED) {

        } else if (requestCode == TERMS && resultCode == Activity.RESULT_CANCELED) {

        } else {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the Twitter client with the app key and secret and overrides its two callbacks;
     * logout only shows a toast.
     */
    public void setUpTwitter(){
    	mTwitter4a = new Twitter4A(this, 
				    			Constants.TWITTER_KEY, 
				    			Constants.TWITTER_SECRECT)
		{
			@Override
			protected void logoutCallback() {
				ApplicationUtils.toaster(getApplicationContext(), "Log out.");
			}
			@Override
			protected void loginCallback() {
		    	Log.i("twitter4a", "Twitter User ID : " + getUserID());
		    	Log.i("twitter4a", "Twitter User Name : " + getUsername());
				progress.show();
				String idString = String.valueOf(getUserID());
				String nameString = getUsername();
				// The timestamp uses the pattern ddMMyyyyHHmmss, a 14-digit string of day, month,
				// year, hour, minute and second in the device's default time zone. The secret
				// parameter below is the md5 of the token followed by this timestamp, and both are
				// sent to the server.
				String timestamp =
						new SimpleDateFormat("ddMMyyyyHHmmss")
		            .format(new Date()).toString();
				String tokenString = getToken(); 
				String secretString = 
						EncodeUtils.md5( tokenString + timestamp );
				// Twitter ID, tokens and name are saved to the profile and marked linked before
				// the server answers, so they stay stored even if the login request below fails.
				profileSetting.setTwitterId( idString );
				profileSetting.setTwitterToken( tokenString );
				profileSetting.setTwitterSecrectToken( getTokenSecret());
				profileSetting.setTwitterName( getUsername() );
				profileSetting.setLinkedTwitter(true);
				
				HashMap<String, String> params = new HashMap<String, String>();
	            params.put("type", "twitter");
	            params.put("id", idString);
	            params.put("token", tokenString);
	            params.put("name", nameString);
	            params.put("timestamp", timestamp);
	            params.put("secret", secretString);
	            
	            new LogInAsyncTask(new onLogInCompleted() {
					
					@Override
					public void onTaskCompleted(HashMap<String, String> resultMap) {
						// A null map counts as a failed request and shows the generic login error;
						// a map carrying err_msg shows that message; only a map without err_msg
						// counts as success.
						if(resultMap!=null){
							if(resultMap.get("err_msg")==null){
								// Log in successfully.
								accountSetting.setLoginType("twitter");
								accountSetting.setId(resultMap.get("twitter_id"));
								accountSetting.setUserId(resultMap.get("userid"));
								accountSetting.setPhoto(resultMap.get("photo"));
								accountSetting.setIcon(resultMap.get("icon"));
								accountSetting.setToken(resultMap.get("usrtoken"));
								accountSetting.setName(resultMap.get("name"));
								// the account's records come down, then what waited for a login goes up
								EventBus.getDefault().post(new SyncDownBrewprintEvent());
								
								// Crash reporting setup follows the account writes;
								// ChangeLayoutEvent is posted before finish(), the same sequence
								// as on the Facebook success path.
								CrashlyticsUtil.setCrashlytics(MainLogInActivity.this);
								progress.dismiss();
								EventBus.getDefault().post(new ChangeLayoutEvent());
								finish();
							} else {
								Log.e("twitter4a", "Log in with Twitter ERROR : " + resultMap.get("err_msg"));
								ApplicationUtils.toaster(getApplicationContext(), resultMap.get("err_msg"));
							}
						} else {
							ApplicationUtils.toaster(getApplicationContext(), 
									ApplicationUtils.getResStr(getApplicationContext(), 
									R.string._LoginWithError) );
						}
					}
				},params).execute();
		    }
		};
    }

    @Override
	public void onFacebookLoginSuccess() {
    	progress.dismiss();
		EventBus.getDefault().post(new ChangeLayoutEvent());
		finish();
	}

	@Override
	public void onFacebookLoginFailed(String msg) {
		progress.dismiss();
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
