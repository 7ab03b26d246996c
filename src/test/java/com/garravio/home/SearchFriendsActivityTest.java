/*
 * Drives friend search against the account server. A name typed into the options-menu SearchView
 * lists the matching account, and its follow icon toggles a follow Activity record, which
 * follows() counts. A blank query must end in the server's refusal as a toast. Contact search
 * reads from the Contacts provider, which serves one e-mail address and one phone number. When the
 * server rejects the token, that search must close its progress dialog.
 */
package com.garravio.home;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.parse.ParseQuery;
import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendsActivityTest {

    @Test
    public void findsAUserByNameAndFollowsThem() throws Exception {
        Social.clearShared();
        JSONObject me = Social.account("Me");
        Social.logIn(me);
        // The nanoTime suffix makes the name unique among accounts already on the server, so
        // exactly one row matches.
        String name = "Quinta" + System.nanoTime();
        JSONObject quinta = Social.account(name);
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();

        searchView(search).setQuery(name, false);
        ListView list = search.findViewById(R.id.fragment_serach_friends_listview);
        AccountServer.await(() -> list.getChildCount() == 1 && Social.shows(list.getChildAt(0), name));
        list.getChildAt(0).findViewById(R.id.adapter_frient_item_follow).performClick();

        AccountServer.await(() -> follows(me, quinta) == 1);
    }

    @Test
    public void showsAFollowedUserAsFollowedAndUnfollowsThenFollowsThemOnce() throws Exception {
        Social.clearShared();
        JSONObject me = Social.account("Me");
        Social.logIn(me);
        String name = "Quinta" + System.nanoTime();
        JSONObject quinta = Social.account(name);
        // The built-in account is followed too. The await below lasts until the cached following
        // list is filled, so the row can be drawn as already followed.
        Social.follow(me, Constants.priveza_id);
        Social.follow(me, quinta.getString("userid"));
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        AccountServer.await(() -> !new AccountPreference(search).getFollowingList().isEmpty());

        searchView(search).setQuery(name, false);
        ListView list = search.findViewById(R.id.fragment_serach_friends_listview);
        AccountServer.await(() -> list.getChildCount() == 1 && Social.shows(list.getChildAt(0), name));
        ImageView follow = list.getChildAt(0).findViewById(R.id.adapter_frient_item_follow);
        // An already-followed account shows icon_following. The first click removes the follow
        // record, and the row stays listed. The second click follows again and must leave exactly
        // one record, not two.
        assertEquals(R.drawable.icon_following, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        AccountServer.await(() -> follows(me, quinta) == 0 && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.adapter_frient_item_follow).performClick();
        AccountServer.await(() -> follows(me, quinta) == 1);
    }

    /**
     * Counts follow Activities from one user id to another. The tests expect 0 or 1, so a repeated
     * follow would show up as 2.
     */
    private static int follows(JSONObject from, JSONObject to) throws Exception {
        return ParseQuery.getQuery("Activity").whereEqualTo("type", "follow")
                .whereEqualTo("fromUser", from.getString("userid")).whereEqualTo("toUser", to.getString("userid")).count();
    }

    @Test
    public void aBlankQueryShowsTheServersRefusal() throws Exception {
        Social.logIn(Social.account("Me"));
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        searchView(search).setQuery("  ", false);
        assertNull(ShadowToast.getTextOfLatestToast()); // the typed search does not hold the screen
        // The blank text still reaches the server, and its refusal "keyword is empty" arrives as a
        // toast.
        AccountServer.await(() -> "keyword is empty".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void findsTheAccountsOfThePhonesContacts() throws Exception {
        Social.clearShared();
        Social.logIn(Social.account("Me"));
        // A new account is registered under a fresh e-mail, and the Contacts provider returns that
        // same address, so the e-mail search finds exactly that account.
        String email = AccountServer.newEmail();
        AccountServer.post("login/email_register", "email", email, "password", "pw", "name", "Olga");
        Contacts.email = email;
        // Registers Contacts under the system contacts authority, so the activity's contact
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        shadowOf(search).grantPermissions(Manifest.permission.READ_CONTACTS);

        search.findViewById(R.id.fragment_serach_friends_btn_email).performClick();
        ListView list = search.findViewById(R.id.fragment_serach_friends_listview);
        AccountServer.await(() -> list.getChildCount() == 1 && Social.shows(list.getChildAt(0), "Olga"));
    }

    @Test
    public void aContactSearchTheServerRefusesClosesTheProgressDialog() throws Exception {
        Social.logIn(Social.account("Me"));
        // An unknown token makes the server refuse. The progress dialog shown on the tap must be
        // dismissed by the time the "Nothing here yet" toast appears.
        new AccountPreference(RuntimeEnvironment.getApplication()).setToken("no-such-token");
        Contacts.email = AccountServer.newEmail();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        shadowOf(search).grantPermissions(Manifest.permission.READ_CONTACTS);

        search.findViewById(R.id.fragment_serach_friends_btn_email).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AccountServer.await(() -> "Nothing here yet".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static SearchView searchView(SearchFriendsActivity search) {
        return (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.search).getActionView();
    }

    /** The phone's contacts: one e-mail address and one phone number. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the test can set the address before Robolectric creates the provider
         * instance.
         */
        static String email;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds one row with the caller's projection: the e-mail for the Email content URI,
            // and a phone number for any other URI. addRow needs one value per column, so the
            // projection must have exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) ? email : "+44 20 7946 0000" });
            return cursor;
        }

        /**
         * The remaining operations do nothing, since the search only reads contacts.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
