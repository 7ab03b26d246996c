/*
 * Shows the signed-in user's profile: photo, location, about-me text, brewing count, following and
 * follower counts, and a two-tab pager with the brewing print and bean stash pages. onCreateView
 * first fills the views from values cached in AccountPreference, then starts Parse queries over
 * "follow" Activity records. Later it starts a photo download and a GetProfileAsync fetch; their
 * callbacks update both the views and the cache. onResume relies on the views and account that
 * onCreateView sets. EventBus events refresh the photo and brewing count. Taps open
 * ProfileActivity or FriendsListActivity, passing the id lists gathered by the queries.
 */
package com.garravio.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBHelper;
import com.priveza.acaiacoffee.misc.PerformanceHelper;
import com.priveza.acaiacoffee.newbeanstash.NewBeanStashEmptyFragment;
import com.priveza.acaiacoffee.newbeanstash.NewBeanStashFragment;
import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.asynctasks.GetProfileAsync;
import com.priveza.asynctasks.onGetProfileCompleted;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.ProfileDownLoadAsyncTask;
import com.priveza.coffeescale.asynctask.onProfileDownLoadCompleted;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.events.RefreshProfilePhotoEvent;
import com.priveza.coffeescale.events.UpdateBrewingsEvent;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ParseHandler;
import com.priveza.coffeescale.recipe.RecipeFragment;
import com.priveza.coffeescale.settings.ProfileActivity;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.utility.GlobalSettings;
import com.garravio.profile.FriendsListActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment {

    private final String TAG = "ProfileFragment";

    private Context mContext;

    /**
     * Page indices match the adapter's positions and the order of the titles in CONTENT.
     */
    public static final int BREWINGPRINT_PAGE = 0;
    public static final int BEANSTASH_PAGE = 1;
    /**
     * Request codes for the three startActivityForResult calls, checked again in onActivityResult.
     */
    private static final int PROFILE = 0;
    private static final int FOLLOWING = 1;
    private static final int FOLLOWERS = 2;

    /**
     * The tab chosen on every setPageNum call: set by the constructor, restored from the arguments
     * in onCreate.
     */
    private int mCurrentPage = 0;

    private ViewPager pager;
    private TabPageIndicator indicator;
    private PrivezaProfileFragmentAdapter adapter;
    /**
     * Static, so every instance shares it. onCreateView fills it with two localized titles before
     * the adapter is built. getCount returns its length, and getPageTitle takes a modulo by that
     * length, which would divide by zero while it is still empty.
     */
    private static String[] CONTENT = new String[]{};
    private AccountPreference account;
    private TextView location;
    private TextView aboutMe;
    private TextView brewing;
    private TextView following;
    private TextView followers;
    private LinearLayout ll_following;
    private LinearLayout ll_follower;
    private CircleImageView imvhead;
    /**
     * Filled with fromUser ids by getFollowers and handed to FriendsListActivity when the
     * followers row is tapped.
     */
    private ArrayList<String> listFollowers = new ArrayList<>();;
    /**
     * Holds the toUser ids from getFollowings and is handed to FriendsListActivity when the
     * following row is tapped.
     */
    private ArrayList<String> listFollowing = new ArrayList<>();;
    /**
     * Set only by a tap on the photo; onResume uses it once to reset the action bar title, then
     * clears it.
     */
    private boolean isLaunchProfile = false;

    public ProfileFragment(){}

    public ProfileFragment(int pageType) {

        // 4 opens the bean stash page, 3 and anything else the brewing print page
        if (pageType == 4) {
            mCurrentPage = BEANSTASH_PAGE;
        } else if (pageType == 3) {
            mCurrentPage = BREWINGPRINT_PAGE;
        } else {
            mCurrentPage = BREWINGPRINT_PAGE;
        }
        // kept in the arguments, so a fragment recreated by the system opens the same page
        Bundle arguments = new Bundle();
        arguments.putInt("currentPage", mCurrentPage);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for the preferences, Parse setup and intents; onAttach runs before onCreateView, so
        // it is set by then.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt gives 0 when the key is missing, which is BREWINGPRINT_PAGE.
            mCurrentPage = getArguments().getInt("currentPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile, container,
                false);

        try {
            // Any exception from the setup is dropped, so the view is still built.
            ParseHelper.init(mContext);
        } catch (Exception e) {
        }

        CONTENT = new String[] { getString(R.string.string_brewing_print),
                getString(R.string.string_bean_stash) };
        // A view made again for the same fragment (it unregisters only in onDestroy) does not
        // register a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter = new PrivezaProfileFragmentAdapter(getChildFragmentManager());

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // With a limit of 1 and only two tabs, both page fragments stay created while one is
        // shown.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);

        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setBackgroundResource(R.color.black_2);
        indicator.setViewPager(pager, 0);

        account = new AccountPreference(mContext);
        imvhead = (CircleImageView) rootView.findViewById(R.id.fragment_profile_profile_icon);
        ApplicationUtils.logcat(TAG,"onCreate " + account.getProfile());
        // Shows the photo file cached from an earlier download straight away, before any network
        // refresh.
        if(account.getProfile() != ""){
            imvhead.setImageBitmap(BitmapFactory.decodeFile(account.getProfile()));
        }
        imvhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLaunchProfile = true;
                Intent intent = new Intent();
                intent.setClass(mContext, ProfileActivity.class);
                startActivityForResult(intent, 0);
            }
        });


        // Called after imvhead is assigned, because the download callback writes the bitmap into
        // it.
        refreshProfilePhoto();
        location = (TextView)rootView.findViewById(R.id.fragment_profile_location);
        aboutMe = (TextView)rootView.findViewById(R.id.fragment_profile_aboutme);
        brewing = (TextView)rootView.findViewById(R.id.fragment_profile_brewing);
        following = (TextView)rootView.findViewById(R.id.fragment_profile_following);
        ll_following = (LinearLayout)rootView.findViewById(R.id.fragment_profile_ll_following);
        followers = (TextView)rootView.findViewById(R.id.fragment_profile_followers);
        ll_follower = (LinearLayout)rootView.findViewById(R.id.fragment_profile_ll_followers);
        // Cached text is shown first; getProfileData, run from onResume, replaces it with server
        // values.
        location.setText(account.get("location"));
        aboutMe.setText(account.get("aboutme"));
        brewing.setText(String.valueOf(BrewprintEntityDBHelper.getBrewingEntityDBCound()));
        // Both queries finish in the background and write to text views, so they start only after
        // those views are looked up.
        getFollowings(account.getUserId());
        getFollowers(account.getUserId());
        if(account.getFollowing().equals("1")){
            following.setText("1");
        }
        else {
            following.setText(account.getFollowing());
        }



        ll_following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // An empty following list is given Constants.priveza_id, so the friends list always
                // receives at least one entry. Once added, the list is no longer empty on later
                // clicks, and the contains check blocks a duplicate.
                if(listFollowing.size() == 0){
                    if(!listFollowing.contains(Constants.priveza_id))
                        listFollowing.add(Constants.priveza_id);
                }
                bundle.putStringArrayList("following",listFollowing);
                intent.putExtras(bundle);
                intent.setClass(mContext, FriendsListActivity.class);
                // Request code 1 is FOLLOWING.
                startActivityForResult(intent, 1);
            }
        });

        if(account.getFollowers().equals("0")){
            followers.setText("0");
        }
        else{
            followers.setText(account.getFollowers());
        }
        ll_follower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Holds only the ids getFollowers has added by the time of the tap.
                bundle.putStringArrayList("follower", listFollowers);
                intent.putExtras(bundle);
                intent.setClass(mContext, FriendsListActivity.class);
                // Request code 2 is FOLLOWERS.
                startActivityForResult(intent, 2);
            }
        });

        // The constructor's page choice is applied only here and in onResume. The no-argument
        // constructor lands on the brewing print tab, unless the arguments name the page.
        setPageNum(mCurrentPage);

        return rootView;
    }



    /**
     * The parameter shadows the field; the tab is switched through the indicator, which is bound
     * to the pager.
     */
    private void setPageNum(int mCurrentPage) {
        indicator.setViewPager(pager, mCurrentPage);
    }

    /**
     * Builds each page fragment on demand; the page count and titles come from CONTENT.
     */
    class PrivezaProfileFragmentAdapter extends FragmentStatePagerAdapter {

        public PrivezaProfileFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case BREWINGPRINT_PAGE:
                    return new RecipeFragment();
                case BEANSTASH_PAGE: {
                    // Reads every stored bean stash record. The list page is used only when at
                    // least one exists and the user is logged in; with 0 records the empty page is
                    // shown, even for a logged-in user.
                    List<BeanStashEntity> list = BeanStashEntity.listAll(BeanStashEntity.class);

                    if (list.size() > 0 && GlobalSettings.check_if_logged_in(getActivity())) {
                        return new NewBeanStashFragment();
                    } else
                        return new NewBeanStashEmptyFragment();
                }
                // With two titles in CONTENT, getCount is 2 and positions are only 0 and 1, so
                // this branch is reached only if more titles are added.
                default: {
                    return TestFragment.newInstance(CONTENT[position
                            % CONTENT.length]);
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range: position 3 with two titles gives index 1.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 (RESULT_CANCELED) from any of the three started activities returns
        // here without calling super; every other result goes on to super.
        if(requestCode == PROFILE && resultCode == 0){
            return;
        }
        else if (requestCode == FOLLOWING && resultCode == 0){
            return;
        }
        else if (requestCode == FOLLOWERS && resultCode == 0){
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the fetched about-me (the adventurer field) and location into the views and the
     * cache. A null field clears both, so an empty server value overwrites cached text.
     */
    public void refreshProfile(ProfileObject profileObject){

        if(profileObject.adventurer != null) {
            aboutMe.setText(profileObject.adventurer);
            account.setAboutMe(profileObject.adventurer);
        }
        else {
            aboutMe.setText("");
            account.setAboutMe("");
        }
        if(profileObject.location!=null){
            location.setText(profileObject.location);
            account.setLocation(profileObject.location);
        }
        else {
            location.setText("");
            account.setLocation("");
        }
    }

    private void refreshProfilePhoto(){
        if(account.getIcon().contains("http://")) {
            new ProfileDownLoadAsyncTask(new onProfileDownLoadCompleted() {
                @Override
                public void onTaskCompleted(Bitmap b) {
                    PictureHelper.saveProfileIcon(mContext, b, account.getUserId());
                    File f = PictureHelper.createImageFile(mContext, PictureHelper.getProfileIconName(account.getUserId()), ".jpg");
                    account.setProfile(f.getPath());
                    imvhead.setImageBitmap(b);
                }
            }).execute(account.getIcon());
        }
    }

    /**
     * EventBus calls this for each posted RefreshProfilePhotoEvent; the file is decoded only if it
     * exists at the stored path.
     */
    public void onEvent(RefreshProfilePhotoEvent event) {
        if(InputUtils.isFileExsist(account.getProfile())) {
            imvhead.setImageBitmap(BitmapFactory.decodeFile(account.getProfile()));
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        ApplicationUtils.logcat(TAG, "onResume");
        // The counts in preferences are updated by the query callbacks, so a resume shows the
        // latest stored values.
        if(account.getFollowers() != this.followers.getText().toString()){
            this.followers.setText(account.getFollowers());
        }
        // A changed following count also reloads the following ids.
        if(account.getFollowing() != this.following.getText().toString()){
            this.following.setText(account.getFollowing());
            // Emptied first, so a query that finds no records leaves no entry behind.
            listFollowing.clear();
            getFollowings(account.getUserId());
        }
        // Applied on every resume, so coming back to this fragment returns to the mCurrentPage
        // tab, not the tab last swiped to.
        setPageNum(mCurrentPage);
        refreshProfilePhoto();
        brewing.setText(String.valueOf(BrewprintEntityDBHelper
                .getBrewingEntityDBCound()));
        // Only after a tap on the photo, which opens ProfileActivity, is the action bar title set
        // back to the profile title.
        if(isLaunchProfile){
            isLaunchProfile = false;
            getActivity().getActionBar().setTitle(
                    ApplicationUtils.getResStr(getActivity(), R.string._FeedProfile));
        }
        long startTime = System.nanoTime();
        getProfileData();
        PerformanceHelper.logElapsedMili("getProfileData", startTime);
    }
    /**
     * With a connection, fetches the profile using the two values of the stored account pair; a
     * non-null result goes to refreshProfile, and a null one leaves the views as they are. Without
     * a connection it only shows a toast.
     */
    public void getProfileData() {
        if (ApplicationUtils.isConnectNetwork(getActivity())) {
            new GetProfileAsync(new onGetProfileCompleted() {
                @Override
                public void onTaskCompleted(ProfileObject profileObject) {
                    if(profileObject != null) {
                        refreshProfile(profileObject);
                    }
                }
            }).execute(GlobalSettings.getAccount(getActivity()).first,
                    GlobalSettings.getAccount(getActivity()).second);
        } else {
            ApplicationUtils.toaster(getActivity(), getResources().getString(R.string.no_network));
        }
    }

    /**
     * Re-reads the brewing count from the database whenever an UpdateBrewingsEvent is posted.
     */
    public void onEvent(UpdateBrewingsEvent event) {
        brewing.setText(String.valueOf(BrewprintEntityDBHelper
                .getBrewingEntityDBCound()));
    }

    @Override
    public void onDestroy() {
        // Paired with the guarded register in onCreateView; any exception from unregistering is
        // printed and ignored.
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This loads "follow" Activity records made by userId. Their toUser ids replace
     * listFollowing, and the stored following count is updated.
     */
    public void getFollowings(final String userId){
        ApplicationUtils.logcat(TAG, "getFollowings");
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
            query.whereEqualTo("type", "follow");
            query.whereEqualTo("fromUser", userId);

            query.findInBackground(new FindCallback<com.parse.ParseObject>() {
                @Override
                public void done(List<ParseObject> followingRecords, com.parse.ParseException e) {
                    if (e == null) {
                        // An empty result leaves the stored count, the text and listFollowing as
                        // they were.
                        if(followingRecords.size() != 0){
                            account.setFollowing(String.valueOf(followingRecords.size()));
                            following.setText(String.valueOf(followingRecords.size()));
                            // Each result replaces the list, so two queries in flight (the view's
                            // and a resume's) do not list every user twice.
                            listFollowing.clear();
                            for(int i=0;i<followingRecords.size();i++){
                                // Records without toUser still count in the total but add no id: 3
                                // records with one lacking toUser give a count of 3 and a list of
                                // 2.
                                if(followingRecords.get(i).containsKey("toUser"))
                                    listFollowing.add(followingRecords.get(i).get("toUser").toString());
                            }

                            // Stores the list, serialized by ParseHandler.setFollowingString, in
                            // preferences on a separate thread.
                            new Thread(){
                                @Override
                                public void run(){
                                    account.setFollowingList(ParseHandler.setFollowingString(listFollowing));
                                }
                            }.start();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads "follow" Activity records whose toUser is userId. The count is stored and shown even
     * when it is zero, and each fromUser id is added to listFollowers.
     */
    public void getFollowers(final String userId){

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
        query.whereEqualTo("type", "follow");
        query.whereEqualTo("toUser", userId);

        query.findInBackground(new FindCallback<com.parse.ParseObject>() {
            @Override
            public void done(final List<ParseObject> followerRecords, com.parse.ParseException e) {
                if (e == null) {
                    account.setFollowers(String.valueOf(followerRecords.size()));
                    try{
                        // getActivity() is null once the fragment is detached; the exception that
                        // follows is caught and printed, and the stored count is already updated.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                followers.setText(String.valueOf(followerRecords.size()));
                            }
                        });
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                    // Ids are appended to what listFollowers already holds; this loop is the only
                    // place that fills it.
                    for (int i = 0; i < followerRecords.size(); i++) {
                        listFollowers.add(followerRecords.get(i).get("fromUser").toString());
                    }
                }
            }
        });
    }
}
