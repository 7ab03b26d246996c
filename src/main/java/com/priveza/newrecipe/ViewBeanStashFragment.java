/*
 * Shows one bean stash entry as a read-only detail screen. onCreateView inflates the layout, binds
 * and disables its views through init_view, then takes the bean stash and its ParseObject from a
 * sticky EventBus event. It reads the created time, object id and like flag from the host
 * activity's intent, and the local feed cache's like flag, when a cache entry exists, replaces the
 * intent's. setBeanData then fills the author header through an async profile lookup, the like and
 * comment counters, the photo and rating, the green and/or roasted sections chosen by the status
 * string, and the flavor grid. The like icon toggles the like remotely and in the cache; the
 * comment icon and both counters open CommentActivity.
 */
package com.priveza.newrecipe;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priveza.acaiacoffee.cache.FeedCacheHelper;
import com.priveza.acaiacoffee.entities.FeedCache;
import com.priveza.acaiacoffee.like.LikeUnlikeHelper;
import com.priveza.acaiaobjects.BeanStash;
import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.asynctasks.GetProfileAsync;
import com.priveza.asynctasks.onGetProfileCompleted;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.comments.CommentActivity;
import com.priveza.utility.GlobalSettings;
import com.garravio.profile.UserProfileActivity;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Fragment whose views are all bound once in init_view and then filled once from the sticky event
 * in onCreateView; later changes come only from the like toggle.
 */
public class ViewBeanStashFragment extends Fragment {

    public static final String TAG = "ViewBeanStashFragment ";

    private static final Boolean if_log = true;

    /**
     * Status strings compared against BeanStash.getStatus() in setBeanData to decide which of the
     * green and roasted sections are shown and filled.
     */
    public final static String BEAN_STATUS_GREEN = "GreenBean";
    public final static String BEAN_STATUS_ROASTED = "RoastBean";
    public final static String BEAN_STATUS_GREENANDROASTED = "GreenRoastBean";

    public final static String IF_ENABLE_SAVE = "ifenablesave";

    /* Regular Text View */
    TextView user_name;
    TextView user_location;
    TextView create_time;
    TextView bean_farm_name;
    private TextView green_bean_variety;
    TextView green_bean_editcountry;
    TextView green_bean_editregion;
    TextView green_bean_editweight;
    TextView green_bean_editprice;
    TextView green_bean_editprocess;
    TextView green_bean_editaltitude;
    TextView green_bean_editnotes;
    TextView roast_bean_rostry;
    TextView roast_bean_roaster;
    TextView roast_bean_editorigin;
    TextView roast_bean_editweight;
    TextView roast_bean_editprice;
    TextView roast_bean_editnotes;
    TextView roast_bean_roast_date;
    TextView roast_bean_name_textview;
    TextView roast_bean_roasting;
    private TextView tvLikes;
    private TextView tvComments;

    /* Spacing */
    FrameLayout greenBeanSpacingLayout;
    FrameLayout roastBeanSpacingLayout;

    /* Layouts */
    RelativeLayout greenBeanStatusLayout;
    RelativeLayout roastedBeanStatusLayout;
    LinearLayout addGreenBeanLayout;
    LinearLayout addRoastedBeanLayout;

    CircleImageView user_icon;
    ImageView beanStashPhoto;
    private ImageView imvLike;
    private ImageView imvComment;
    RatingBar beanRatingBar;

    /* Flavor Gridview */
    private RelativeLayout flavorContariner;
    private GridView flavorGridView;
    ArrayList<String> flavors = new ArrayList<>();
    /**
     * Adapter holding the flavor strings shown in flavorGridView; it starts empty in init_view and
     * is refilled by setFlavor.
     */
    private com.garravio.beanstash.FlavorGridViewAdapter flavorGridViewAdapter;

    /**
     * Bean stash model taken from the sticky event; goToCommentActivity does nothing while it is
     * still null.
     */
    private BeanStash beanStash;
    /**
     * Server-side record for the same entry, used for its object id in the cache lookup and as the
     * target of like and unlike calls.
     */
    private ParseObject beanstashParseObject;
    private String created_time;
    /**
     * Current like state, first from the intent's "like" extra, then from the feed cache if one is
     * found, then flipped by each tap on the like icon.
     */
    private boolean if_likes = false;
    /**
     * Local cache row for this entry; null when FeedCacheHelper has no row for the object id, in
     * which case the counters are not updated on like taps.
     */
    private FeedCache feedCache;
    /**
     * Object id from the intent extras; stays empty if the intent has no "objectId" key and is
     * what CommentActivity receives as its target id.
     */
    private String objectId = "";

    Boolean if_show_add_green_bean_layout = false;
    Boolean if_show_add_roast_bean_layout = false;
    /**
     * Request code passed to startActivityForResult and also the value onActivityResult compares
     * the result code against.
     */
    private static final int COMMENT = 0;

    public ViewBeanStashFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_bean_stash, container, false);
        // Views must be bound before setBeanData runs, since it writes straight into these fields.
        init_view(v);

        // The bean stash is handed over through a sticky event rather than intent extras; without
        // it the fragment shows only the empty layout and logs an error.
        BeanStashStickyEvent stickyEvent = EventBus.getDefault().getStickyEvent(BeanStashStickyEvent.class);

        if (stickyEvent != null) {
            beanstashParseObject = stickyEvent.beanStashFeed.beanStashParseObject;
            // Each extra is read only when its key is present; created_time is also skipped when
            // its value is null, so the field stays null and the time label ends up empty.
            if(getActivity().getIntent().getExtras() != null)
            {
                if(getActivity().getIntent().getExtras().containsKey("created_time")&& null != getActivity().getIntent().getExtras().getString("created_time"))
                    created_time = getActivity().getIntent().getExtras().getString("created_time");
                if(getActivity().getIntent().getExtras().containsKey("objectId"))
                    objectId = getActivity().getIntent().getExtras().getString("objectId");
                if(getActivity().getIntent().getExtras().containsKey("like"))
                    if_likes = getActivity().getIntent().getExtras().getBoolean("like");
            }
            Log.i(TAG, "Beanstashid="+beanstashParseObject.getObjectId());

            // The cache is looked up by the ParseObject's id, not by the objectId extra, and its
            // like flag overrides the one from the intent.
            feedCache = FeedCacheHelper.getFeedCacheById(beanstashParseObject.getObjectId());
            if (feedCache != null) {
                Log.i(TAG, "Found feed cache");
                if_likes = feedCache.if_like;
            } else {
                Log.i(TAG, "No feed cache");
            }



            beanStash = new BeanStash();
            beanStash = stickyEvent.beanStashFeed.beanStash;
            setBeanData(beanStash);
            // Removing the sticky event after use keeps a later opening of this screen from
            // showing this same entry again.
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }else
            Log.e(TAG,"Null BeanStashStickyEvent");

        return v;
    }

    /**
     * Fills every section from the given bean stash; called once from onCreateView after init_view
     * and after if_likes, feedCache and created_time are set.
     */
    private void setBeanData(final BeanStash beanStash)
    {
        Log.i(TAG, "Setting bean stash...");
        Log.i(TAG, "Bean status : " + beanStash.getStatus());

        // The author's icon, name and location arrive later through this callback, so they stay at
        // their layout defaults until the lookup finishes.
        GetProfileAsync getProfileAsync = new GetProfileAsync(new onGetProfileCompleted() {
            @Override
            public void onTaskCompleted(ProfileObject profileObject) {
                Picasso.with(getActivity()).
                        load(profileObject.icon).
                        placeholder(R.drawable.profile_head). // optional
                        error(R.drawable.profile_head).          // optional
                        into(user_icon);
                user_name.setText(profileObject.name);
                user_location.setText(profileObject.location);

            }
        });
        // Passes the bean stash owner's user id and the second element of the account pair from
        // GlobalSettings to the profile lookup.
        getProfileAsync.execute(beanStash.getUserID(), GlobalSettings.getAccount(getActivity()).second);

        create_time.setText(created_time);

        // The click handler reads the name and location from the text views at tap time, so a tap
        // before the profile lookup finishes passes whatever text they hold then.
        user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", beanStash.getUserID());
                bundle.putString("name", user_name.getText().toString());
                bundle.putString("location",user_location.getText().toString());

                intent.putExtras(bundle);

                getActivity().startActivity(intent);
            }
        });

        /*Like*/

        if (if_likes) {
            // The like icon's initial look follows if_likes as resolved in onCreateView.
            imvLike.setBackgroundResource(R.drawable.icon_like_active);
        } else {
            imvLike.setBackgroundResource(R.drawable.icon_like_default);
        }

        // Each tap flips if_likes, swaps the icon and calls the matching LikeUnlikeHelper method;
        // unlike passes the first element of the account pair, like passes the activity.
        imvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (if_likes) {
                    imvLike.setBackgroundResource(R.drawable.icon_like_default);
                    if_likes = false;
                    LikeUnlikeHelper.unLike("beanStash", beanstashParseObject, GlobalSettings.getAccount(getActivity()).first);
                } else {
                    imvLike.setBackgroundResource(R.drawable.icon_like_active);
                    if_likes = true;
                    LikeUnlikeHelper.like(beanstashParseObject, "beanStash", getActivity());
                }
                // Keeps the cached count in step with the toggle: a cached count of 5 becomes 6 on
                // like and goes back to 5 on unlike, and the row is saved before the label is
                // rewritten as "6 Likes" with the localized word.
                if (feedCache != null) {
                    feedCache.likecount = feedCache.likecount + (if_likes ? 1 : -1);
                    feedCache.if_like = if_likes;
                    feedCache.save();
                    tvLikes.setText(String.valueOf(feedCache.likecount) + " " + getStr(R.string._Likes));
                }

            }
        });

        // With no cache row, reading feedCache throws here; the exception is logged and both
        // counter labels keep their layout text.
        try{
            tvLikes.setText(String.valueOf(feedCache.likecount) + " " + getStr(R.string._Likes));
            tvComments.setText(String.valueOf(feedCache.commentcount) + " " + getStr(R.string._Comments));
        }
        catch (Exception e)
        {
            ApplicationUtils.logError(TAG,e.getMessage());
        }

        bean_farm_name.setText(beanStash.getFarmName());

        // Picasso loads the photo asynchronously and shows the logo drawable while loading and if
        // the load fails.
        try {
            // Load the bean stash photo
            Picasso.with(getActivity())
                    .load(beanStash.getPhoto())
                    .placeholder(R.drawable.priveza_big_logo)
                    .error(R.drawable.priveza_big_logo)
                    .into(beanStashPhoto);
        } catch (Exception e) {
            logcat("set picture error");
        }

        beanRatingBar.setRating(beanStash.getRate());

        // TODO orgin trasnlate
        if (beanStash.getStatus().equals(BEAN_STATUS_GREEN)) {

            // Green-only entries hide the roasted status block and its spacing, then show and fill
            // the green section.
            roastedBeanStatusLayout.setVisibility(View.GONE);
            roastBeanSpacingLayout.setVisibility(View.GONE);

            showGreenBeanLayout();
            setGreenBeanLayout(beanStash);

        }
        else if (beanStash.getStatus().equals(BEAN_STATUS_ROASTED)) {

            // Roasted-only entries mirror the green case, hiding the green status block and
            // spacing.
            greenBeanStatusLayout.setVisibility(View.GONE);
            greenBeanSpacingLayout.setVisibility(View.GONE);

            showRoastBeanLayout();
            setRoastBeanLayout(beanStash);
        }
        else if (beanStash.getStatus().equals(BEAN_STATUS_GREENANDROASTED)) {

            // Entries with both states show and fill both sections; any other status string
            // changes neither section and leaves the layout's defaults.
            showGreenBeanLayout();
            showRoastBeanLayout();

            setGreenBeanLayout(beanStash);
            setRoastBeanLayout(beanStash);

        }


        // Flavors are stored as one comma-separated string, for example "cocoa,berry,citrus"
        // becomes three grid cells; a null flavor string throws, is caught and only logged.
        try {
            logcat("flavours " + beanStash.getFlavor());
            ArrayList<String> flavor = new ArrayList<>();
            String[] flavorInString = (beanStash.getFlavor()).split(",");
            for(int i = 0; i!= flavorInString.length; ++i) {
                flavor.add(flavorInString[i]);
            }
            setFlavor(flavor);
        }catch (Exception e) {
            logcat("Setting flavor error");
        }

    }

    /**
     * Fills the green section; weight and price are shown with String.valueOf, so no rounding is
     * applied to them.
     */
    private void setGreenBeanLayout(BeanStash beanStash) // For Green Bean
    {

        // Farm product variety
        if(null != beanStash.getVariety() )
        {
            // Varieties starting with an underscore are passed to ApplicationUtils.getOriginStr
            // with 3 for display text; other values are shown as stored, and a null variety leaves
            // the label unchanged.
            if(beanStash.getVariety().startsWith("_"))
                green_bean_variety.setText(ApplicationUtils.getOriginStr(getActivity(), 3, beanStash.getVariety()));
            else
                green_bean_variety.setText(beanStash.getVariety());

        }

        green_bean_editcountry.setText(beanStash.getCountry());
        green_bean_editregion.setText(beanStash.getRegion());
        green_bean_editweight.setText(String.valueOf(beanStash.getGreenWeight()));
        green_bean_editprice.setText(String.valueOf(beanStash.getGreenPrice()));

        green_bean_editnotes.setText(beanStash.getGreenNote());

    }

    /**
     * Fills the roasted section, including the roasting level looked up from the string arrays
     * below.
     */
    private void setRoastBeanLayout(BeanStash beanStash)
    {

        // Bean names starting with an underscore are passed to ApplicationUtils.getOriginStr with
        // 4; other names are shown as stored.
        if(beanStash.getBeanName().startsWith("_"))
            roast_bean_name_textview.setText(ApplicationUtils.getOriginStr(getActivity(), 4, beanStash.getBeanName()));
        else
            roast_bean_name_textview.setText(beanStash.getBeanName());
        roast_bean_rostry.setText(beanStash.getRoastery());
        roast_bean_roast_date.setText(beanStash.getRoastDate());
        roast_bean_roaster.setText(beanStash.getRoaster());
        roast_bean_editorigin.setText(beanStash.getRoastOrigin());
        roast_bean_editweight.setText(String.valueOf(beanStash.getWeight()));
        // The pattern keeps at least one and at most three decimals: 12 shows as "12.0", 12.5 as
        // "12.5" and 3.14159 as "3.142".
        DecimalFormat decimalFormat = new DecimalFormat("0.0##");
        roast_bean_editprice.setText(decimalFormat.format(beanStash.getPrice()));

        /* Roasting */
        ApplicationUtils.logcat(TAG,"roasting : "+beanStash.getRoasting());
        // The stored roasting value is matched against _arry_roasting and the entry at the same
        // index in arry_roasting is shown, so the two arrays must stay in the same order and
        // length; with no match the label keeps its previous text.
        for (int i = 0; i < getResources().getStringArray(R.array._arry_roasting).length; ++i) {
            if (beanStash.getRoasting().equals(getResources().getStringArray(R.array._arry_roasting)[i]))
            {
                ApplicationUtils.logcat(TAG,"roasting trans: "+getResources().getStringArray(R.array.arry_roasting)[i]);
                roast_bean_roasting.setText(getResources().getStringArray(R.array.arry_roasting)[i]);
                break;
            }
        }

        roast_bean_editnotes.setText(beanStash.getNote());
    }

    /**
     * Reveals the green section by hiding its spacer and making its content visible.
     */
    private void showGreenBeanLayout()
    {
        greenBeanSpacingLayout.setVisibility(View.GONE);
        addGreenBeanLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Roasted counterpart of showGreenBeanLayout.
     */
    private void showRoastBeanLayout()
    {
        roastBeanSpacingLayout.setVisibility(View.GONE);
        addRoastedBeanLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Converts density-independent pixels to pixels with the display density and truncates: 70 dp
     * at density 2.0 gives 140, and 10.7 px becomes 10.
     */
    public static int convertDpToPixels(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return (int)px;
    }

    /**
     * Fills the flavor grid and sizes its height to the number of rows, three cells per row and 35
     * dp per row.
     */
    private void setFlavor(ArrayList<String> flavor)
    {

        Log.i(TAG,"size"+String.valueOf(flavor.size()));
        // A list can only be empty here when the flavor string holds nothing but commas; the
        // placeholder "Flavor" is then added without clearing the adapter or resizing the grid.
        if(flavor.size() == 0)
        {
            flavorGridViewAdapter.add("Flavor");
            flavorGridViewAdapter.notifyDataSetChanged();
        }
        else
        {
            // Empty entries, such as the single one that an empty flavor string splits into, are
            // shown as the placeholder "Flavor".
            flavorGridViewAdapter.clear();
            for (int i = 0; i != flavor.size(); ++i) {
                if(flavor.get(i).equals(""))
                    flavorGridViewAdapter.add("Flavor");
                else
                    flavorGridViewAdapter.add(flavor.get(i));
            }
            flavorGridViewAdapter.notifyDataSetChanged();
            // Rows round up: 4 flavors need 4/3+1 = 2 rows, 70 dp, while 6 flavors give exactly 2
            // rows, also 70 dp; 3 flavors give 1 row, 35 dp.
            ViewGroup.LayoutParams params = flavorGridView.getLayoutParams();

            // Three flavors per grid row
            if (flavor.size() % 3 != 0)
                params.height = convertDpToPixels((flavor.size() / 3 + 1) * 35, getActivity());
            else
                params.height = convertDpToPixels((flavor.size() / 3) * 35, getActivity());
            flavorGridView.setLayoutParams(params);
            flavorGridView.setAdapter(flavorGridViewAdapter);
        }

    }

    /**
     * Binds every view from the inflated layout, sets up the empty flavor grid and the comment
     * click handlers, then makes the form read-only.
     */
    public void init_view(View v)
    {
        user_icon = (CircleImageView) v.findViewById(R.id.fragment_view_bean_stash_author_icon);
        user_name = (TextView) v.findViewById(R.id.fragment_view_bean_stash_author_name);
        user_location = (TextView) v.findViewById(R.id.fragment_view_bean_stash_author_location);
        create_time = (TextView) v.findViewById(R.id.fragment_view_bean_stash_updated_time);

        /* Farm Product Package */
        bean_farm_name = (TextView) v.findViewById(R.id.fragment_view_bean_stash_beanstash_edit_farm_product);

        /* Rating */
        beanRatingBar = (RatingBar) v.findViewById(R.id.fragment_view_bean_stash_ratingbar);

        /* Green Bean */
        green_bean_variety = (TextView) v.findViewById(R.id.fragment_view_bean_stash_variety_text);
        green_bean_editcountry = (TextView) v.findViewById(R.id.fragment_view_bean_stash_green_bean_editcountry);
        green_bean_editregion = (TextView) v.findViewById(R.id.fragment_view_bean_stash_green_bean_editregion);
        green_bean_editweight = (TextView) v.findViewById(R.id.fragment_view_bean_stash_green_bean_editweight);
        green_bean_editprice = (TextView) v.findViewById(R.id.fragment_view_bean_stash_green_bean_editprice);
        green_bean_editprocess = (TextView) v.findViewById(R.id.fragment_view_bean_stash_green_bean_editprocess);
        green_bean_editaltitude = (TextView) v.findViewById(R.id.fragment_view_bean_stash_green_bean_editaltitude);
        green_bean_editnotes = (TextView) v.findViewById(R.id.fragment_view_bean_stash_green_bean_editnotes);

        /* Roasted Bean */
        roast_bean_editnotes = (TextView) v.findViewById(R.id.fragment_view_bean_stash_roasted_bean_notes);
        roast_bean_name_textview = (TextView) v.findViewById(R.id.fragment_view_bean_stash_bean_name_textView);
        roast_bean_rostry = (TextView) v.findViewById(R.id.fragment_view_bean_stash_roasted_bean_roastry);
        roast_bean_roaster = (TextView) v.findViewById(R.id.fragment_view_bean_stash_roasted_bean_roaster);
        roast_bean_editorigin = (TextView) v.findViewById(R.id.fragment_view_bean_stash_roasted_bean_origin);
        roast_bean_roast_date = (TextView) v.findViewById(R.id.fragment_view_bean_stash_roasted_bean_roast_date);
        roast_bean_editweight = (TextView) v.findViewById(R.id.fragment_view_bean_stash_roasted_bean_weight);
        roast_bean_editprice = (TextView) v.findViewById(R.id.fragment_view_bean_stash_roasted_bean_price);
        roast_bean_roasting = (TextView) v.findViewById(R.id.fragment_view_bean_stash_roasted_bean_roasting_textview);

        /* Picture */
        beanStashPhoto = (ImageView) v.findViewById(R.id.fragment_view_bean_stash_photo);

        /* Flavor */
        flavorContariner = (RelativeLayout) v.findViewById(R.id.fragment_view_bean_stash_flavour_container);
        // The flavor list is empty at this point, so the starting height is (0/3+1)*33 = 33 dp,
        // one row, until setFlavor resizes it.
        ArrayList<String> flavor = new ArrayList<>();
        flavorGridView = (GridView) v.findViewById(R.id.fragment_view_bean_stash_flavour_grid);
        flavorGridViewAdapter = new com.garravio.beanstash.FlavorGridViewAdapter(getActivity(),
                R.layout.flavor_element, flavor);
        flavorGridView.getHeight();
        ViewGroup.LayoutParams params2 = flavorGridView.getLayoutParams();
        Log.i("","pixels"+String.valueOf(convertDpToPixels((flavor.size() / 3 + 1) * 33, getActivity())));
        params2.height = convertDpToPixels((flavor.size() / 3 + 1) * 33, getActivity());

        flavorGridView.setLayoutParams(params2);

        flavorGridView.setAdapter(flavorGridViewAdapter);

        /* Spacing */
        greenBeanSpacingLayout = (FrameLayout) v.findViewById(R.id.fragment_view_bean_stash_layout_add_green_bean_spacing);
        roastBeanSpacingLayout = (FrameLayout) v.findViewById(R.id.fragment_view_bean_stash_layout_add_roast_bean_spacing);

        /* Layouts */
        addGreenBeanLayout = (LinearLayout) v.findViewById(R.id.fragment_view_bean_stash_layout_add_green_bean);
        addRoastedBeanLayout = (LinearLayout) v.findViewById(R.id.fragment_view_bean_stash_layout_add_roasted_bean);
        greenBeanStatusLayout = (RelativeLayout) v.findViewById(R.id.fragment_view_bean_stash_layout_greenbeanstatus);
        roastedBeanStatusLayout = (RelativeLayout) v.findViewById(R.id.fragment_view_bean_stash_layout_statusroastedbean);

        /*Like*/
        imvLike = (ImageView) v.findViewById(R.id.fragment_view_bean_stash_like_icon);
        imvComment = (ImageView) v.findViewById(R.id.fragment_view_bean_stash_comment_icon);
        // The comment icon, the like counter and the comment counter all open the same comment
        // screen.
        imvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCommentActivity();
            }
        });
        tvLikes = (TextView) v.findViewById(R.id.fragment_view_bean_stash_like_number);
        tvLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCommentActivity();
            }
        });
        tvComments = (TextView) v.findViewById(R.id.fragment_view_bean_stash_comment_number);
        tvComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCommentActivity();
            }
        });
        // Runs last because it touches views bound above, including the flavor grid and its
        // container.
        disableLayout();
    }

    /**
     * Opens CommentActivity with the target id, the "beanStash" table name, the comment count, the
     * like state and the like count.
     */
    public void goToCommentActivity() {
        // Without a bean stash from the sticky event there is nothing to comment on, so the tap is
        // ignored.
        if (beanStash == null)
            return;
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("targetid", objectId);
        bundle.putString("table", "beanStash");

        bundle.putString("comments", String.valueOf(beanStash.getCommentCount()));
        int likes = 0;
        try {
            // The like count is parsed back from the first word of the label, so "12 Likes" gives
            // 12; if the label holds anything unparsable the count stays 0.
            likes = Integer.valueOf(tvLikes.getText().toString().split(" ")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logcat("objectId "+objectId);
        bundle.putBoolean("ifLike", if_likes);
        bundle.putInt("likes", likes);
        intent.putExtras(bundle);
        startActivityForResult(intent, COMMENT);
    }
    /**
     * Returns early when the result code equals COMMENT's value 0, so super is called only for
     * other result codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case COMMENT:
                // TODO Update Beanstash feed ui
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the edit-style views into display-only ones by disabling them or turning off their
     * clicks.
     */
    private void disableLayout()
    {
        bean_farm_name.setEnabled(false);           //Farm Product name
        beanStashPhoto.setClickable(false);      //Bean Stash Photo
        beanRatingBar.setEnabled(false);
        green_bean_variety.setClickable(false);
        green_bean_editcountry.setEnabled(false);
        green_bean_editregion.setEnabled(false);
        green_bean_editweight.setEnabled(false);
        green_bean_editprice.setEnabled(false);
        green_bean_editprocess.setEnabled(false);
        green_bean_editaltitude.setEnabled(false);
        green_bean_editnotes.setEnabled(false);
        roast_bean_rostry.setEnabled(false);
        roast_bean_roaster.setEnabled(false);
        roast_bean_editorigin.setEnabled(false);
        roast_bean_editweight.setEnabled(false);
        roast_bean_editprice.setEnabled(false);
        roast_bean_roast_date.setClickable(false);
        roast_bean_editnotes.setEnabled(false);
        roast_bean_name_textview.setClickable(false);
        roast_bean_roasting.setClickable(false);
        flavorGridView.setClickable(false);
        flavorContariner.setClickable(false);
    }

    /**
     * Writes debug messages only while the if_log constant is true.
     */
    private void logcat(String msg)
    {
        if (if_log)
            Log.i(TAG, "Debug:" + msg);
    }

    /**
     * Hands the back action to the host activity.
     */
    public void onBackPressed() {

        getActivity().onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The home button behaves as back; the menu is invalidated for every selected item before the
     * default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            getActivity().onBackPressed();
        }
        getActivity().invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Looks up a localized string from this fragment's resources, as used for the "Likes" and
     * "Comments" counter words.
     */
    private String getStr(int id)
    {
        return getResources().getString(id);
    }


}
