/*
 * Shows one page of a paged guide as a picture and, on the last page of a first launch, a panel of
 * Facebook, Twitter and email login buttons with privacy and terms links. Each instance is built
 * by newInstance with a page key from "p1" to "p8", and onCreateView chooses between the
 * eight-page first-launch set and the seven-page set for later visits by the stored first-time
 * flag. Successful Facebook or Twitter logins, a logged-in start tap and a skip from the last
 * first-launch page all end in isFirstLaunchApp, which either starts MainActivity or closes the
 * host activity. The host activity must implement OnSkipedListener, checked in onAttach, so the
 * skip button can hand control back to it.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.priveza.acaiacoffee.datasync.SyncDownBrewprintEvent;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.LogInAsyncTask;
import com.priveza.coffeescale.asynctask.onLogInCompleted;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ProfilePreference;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.EncodeUtils;
import com.priveza.coffeescale.utils.SocialNetworkUtils;
import com.priveza.util.FlavorUtil;
import com.priveza.utils.CrashlyticsUtil;
import com.priveza.utils.FacebookUtils;
import com.facebook.CallbackManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.leolink.android.twitter4a.Twitter4A;
import de.greenrobot.event.EventBus;

public class GuideFragment extends Fragment implements View.OnClickListener, FacebookUtils.LoginWithFacebookListener {

    private static final String TAG = GuideFragment.class.getSimpleName();

    /**
     * Request codes for the privacy and terms web views started by launchWebViewActivity and
     * checked again in onActivityResult.
     */
    private static final int PRIVACY = 1;
    private static final int TERMS = 2;
    private TextView tvPrivacy, tvTerms, btnSkip, tvPrivacy4Ja, tvTerms4Ja;
    private Button btnStart;
    private ImageView imvPage, btnLoginFB, btnLoginTwitter, btnLoginEmail;
    private LinearLayout login_container;
    private CallbackManager callbackManager;
    /**
     * Host activity cast in onAttach; the skip button calls it on any first-launch page except the
     * last.
     */
    OnSkipedListener mCallback;
    /**
     * Keys for the first-launch pages; the key at index i selects the drawable at
     * guideResource[i], except "p8", which clears the picture and shows the login panel instead.
     */
    String[] CONTENT = new String[]{"p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8"};
    /**
     * Keys for the later-visit pages; the key at index i selects guideResourceLogin[i].
     */
    String[] CONTENT_LOGIN = new String[]{"p1", "p2", "p3", "p4", "p5", "p6", "p7"};
    private int[] guideResource = {
            R.drawable.guide_p1,
            R.drawable.guide_p2,
            R.drawable.guide_p3,
            R.drawable.guide_p4,
            R.drawable.guide_p5,
            R.drawable.guide_p6,
            R.drawable.guide_p7,
            R.drawable.guide_p8
    };

    private int[] guideResourceLogin = {
            R.drawable.guide_p1,
            R.drawable.guide_p2,
            R.drawable.guide_p3,
            R.drawable.guide_p4,
            R.drawable.guide_p5,
            R.drawable.guide_p6,
            R.drawable.guide_p7
    };

    /**
     * Set to true only when showGuideWithLogout shows "p8"; onClick uses it to decide whether skip
     * hands off to the host or goes straight to isFirstLaunchApp.
     */
    private boolean isLastPage = false;
    /**
     * Fallback used when no arguments were set; it equals no page key, so neither show method
     * loads a picture for it.
     */
    private String mContent = "???";

    private View view;
    /**
     * progress covers Facebook and Twitter logins and is dismissed on failure or in
     * isFirstLaunchApp; progressSkip covers a skip from the last page and is dismissed in
     * onDestory.
     */
    private ProgressDialog progress, progressSkip;
    private SettingPreference setting;
    private ProfilePreference profileSetting;
    private AccountPreference accountSetting;
    /**
     * Built in onCreate by setUpTwitter and used by the Twitter button in onClick.
     */
    private Twitter4A mTwitter4a;

    private RelativeLayout rl_hintwords, rl_hintwords_ja;
    private Activity mActivity;

    /**
     * The page key goes into the arguments, but callbackManager is held only in this instance's
     * field, so a fragment made without this method starts with it null.
     */
    public static GuideFragment newInstance(String content, CallbackManager callbackManager) {
        GuideFragment fragment = new GuideFragment();
        fragment.callbackManager = callbackManager;
        fragment.mContent = content;
        // kept in the arguments, so a page recreated by the system shows the same picture
        Bundle arguments = new Bundle();
        arguments.putString("content", content);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Callback interface for when the user skips the guide
     */
    public interface OnSkipedListener {
        public void skip();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument value replaces whatever newInstance put in the field, so both paths end
            // with the same key.
            mContent = getArguments().getString("content");
        }
        // Runs after onAttach, so mActivity is already set when the Twitter client is built.
        setUpTwitter();
    }

    @Override
    public void onFacebookLoginSuccess() {
        // Facebook success takes the same route as a successful Twitter server login.
        isFirstLaunchApp();
    }

    @Override
    public void onFacebookLoginFailed(String message) {
        // progress was shown in onClick just before FacebookUtils.login was called.
        progress.dismiss();
        Toast.makeText(GuideFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnSkipedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSkipedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both dialogs exist before any button is wired, so the click handlers and login callbacks
        // can show them.
        progress = new ProgressDialog(getActivity());
        progress.setMessage(getActivity().getResources().getString(R.string._LoggingIn));
        progressSkip = new ProgressDialog(getActivity());
        progressSkip.setMessage(getActivity().getResources().getString(R.string._Initializing));
        // Hides the host activity's platform action bar while the guide is shown.
        getActivity().getActionBar().hide();
        view = inflater.inflate(R.layout.fragment_about_guide, container, false);
        imvPage = (ImageView) view.findViewById(R.id.fragment_about_guide_page);
        setting = new SettingPreference(getActivity());
        profileSetting = new ProfilePreference(getActivity());
        accountSetting = new AccountPreference(getActivity());


        tvPrivacy = (TextView) view.findViewById(R.id.fragment_about_guide_privacy);
        tvPrivacy.setOnClickListener(this);
        tvPrivacy4Ja = (TextView) view.findViewById(R.id.fragment_login_privacy_ja);
        tvPrivacy4Ja.setOnClickListener(this);

        tvTerms = (TextView) view.findViewById(R.id.fragment_about_guide_terms);
        tvTerms.setOnClickListener(this);
        tvTerms4Ja = (TextView) view.findViewById(R.id.fragment_login_terms_ja);
        tvTerms4Ja.setOnClickListener(this);

        login_container = (LinearLayout) view.findViewById(R.id.login_container);
        btnSkip = (TextView) view.findViewById(R.id.fragment_about_guide_btn_skip);
        btnSkip.setOnClickListener(this);
        btnLoginFB = (ImageView) view.findViewById(R.id.btn_login_facebook);
        btnLoginFB.setOnClickListener(this);
        btnLoginTwitter = (ImageView) view.findViewById(R.id.btn_login_twitter);
        btnLoginTwitter.setOnClickListener(this);
        btnLoginEmail = (ImageView) view.findViewById(R.id.btn_login_email);
        btnLoginEmail.setOnClickListener(this);
        btnStart = (Button) view.findViewById(R.id.guide_start);
        btnStart.setText(getActivity().getString(R.string.string_login));
        btnStart.setOnClickListener(this);

        // In the CN flavor only the email button stays visible.
        if (FlavorUtil.isCN()) {
            btnLoginFB.setVisibility(View.GONE);
            btnLoginTwitter.setVisibility(View.GONE);
        }

        rl_hintwords = (RelativeLayout) view.findViewById(R.id.fragment_about_guide_rl_hintwords);
        rl_hintwords_ja = (RelativeLayout) view.findViewById(R.id.fragment_about_guide_rl_hintwords_ja);

        // Needs setting, imvPage, login_container, btnSkip and the hint layouts, so it must stay
        // after all the lookups above.
        showPage();

        return view;
    }

    private void showPage(){
        // The first-time flag is read once here; a login that clears it later does not redraw this
        // page.
        if(isFirstTime()){
            showGuideWithLogout();
        }else{
            showGuideWithLogin();
        }

    }
    private void showGuideWithLogin() {
        Log.i(TAG, "showGuideWithLogin");

        // On later visits isFirstTime is false, so this button always takes the finish branch in
        // onClick.
        btnSkip.setText(getActivity().getResources().getString(R.string._CloseGuide));

        // Each branch loads the same drawable as image and placeholder; a key outside the seven,
        // such as "p8", leaves imvPage as inflated.
        if (mContent.equals(CONTENT_LOGIN[0])) {
            Picasso.with(getActivity()).load(guideResourceLogin[0]).placeholder(guideResourceLogin[0]).into(imvPage);
        } else if (mContent.equals(CONTENT_LOGIN[1])) {
            Picasso.with(getActivity()).load(guideResourceLogin[1]).placeholder(guideResourceLogin[1]).into(imvPage);
        } else if (mContent.equals(CONTENT_LOGIN[2])) {
            Picasso.with(getActivity()).load(guideResourceLogin[2]).placeholder(guideResourceLogin[2]).into(imvPage);
        } else if (mContent.equals(CONTENT_LOGIN[3])) {
            Picasso.with(getActivity()).load(guideResourceLogin[3]).placeholder(guideResourceLogin[3]).into(imvPage);
        } else if (mContent.equals(CONTENT_LOGIN[4])) {
            Picasso.with(getActivity()).load(guideResourceLogin[4]).placeholder(guideResourceLogin[4]).into(imvPage);
        } else if (mContent.equals(CONTENT[5])) {
            Picasso.with(getActivity()).load(guideResourceLogin[5]).placeholder(guideResourceLogin[5]).into(imvPage);
        } else if (mContent.equals(CONTENT_LOGIN[6])) {
            Picasso.with(getActivity()).load(guideResourceLogin[6]).placeholder(guideResourceLogin[6]).into(imvPage);
        }
    }

    private void showGuideWithLogout() {
        Log.i(TAG, "showGuideWithLogout");
        // Pages "p1" to "p7" each load their picture and reset isLastPage; "p7" also hides the
        // login panel.
        if (mContent.equals(CONTENT[0])) {
            Picasso.with(getActivity()).load(guideResource[0]).placeholder(guideResource[0]).into(imvPage);
            isLastPage = false;
        } else if (mContent.equals(CONTENT[1])) {
            Picasso.with(getActivity()).load(guideResource[1]).placeholder(guideResource[1]).into(imvPage);
            isLastPage = false;
        } else if (mContent.equals(CONTENT[2])) {
            Picasso.with(getActivity()).load(guideResource[2]).placeholder(guideResource[2]).into(imvPage);
            isLastPage = false;
        } else if (mContent.equals(CONTENT[3])) {
            Picasso.with(getActivity()).load(guideResource[3]).placeholder(guideResource[3]).into(imvPage);
            isLastPage = false;
        } else if (mContent.equals(CONTENT[4])) {
            Picasso.with(getActivity()).load(guideResource[4]).placeholder(guideResource[4]).into(imvPage);
            isLastPage = false;
        } else if (mContent.equals(CONTENT[5])) {
            Picasso.with(getActivity()).load(guideResource[5]).placeholder(guideResource[5]).into(imvPage);
            isLastPage = false;
        } else if (mContent.equals(CONTENT[6])) {
            Picasso.with(getActivity()).load(guideResource[6]).placeholder(guideResource[6]).into(imvPage);
            login_container.setVisibility(View.INVISIBLE);
            isLastPage = false;
        } else if (mContent.equals(CONTENT[7])) {
            // For "p8" the picture is cleared and the panel shown, so a user on this page sees
            // login buttons, and a skip tap calls isFirstLaunchApp rather than the host callback.
            isLastPage = true;
            imvPage.setImageDrawable(null);
            login_container.setVisibility(View.VISIBLE);

            // A device locale of "ja" swaps in the Japanese hint layout, whose privacy and terms
            // links share click handling with the default ones.
            if (ApplicationUtils.getDeviceLocale().equals("ja")) {
                rl_hintwords.setVisibility(View.GONE);
                rl_hintwords_ja.setVisibility(View.VISIBLE);
            } else {
                rl_hintwords.setVisibility(View.VISIBLE);
                rl_hintwords_ja.setVisibility(View.GONE);
            }

            btnSkip.setText(getActivity().getResources().getString(R.string._CloseGuide));
        }
    }

    private void changeToPrivezaFeedFragment() {
        // Writes 101 into MainActivity's static mCurrentFragment before finishing the host
        // activity.
        getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string._privezaFeed));
        MainActivity.mCurrentFragment = 101;
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");


        // A cancelled privacy or terms web view returns here without reaching the superclass;
        // every other result is passed on.
        if ((requestCode == PRIVACY) && (resultCode == Activity.RESULT_CANCELED)) {
            return;
        }
        if ((requestCode == TERMS) && (resultCode == Activity.RESULT_CANCELED)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Reached after any login success, from the start button when logged in and from skip on the
     * last first-launch page. On a first launch it clears the flag and starts MainActivity,
     * logging and swallowing any exception from the start; otherwise it calls
     * changeToPrivezaFeedFragment.
     */
    public void isFirstLaunchApp() {
        // Dismisses the login dialog, which Twitter and Facebook flows leave showing until this
        // point.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        if(setting.getFirstTime()){
            setting.setIsNotFirstTime();
            try {
                Intent i = new Intent(getActivity(), MainActivity.class);
                getActivity().startActivity(i);
            }catch(Exception e){
                ApplicationUtils.logError(TAG, e.getMessage());
            }
        }else{
            changeToPrivezaFeedFragment();
        }
    }

    @Override
    public void onDestroy() {
        // Delegates to onDestory, which both calls the superclass and dismisses progressSkip;
        // progress is not dismissed there.
        onDestory();
    }

    public void onDestory() {
        super.onDestroy();

        if (progressSkip != null) {
            progressSkip.dismiss();
        }

    }


    /**
     * Delegates to SocialNetworkUtils; the Facebook, Twitter and start buttons all branch on it.
     */
    public boolean isLogIn() {
        Log.i(TAG, "isLogIn");
        return SocialNetworkUtils.isLogIn(getActivity());
    }

    private boolean isFirstTime() {
        return setting.getFirstTime();
    }


    public void setUpTwitter() {
        Log.i(TAG, "setUpTwitter");
        // Anonymous Twitter4A subclass whose loginCallback sends the Twitter identity to the app's
        // server through LogInAsyncTask.
        mTwitter4a = new Twitter4A(mActivity, Constants.TWITTER_KEY, Constants.TWITTER_SECRECT) {
            @Override
            protected void loginCallback() {
                progress.show();

                String id = String.valueOf(this.getUserID());
                String name = this.getUsername();
                // Fourteen digits, day first; the same timestamp is sent in params next to the MD5
                // of token plus timestamp, so the two values must come from this one call.
                String timestamp = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()).toString();
                String token = this.getToken();
                String secret = EncodeUtils.md5(token + timestamp);
                // The Twitter profile is stored before the server call, so it stays saved even
                // when the server returns an error.
                profileSetting.setTwitterId(id);
                profileSetting.setTwitterToken(token);
                profileSetting.setTwitterSecrectToken(this.getTokenSecret());
                profileSetting.setTwitterName(this.getUsername());
                profileSetting.setLinkedTwitter(true);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "twitter");
                params.put("id", id);
                params.put("token", token);
                params.put("name", name);
                params.put("timestamp", timestamp);
                params.put("secret", secret);

                new LogInAsyncTask(new onLogInCompleted() {
                    @Override
                    public void onTaskCompleted(HashMap<String, String> result) {
                        // An absent err_msg is taken as success; the server's fields are then
                        // copied into the account preferences with login type "twitter".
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
                            // Set after the account fields are stored and before isFirstLaunchApp
                            // may start MainActivity or finish the host activity.
                            CrashlyticsUtil.setCrashlytics(GuideFragment.this.getActivity());
                            isFirstLaunchApp();
                        } else {
                            // On a server error the dialog is closed here because isFirstLaunchApp
                            // is not reached.
                            progress.dismiss();
                            ApplicationUtils.toaster(GuideFragment.this.getActivity(), result.get("err_msg"));
                        }
                    }
                }, params).execute();

            }

            @Override
            protected void logoutCallback() {
                ApplicationUtils.toaster(GuideFragment.this.getActivity(), "Log out.");
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Email login opens SignUpActivity directly, with no network or login check and no
            // progress dialog.
            case R.id.btn_login_email:
                Intent intentSignup = new Intent(getActivity(), SignUpActivity.class);
                startActivity(intentSignup);
                break;
            case R.id.btn_login_facebook:
                // Facebook checks the network first, then the login state; an existing login skips
                // Facebook entirely and goes to isFirstLaunchApp.
                if (ApplicationUtils.isConnectNetwork(getActivity().getApplicationContext())) {
                    if (this.isLogIn()) {
                        isFirstLaunchApp();
                    }else {
                        // Without the Facebook app installed only a message is shown, and progress
                        // is never shown.
                        if (SocialNetworkUtils.isFacebookInstalled(getActivity())) {
                            progress.show();
                            FacebookUtils.login(getActivity(), callbackManager, this);
                        }else{
                            ApplicationUtils.toaster(getActivity(),getResources().getString(R.string.facebook_not_install));
                        }
                    }
                } else {
                    ApplicationUtils.toaster(getActivity(), getResources().getString(R.string.no_network));
                }
                break;
            case R.id.btn_login_twitter:
                // Twitter checks the login state first; when already logged in the tap does
                // nothing, unlike the Facebook branch.
                if (!this.isLogIn()) {
                    if (ApplicationUtils.isConnectNetwork(getActivity().getApplicationContext())) {
                        mTwitter4a.login();
                    }else {
                        ApplicationUtils.toaster(getActivity(), getResources().getString(R.string.no_network));
                    }

                }
                break;
            case R.id.fragment_about_guide_btn_skip:
                // Three cases: a first-launch page before the last hands off to the host, the last
                // first-launch page shows progressSkip and runs isFirstLaunchApp, and any later
                // visit finishes the host activity.
                if (isFirstTime() && !isLastPage) {
                    mCallback.skip();
                } else if (isFirstTime() && isLastPage){
                    progressSkip.show();
                    isFirstLaunchApp();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.fragment_about_guide_privacy:
            case R.id.fragment_login_privacy_ja:
                launchWebViewActivity("privacy");
                break;
            case R.id.fragment_about_guide_terms:
            case R.id.fragment_login_terms_ja:
                launchWebViewActivity("terms");
                break;
            case R.id.guide_start:
                // A logged-in user goes straight to isFirstLaunchApp; otherwise LogInActivity is
                // opened.
                if (this.isLogIn()) {
                    isFirstLaunchApp();
                } else {
                    Intent intent = new Intent(getActivity(), LogInActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * "privacy" gets request code PRIVACY and any other type gets TERMS; the type also travels to
     * WebViewActivity as the "type" extra.
     */
    private void launchWebViewActivity(String type) {
        Intent intentWebview = new Intent(getActivity(), WebViewActivity.class);
        Bundle bundleWebview = new Bundle();
        bundleWebview.putString("type", type);
        intentWebview.putExtras(bundleWebview);

        if (type.equals("privacy")) {
            startActivityForResult(intentWebview, PRIVACY);
        } else {
            startActivityForResult(intentWebview, TERMS);
        }
    }
}
