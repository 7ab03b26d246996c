/*
 * Lets the signed-in user find other users and follow or unfollow them from a list. Users come
 * from a typed query, phone contacts, Facebook friends or Twitter followings. Each import source
 * gathers identifiers in a background task and passes them to SearchFriendsAsyncTask with the
 * account token and a source value ("3" contacts, "2" Facebook, "1" Twitter); the result reaches
 * displayFriendList, which shows a FriendListAdapter or a one-line empty message. The shared
 * followingList picks each row's follow icon; it is seeded from preferences, merged with a Parse
 * query, and changed by row taps and by FollowingUpdateEvent from EventBus.
 */
package com.garravio.home;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.priveza.acaiacoffee.cache.UserFollowCacheHelper;
import com.priveza.acaiauseractivity.UserFollowHelper;
import com.priveza.acaiauseractivity.UserFollowObject;
import com.priveza.acaiauseractivity.onUserFollowObjectsDownloadCompleted;
import com.priveza.acaiauseractivity.onUserFollowSucceed;
import com.priveza.acaiauseractivity.onUserUnfollowSucceed;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.GetContactAsyncTask;
import com.priveza.coffeescale.asynctask.GetTwitterFollowingListAsyncTask;
import com.priveza.coffeescale.asynctask.OnGetContactCompleted;
import com.priveza.coffeescale.asynctask.SearchFriendsAsyncTask;
import com.priveza.coffeescale.asynctask.SearchUserAsyncTask;
import com.priveza.coffeescale.asynctask.onGetTwitterFollowingListCompleted;
import com.priveza.coffeescale.asynctask.onSearchFriendCompleted;
import com.priveza.coffeescale.events.FollowingUpdateEvent;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ParseHandler;
import com.priveza.coffeescale.object.ProfileObject;
import com.priveza.coffeescale.object.ProfilePreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.SocialNetworkUtils;
import com.priveza.utility.GlobalSettings;
import com.priveza.utils.DialogHelper;
import com.priveza.utils.FacebookUtils;
import com.garravio.profile.UserProfileActivity;
import com.facebook.CallbackManager;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.leolink.android.twitter4a.Twitter4A;

public class SearchFriendsActivity extends Activity implements
        SearchView.OnQueryTextListener, View.OnClickListener,
        SearchView.OnCloseListener, FacebookUtils.GetFriendsListener {

    private final static String TAG = SearchFriendsActivity.class.getSimpleName();
    private SearchView searchView;
    private ImageView btnEmail,btnFacebook,btnTwitter;
    private ProgressDialog progress;
    private ListView lvFriend;
    /**
     * Replaced by each finished user search; a non-null "err_msg" entry means that search failed
     * and its text is shown as a toast.
     */
    private HashMap<String, String> list = new HashMap<String, String>();
    private FriendListAdapter adapter;
    /**
     * Reused buffer for Facebook friend names: cleared and refilled on each getFriendsComplete
     * before being sent to the search task.
     */
    private ArrayList<String> friendList = new ArrayList<String>();
    /**
     * Ids of users the account follows; every row render scans it, so it must be updated before
     * the adapter is refreshed.
     */
    private ArrayList<String> followingList = new ArrayList<String>();
    private ArrayList<String> fbList = new ArrayList<String>();
    private AccountPreference account;
    private CallbackManager callbackManager;
    private Twitter4A mTwitter4a;
    private ProfilePreference profileSetting;
    /**
     * Empty until initViews reads the account, and it is the fromUser value every later
     * getFollowings call queries with.
     */
    private String user_id="";
    /**
     * Request code for READ_CONTACTS; onRequestPermissionsResult acts only when this value comes
     * back.
     */
    private final int PERMISSIONS_REQUEST_READ_CONTACTS = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search_friends);
        // Created before any Facebook flow because FacebookUtils.getFriends receives this manager
        // from onClick.
        callbackManager = CallbackManager.Factory.create();
        // Registration lets onEvent receive FollowingUpdateEvent from other screens; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        setActionBar();
        // The Twitter client is built before initViews, but its login callback uses progress,
        // which only exists once initViews has run.
        setUpTwitter();
        initViews();
    }

    public void setActionBar() {
        getActionBar().setTitle(getResources().getString(R.string.activity_search));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.iconempty);
    }

    public void initViews(){
        account = new AccountPreference(this);
        profileSetting = new ProfilePreference(this);
        // Seeding from the stored string gives rows a follow state at once; getFollowings then
        // adds server ids that are not yet in the list when its background query returns.
        followingList = ParseHandler
                .getFollowingList(account.getFollowingList());
        user_id = account.getUserId();
        getFollowings(user_id);
        // One dialog is shared by every import flow: each flow shows it before starting work and
        // hides it in its own completion callback.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.msg_loading));
        btnEmail = (ImageView) findViewById(R.id.fragment_serach_friends_btn_email);
        btnEmail.setOnClickListener(this);
        btnFacebook = (ImageView) findViewById(R.id.fragment_serach_friends_btn_fb);
        btnFacebook.setOnClickListener(this);
        btnTwitter = (ImageView) findViewById(R.id.fragment_serach_friends_btn_twitter);
        btnTwitter.setOnClickListener(this);
        lvFriend = (ListView) findViewById(R.id.fragment_serach_friends_listview);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bean_setting, menu);
        // Binds the menu's search item to this activity's searchable config and routes query edits
        // to onQueryTextChange and closing to onClose.
        SearchManager searchManager = (SearchManager) this
                .getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True when the system will not show a rationale and the permission is still not granted,
     * which is the state after the user chose not to be asked again.
     */
    public static boolean isPermissionForeverDenied (Activity activity, String permission)
    {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                permission) && ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                // An empty result array is treated like a denial and gets the same toast.
                if (grantResults.length > 0)
                {
                    // permission was granted, yay!
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        getFollowerFromContact();

                    }
                    else
                    {
                        // A permanent denial can only be undone in system settings, so a dialog is
                        // shown there instead of the plain toast.
                        if (isPermissionForeverDenied(this, Manifest.permission.READ_CONTACTS))
                        {
                            DialogHelper.showRequestPermissionDialog(this, getString(R.string.msg_request_camera));
                        }
                        else
                        {
                            Toast.makeText(SearchFriendsActivity.this, "You denied the permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(SearchFriendsActivity.this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void getFollowerFromContact(){
        progress.show();
            // Two chained tasks: contacts are read first, then their identifiers are matched to
            // users on the server with source "3"; the dialog shown here is dismissed only in the
            // inner callback.
            GetContactAsyncTask getTask = new GetContactAsyncTask(new OnGetContactCompleted() {
                @Override
                public void onTaskCompleted(ArrayList<String> contactList) {
                  new SearchFriendsAsyncTask(contactList,new onSearchFriendCompleted() {
                      @Override
                      public void onTaskCompleted(List<ProfileObject> objectList) {
                          // For contacts, a null result shows a toast instead of the list.
                          progress.dismiss();
                          // A null match result gives a toast, while an empty list still goes to
                          // displayFriendList, which shows its own empty-message row.
                          if (objectList != null){
                              displayFriendList(objectList);
                          }else{
                              ApplicationUtils.toaster(getApplicationContext(),R.string.empty_list_msg);
                          }
                      }
                  }).execute(account.get("token"),"3");
                }
            }, this);
            getTask.execute();
        }


    @Override
    public boolean onClose() {
        // Returning false keeps SearchView's default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        // Returning false lets SearchView run its default submit action; the list itself is
        // refreshed from onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Clearing the text only removes the list filter; rows from the last search stay on
        // screen.
        if (TextUtils.isEmpty(newQuery)) {
            lvFriend.clearTextFilter();
        } else {
            // A network check and a new background search run on every keystroke; with no network,
            // only a toast is shown and the list is left as it is.
            if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {
                SearchUserAsyncTask task = new SearchUserAsyncTask() {
                    @Override
                    protected void onPostExecute(HashMap<String, String> result) {
                        try {
                            // The search runs off the UI thread, one keystroke's search after
                            // another; the list is replaced when each one's result arrives here.
                            list = result;
                            // getFriendList here belongs to the task subclass; rows are shown only
                            // when there is no error entry and that list is non-null.
                            if (list.get("err_msg") == null && getFriendList() != null) {
                                displayFriendList(getFriendList());
                            }else{
                                ApplicationUtils.toaster(getApplicationContext(), list.get("err_msg"));
                            }

                        } catch (Exception e) {
                            // Any exception while handling the result, such as a null map, is only
                            // printed, and the list keeps its previous contents.
                            e.printStackTrace();
                        }
                    }
                };
                task.execute(account.get("token"), newQuery);

            } else {
                ApplicationUtils.toaster(getApplicationContext(),
                        R.string.no_network);
            }
        }

        // Returning true marks the text change as handled here.
        return true;
    }

    /**
     * FacebookUtils callback after getFriends succeeds: the names are copied into friendList and
     * matched with source "2".
     */
    @Override
    public void getFriendsComplete(List<String> friendsListName) {
        friendList.clear();
        friendList.addAll(friendsListName);
        new SearchFriendsAsyncTask(friendList, new onSearchFriendCompleted() {
            @Override
            public void onTaskCompleted(List<ProfileObject> objectList) {
                // A null result shows no list; the progress dialog is dismissed either way.
                progress.dismiss();
                if(objectList != null){
                    displayFriendList(objectList);
                }
            }
        }).execute(account.get("token"),"2");

    }

    @Override
    public void getFriendsFailed(String msg) {
        // Failure path of the Facebook fetch: hides the dialog shown in onClick and shows the
        // message in a toast.
        progress.dismiss();
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds one row per ProfileObject with avatar, name, about text and follow icon; follow state
     * is recomputed from followingList each time a row is drawn.
     */
    class FriendListAdapter extends BaseAdapter {

        private List<ProfileObject> list;
        private LayoutInflater inflater;

        public FriendListAdapter(LayoutInflater inflater,
                                 List<ProfileObject> list) {
            this.inflater = inflater;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();

        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Local holder for a row's views and its follow flag; the click listeners capture it
            // as final, so each row toggles its own flag.
            class ViewHolder {
                CircleImageView imvHead;
                ImageView imvFollow;
                TextView tvUserName;
                TextView tvAboutUser;
                boolean follow = false;
            }
            try {
                // A fresh row is inflated on every call, so each row's holder and listeners belong
                // to that row alone.
                convertView = inflater.inflate(R.layout.adapter_friend_item,
                        null);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.imvHead = (CircleImageView) convertView
                        .findViewById(R.id.adapter_friend_item_photo);

                    viewHolder.tvUserName = (TextView) convertView
                            .findViewById(R.id.adapter_frient_item_username);
                    viewHolder.tvUserName.setText(list.get(position).name);
                    viewHolder.tvAboutUser = (TextView) convertView
                            .findViewById(R.id.adapter_frient_item_userabout);
                    convertView.setTag(viewHolder);


                if (!list.get(position).icon.equals("")) {
                    Picasso.with(getApplicationContext()).
                            load("http://" + list.get(position).icon )
                            .config(Bitmap.Config.RGB_565).placeholder(R.drawable.profile_head).error(R.drawable.profile_head)
                            .into(viewHolder.imvHead);
                }

                // An empty about text is set to "" explicitly.
                if (!list.get(position).adventurer.equals("")){
                    viewHolder.tvAboutUser.setText(list.get(position).adventurer);
                }else{
                    viewHolder.tvAboutUser.setText("");
                }

                viewHolder.imvFollow = (ImageView) convertView.findViewById(R.id.adapter_frient_item_follow);
                // Linear scan of followingList: the first matching id sets the flag and the
                // following icon, and no match leaves the layout's default icon.
                viewHolder.follow = false;
                for (int i = 0; i != followingList.size();i++){
                    if(list.get(position).id.equals(followingList.get(i))){
                        ApplicationUtils.logcat(TAG,"FriendListAdapter " + list.get(position).id);
                        viewHolder.follow = true;
                        viewHolder.imvFollow.setImageResource(R.drawable.icon_following);
                        break;
                    }
                }

                viewHolder.imvFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the row whose id equals Constants.priveza_id do nothing, so that
                        // account cannot be unfollowed or followed from here.
                        if(!list.get(position).id.equals(Constants.priveza_id)){
                            // The cache, flag and icon change before the server call, so the row
                            // shows the new state even while the request is still pending.
                            if(viewHolder.follow){

                                UserFollowCacheHelper.deleteUserFollowCache(list.get(position).id);

                                viewHolder.follow = false;
                                viewHolder.imvFollow
                                        .setImageResource(R.drawable.icon_unfollow);
                                new UserFollowHelper(new onUserUnfollowSucceed() {
                                    @Override
                                    public void taskCompleted(Boolean complete) {
                                        // After a successful unfollow, the follow objects are
                                        // downloaded again, and their names are only written to
                                        // the log.
                                        new UserFollowHelper(new onUserFollowObjectsDownloadCompleted() {
                                            @Override
                                            public void taskComplete(ArrayList<UserFollowObject> userFollowObjectArrayList) {
                                                for(int i=0;i!=userFollowObjectArrayList.size();i++){
                                                    Log.i(TAG, "following "+userFollowObjectArrayList.get(i).profileObject.name);
                                                }
                                            }
                                        },GlobalSettings.getAccount(getApplicationContext()).first,GlobalSettings.getAccount(getApplicationContext()).second).getListOfUserFollowObjectInBackground();
                                    }
                                }, GlobalSettings.getAccount(getApplicationContext()).first,GlobalSettings.getAccount(getApplicationContext()).second)
                                        .unFollowUser(list.get(position).id);
                                // remove(Object) drops only the first matching id, so a duplicated
                                // id would leave the user still marked as followed.
                                followingList
                                        .remove(list.get(position).id);

                            }else{
                                UserFollowCacheHelper.addUserFollowCache(list.get(position).id);

                                viewHolder.follow = true;
                                viewHolder.imvFollow
                                        .setImageResource(R.drawable.icon_following);
                                // The follow callback is empty, so the row and followingList keep
                                // the optimistic state whatever the server replies.
                                new UserFollowHelper(new onUserFollowSucceed() {
                                    @Override
                                    public void taskCompleted(Boolean complete) {

                                    }
                                }, GlobalSettings.getAccount(getApplicationContext()).first,GlobalSettings.getAccount(getApplicationContext()).second).
                                        followUser(list.get(position).id);
                                followingList
                                        .add(list.get(position).id);

                            }
                            // Refreshes all rows and starts a new server fetch of followings.
                            updateAdapter();
                        }
                    }
                });

                // Opening a profile passes the row's id, about text, name and current follow flag,
                // so the profile screen starts with the state shown in this row.
                viewHolder.imvHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getApplicationContext(),UserProfileActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id",list.get(position).id);
                        bundle.putString("about",list.get(position).adventurer);
                        bundle.putString("name", list.get(position).name);
                        bundle.putBoolean("follow",viewHolder.follow);
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });

            } catch (Exception e) {
                // Any failure while binding is only printed, and the row is returned with whatever
                // was filled in before the failure.
                e.printStackTrace();
            }


            return convertView;
        }
    }

    public void displayFriendList(List<ProfileObject> results) {
        ApplicationUtils.logcat(TAG,"displayFriendList size " + results.size());
        // Non-empty results replace the adapter field that updateAdapter uses; zero results show a
        // one-item ArrayAdapter with the empty-list message and leave that field unchanged.
        if (results.size() != 0) {
            adapter = new FriendListAdapter(getLayoutInflater(), results);
            lvFriend.setAdapter(adapter);
        }else{
            List<String> result = new ArrayList<String>();
            result.add(ApplicationUtils.getResStr(getApplicationContext(), R.string.empty_list_msg));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchFriendsActivity.this, android.R.layout.simple_list_item_1, result);
            lvFriend.setAdapter(adapter);
        }
    }

    /**
     * Asynchronously reads the "Activity" rows with type "follow" and fromUser equal to userId,
     * then merges each toUser into followingList and saves them to preferences.
     */
    public void getFollowings(String userId) {
        final ArrayList<String> _list = new ArrayList<String>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
        query.whereEqualTo("type", "follow");
        query.whereEqualTo("fromUser", userId);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> followingList,
                             ParseException e) {
                if (e == null) {
                    // The count is saved only when rows exist, and it counts every row, including
                    // rows without toUser: 3 rows of which 2 have toUser store "3".
                    if (followingList.size() > 0) {
                        account.setFollowing(String.valueOf(followingList
                                .size()));
                        ApplicationUtils.logcat(TAG,"getFollowings() Followings " + account.getFollowing());
                        for (int i = 0; i < followingList.size(); i++) {
                            if (followingList.get(i).containsKey(
                                    "toUser")) {
                                ApplicationUtils.logcat(TAG,"getFollowings() Followings toUser " + followingList
                                        .get(i).get("toUser").toString());
                                // The callback parameter hides the field of the same name, so the
                                // activity's list is reached through SearchFriendsActivity.this;
                                // ids already present are skipped to avoid duplicates.
                                if (!SearchFriendsActivity.this.followingList
                                        .contains(followingList.get(i).get("toUser").toString())) {
                                    SearchFriendsActivity.this.followingList.add(followingList.get(
                                            i).get("toUser").toString());
                                }
                                _list.add(followingList.get(i)
                                        .get("toUser").toString());
                            }
                        }
                    }
                    // Runs on every successful query, so zero rows saves an empty following list;
                    // on error nothing is saved.
                    account.setFollowingList(ParseHandler.setFollowingString(_list));
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen, and the item is still passed to super.
        if(id==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * EventBus handler: a follow adds the id without a duplicate check, an unfollow removes one
     * occurrence, then all rows are redrawn.
     */
    public void onEvent(FollowingUpdateEvent event){
        ApplicationUtils.logcat(TAG,"UpdateFollowStateEvent " + event.userid);
        ApplicationUtils.logcat(TAG,"UpdateFollowStateEvent isFollow " + event.following);
        ApplicationUtils.logcat(TAG,"UpdateFollowStateEvent Old followings " + followingList.size());
        if(event.following){
            followingList.add(event.userid);
        }else{
            followingList.remove(event.userid);
        }
        ApplicationUtils.logcat(TAG,"UpdateFollowStateEvent new followings" + followingList.size());
        updateAdapter();
    }

    private void updateAdapter(){
        // The new server fetch is asynchronous, so the rows redrawn here reflect the local list,
        // and later merges show only on the next refresh.
        getFollowings(user_id);
        ParseHandler.setFollowingString(followingList);
        adapter.notifyDataSetChanged();
        // Setting the same adapter again forces every visible row to be rebuilt by getView.
        lvFriend.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering is wrapped because it runs even if registration never took place.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void setUpTwitter(){
        // After a successful Twitter login, the callback saves the id, token and secret, then runs
        // the same following-list lookup as the Twitter button with source "1"; logout does
        // nothing.
        mTwitter4a = new Twitter4A(this, Constants.TWITTER_KEY,
                Constants.TWITTER_SECRECT) {

            @Override
            protected void loginCallback() {
                profileSetting.setTwitterId(String
                        .valueOf(this.getUserID()));
                profileSetting.setTwitterToken(this.getToken());
                profileSetting.setTwitterSecrectToken(this
                        .getTokenSecret());
                // Shown here because login finishes outside onClick; the search callback below
                // dismisses it.
                progress.show();
                GetTwitterFollowingListAsyncTask twitterTask = new GetTwitterFollowingListAsyncTask(new onGetTwitterFollowingListCompleted() {
                    @Override
                    public void onTaskCompleted(ArrayList<String> friendList) {
                        new SearchFriendsAsyncTask(friendList,new onSearchFriendCompleted() {
                            @Override
                            public void onTaskCompleted(List<ProfileObject> objectList) {
                                progress.dismiss();
                                if (objectList != null){
                                    displayFriendList(objectList);
                                }
                            }
                        }).execute(account.get("token"),"1");

                    }
                });
                twitterTask.execute(profileSetting.getTwitterId());

            }

            @Override
            protected void logoutCallback() {}
        };
    }
    private void setButton(boolean onSearch){
        // Only a false argument has an effect: it resets all three icons and clears the filter,
        // while onClick passes true and sets the icons itself.
        if(!onSearch){
            btnEmail.setImageResource(R.drawable.icon_search_friend_mail_default);
            btnFacebook.setImageResource(R.drawable.icon_search_friend_fb_default);
            btnTwitter.setImageResource(R.drawable.icon_search_friend_twitter_default);
            lvFriend.clearTextFilter();
        }
    }
    @Override
    public void onClick(View v) {
        setButton(true);

        switch (v.getId()){
            // Every branch checks the network first; without it, only a toast is shown.
            case R.id.fragment_serach_friends_btn_fb:
                if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {
                    btnEmail.setImageResource(R.drawable.icon_search_friend_mail_default);
                    btnFacebook.setImageResource(R.drawable.icon_search_friend_fb_active);
                    btnTwitter.setImageResource(R.drawable.icon_search_friend_twitter_default);

                    // A Facebook login or a stored Facebook id sends the request straight to
                    // FacebookUtils, whose result comes back through getFriendsComplete or
                    // getFriendsFailed.
                    if(account.getLoginType().equals("facebook") || profileSetting.getFacebookId() != "") {
                        progress.show();
                        FacebookUtils.getFriends(SearchFriendsActivity.this, callbackManager, this);

                    }else{
                        //dont have token
                        if (fbList.size() > 0){
                            progress.show();
                            SearchFriendsAsyncTask searchTask = new SearchFriendsAsyncTask(fbList, new onSearchFriendCompleted() {
                                @Override
                                public void onTaskCompleted(List<ProfileObject> objectList) {
                                    progress.dismiss();
                                    if(objectList != null){
                                        displayFriendList(objectList);
                                    }

                                }
                            });
                            // Reuses the identifiers already held in fbList with source "2", so no
                            // new Facebook request is made.
                            searchTask.execute(account.get("token"),"2");
                        }else{
                            // With no token and no held identifiers, the Facebook app must be
                            // installed before friends can be fetched.
                            if(SocialNetworkUtils.isFacebookInstalled(getApplicationContext())) {
                                progress.show();
                                FacebookUtils.getFriends(SearchFriendsActivity.this, callbackManager, this);
                            }else{
                                ApplicationUtils.toaster(getApplicationContext(),R.string.facebook_not_install);
                            }
                        }

                    }
                }else{
                    ApplicationUtils.toaster(getApplicationContext(),getResources().getString(R.string.no_network));
                }
                break;
            case R.id.fragment_serach_friends_btn_email:
                if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {
                    // Without READ_CONTACTS, only the permission request is made, and
                    // onRequestPermissionsResult continues the flow; the email branch leaves the
                    // button icons unchanged.
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                        // request the permission. The result will be received in onRequestPermissionResult()
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        // read the contacts
                        getFollowerFromContact();
                    }
                } else {
                    ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
                }
                break;
            case R.id.fragment_serach_friends_btn_twitter:
                if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {

                    btnEmail.setImageResource(R.drawable.icon_search_friend_mail_default);
                    btnFacebook.setImageResource(R.drawable.icon_search_friend_fb_default);
                    btnTwitter.setImageResource(R.drawable.icon_search_friend_twitter_active);

                    // A Twitter login or a stored Twitter id looks up followings by that id;
                    // otherwise login() is called, and loginCallback runs the same lookup.
                    if(account.getLoginType().equals("twitter") || profileSetting.getTwitterId() != "") {
                        progress.show();
                        GetTwitterFollowingListAsyncTask twitterTask = new GetTwitterFollowingListAsyncTask(new onGetTwitterFollowingListCompleted() {
                            @Override
                            public void onTaskCompleted(ArrayList<String> friendList) {
                                new SearchFriendsAsyncTask(friendList,new onSearchFriendCompleted() {
                                    @Override
                                    public void onTaskCompleted(List<ProfileObject> objectList) {
                                        progress.dismiss();
                                        if (objectList != null){
                                            displayFriendList(objectList);
                                        }
                                    }
                                }).execute(account.getToken(),"1");

                            }
                        });
                        twitterTask.execute(profileSetting.getTwitterId());
                    }else{
                        //dont have token
                        mTwitter4a.login();
                    }
                } else {
                    ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
                }
                break;
        }
    }
}
