/*
 * Hosts a four-page ViewPager for feed, discovery, add and profile with swiping turned off, so
 * only the bottom tab bar changes page. Each tab has a button and a surrounding container, and
 * both go through changeFragment, which highlights the tab, sets the action bar title and moves
 * the pager without animation. The page to open first comes from the constructor argument, is kept
 * in the fragment arguments, is read back in onCreate and is shown at the end of initViews. The
 * static CONTENT array, filled in onCreate, sets how many pages the adapter reports.
 */
package com.garravio.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.priveza.acaiacoffee.discovery.TriggerDiscovery;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

import de.greenrobot.event.EventBus;

public class HomeFragment extends Fragment
{
    /**
     * The *_FRAGMENT_ID values 0 to 3 are pager positions, used both by getItem to build a page
     * and by changeFragment to select it.
     */
    public static final String PROFILE_FRAGMENT_NAME = "Profile";
    public static final int PROFILE_FRAGMENT_ID = 3;

    public static final String ADD_FRAGMENT_NAME = "Add";
    public static final int ADD_FRAGMENT_ID = 2;

    public static final String DISCOVERY_FRAGMENT_NAME = "Discovery";
    public static final int DISCOVERY_FRAGMENT_ID = 1;

    public static final String FEED_FRAGMENT_NAME = "Feed";
    public static final int FEED_FRAGMENT_ID = 0;

    public static final String BEAN_CARD_NAME = "BeanCard";
    /**
     * changeFragment has no case for this id, so a home screen started with it stays on pager
     * position 0, and no tab is highlighted by code.
     */
    public static final int BEAN_CARD_FRAGMENT_ID = 5;
    /**
     * Not a pager position: changeFragment shows the profile page and profile tab for it, and
     * ProfileFragment receives it as its starting value.
     */
    public static final int PROFILE_BEANSTASH_FRAGEMTN_ID = 4;

    /**
     * Paging is disabled in onCreateView, so swipes never change the page.
     */
    private HomeViewPager pager;
    private FragmentStatePagerAdapter adapter;
    /**
     * Static, so every HomeFragment shares it; it is empty until onCreate sets four entries, and
     * the adapter takes its count and titles from its length.
     */
    private static String[] CONTENT = new String[]{ };


    private RelativeLayout feed_container;
    private RelativeLayout discovery_container;
    private RelativeLayout add_container;
    private RelativeLayout profile_container;

    private Button profile_tab;
    private Button add_tab;
    private Button discovery_tab;
    private Button feed_tab;


    private TextView add_text;
    private TextView discovery_text;
    private TextView profile_text;
    private TextView feed_tab_text;
    // starting fragment : start from 0 - 4
    // if no constructor, start from Feed option.
    private int mStartingFragment = 0;

    /**
     * Used when the system recreates the fragment; onCreate then restores the start page from the
     * arguments, or keeps 0 (feed) when there are none.
     */
    public HomeFragment()
    {
        super();
    }

    public HomeFragment(int startingFragment)
    {
        super();
        // The field is set here as well, so the start page is known even before onCreate reads the
        // arguments back.
        mStartingFragment = startingFragment;
        // kept in the arguments, so a fragment recreated by the system starts on it too
        Bundle arguments = new Bundle();
        arguments.putInt("startingFragment", startingFragment);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, so arguments without it open the feed page.
            mStartingFragment = getArguments().getInt("startingFragment");
        }
        // Four entries give getCount four pages, matching positions 0 to 3; each entry's text is
        // used only as a page title and by the placeholder page.
        CONTENT = new String[] { "1", "2", "3", "4"} ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.fragment_home, container, false);

        // The child fragment manager keeps the pages owned by this fragment rather than by the
        // activity.
        adapter = new PrivezaProfileFragmentAdapter(getChildFragmentManager());

        pager = (HomeViewPager)result.findViewById(R.id.fragment_home_profile_pager);
        pager.setPagingEnabled(false);
        // Keeps one page on each side of the current one alive, e.g. on profile (3) the add page
        // (2) stays, while feed and discovery can be destroyed and later rebuilt through getItem
        // with their saved state.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);

        // Runs after setAdapter because initViews ends by calling changeFragment, which moves the
        // pager.
        initViews(result);

        return result;
    }

    class PrivezaProfileFragmentAdapter extends FragmentStatePagerAdapter
    {
        public PrivezaProfileFragmentAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment;
            switch (position)
            {
                case FEED_FRAGMENT_ID:

                    fragment = new FeedFragment();
                    return fragment;

                case ADD_FRAGMENT_ID:

                    fragment = new AddFragment();
                    return fragment;

                case PROFILE_FRAGMENT_ID:
                    // ProfileFragment gets the home screen's starting value, e.g. 4 when the home
                    // screen was opened with PROFILE_BEANSTASH_FRAGEMTN_ID.
                    fragment = new ProfileFragment(mStartingFragment);
                    return fragment;

                case DISCOVERY_FRAGMENT_ID:
                    fragment = new DiscoveryFragment();
                    return fragment;
                // place holder
                default:
                    // The modulo keeps the index inside CONTENT for any position, which needs
                    // CONTENT to be non-empty.
                    return TestFragment.newInstance(CONTENT[position % CONTENT.length]);
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount()
        {
            // Four after onCreate; changing CONTENT's length changes how many pages the pager asks
            // getItem for.
            return CONTENT.length;
        }
    }




    /**
     * Finds the tab labels, buttons and containers, then wires each button and its container to
     * the same page switch. The set*Icon call after changeFragment repeats what changeFragment
     * already does, so the final look is the same either way.
     */
    private void initViews(View v)
    {
        feed_tab_text = (TextView) v.findViewById(R.id.tab_feed_text);
        discovery_text = (TextView) v.findViewById(R.id.tab_discovery_text);
        add_text = (TextView) v.findViewById(R.id.tab_add_text);
        profile_text = (TextView) v.findViewById(R.id.tab_profile_text);



        feed_container = (RelativeLayout) v.findViewById(R.id.feed_container);
        feed_tab = (Button) v.findViewById(R.id.home_feed_tab);

        feed_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeFragment(FEED_FRAGMENT_ID);
                setFeedIcon();
            }
        });

        feed_container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeFragment(FEED_FRAGMENT_ID);
                setFeedIcon();
            }
        });


        discovery_container = (RelativeLayout) v.findViewById(R.id.disconvery_container);
        discovery_tab = (Button) v.findViewById(R.id.disconvery_tab);
        discovery_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeFragment(DISCOVERY_FRAGMENT_ID);
                setDiscoveryIcon();
            }
        });


        discovery_container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                changeFragment(DISCOVERY_FRAGMENT_ID);
                setDiscoveryIcon();

            }
        });



        add_container = (RelativeLayout) v.findViewById(R.id.add_container);
        add_tab = (Button) v.findViewById(R.id.home_tab_add);
        add_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeFragment(ADD_FRAGMENT_ID);
                setAddIcon();
            }
        });

        add_container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeFragment(ADD_FRAGMENT_ID);
                setAddIcon();
            }
        });

        profile_container = (RelativeLayout) v.findViewById(R.id.profile_container);
        profile_tab = (Button) v.findViewById(R.id.home_profile_tab);
        profile_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeFragment(PROFILE_FRAGMENT_ID);
                setProfileIcon();
            }
        });

        profile_container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeFragment(PROFILE_FRAGMENT_ID);
                setProfileIcon();
            }
        });

        // updateFontSize needs all four labels found above, and changeFragment needs the tab
        // buttons and the pager, so both calls come last.
        updateFontSize();
        changeFragment(mStartingFragment);
    }


    private void updateFontSize()
    {
        // All four tab labels shrink to 10sp only when the device locale is "ja"; other locales
        // keep the sizes from the layout.
        if (ApplicationUtils.getDeviceLocale().equals("ja"))
        {
            feed_tab_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            add_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            discovery_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            profile_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
    }

    /**
     * Each set*Icon method gives exactly one tab its active background and white label, and resets
     * the other three to their default background and tab_text_color, so any one call fully sets
     * the tab bar whatever its previous state.
     */
    private void setAddIcon()
    {
        add_text.setTextColor(getResources().getColor(R.color.white));

        add_tab.setBackgroundResource(R.drawable.tab_add_active);

        discovery_tab.setBackgroundResource(R.drawable.tab_discovery_default);
        profile_tab.setBackgroundResource(R.drawable.tab_myprofile_default);
        feed_tab.setBackgroundResource(R.drawable.tab_feed_default);

        feed_tab_text.setTextColor(getResources().getColor(R.color.tab_text_color));
        discovery_text.setTextColor(getResources().getColor(R.color.tab_text_color));
        profile_text.setTextColor(getResources().getColor(R.color.tab_text_color));
    }

    private void setDiscoveryIcon()
    {
        discovery_text.setTextColor(getResources().getColor(R.color.white));

        discovery_tab.setBackgroundResource(R.drawable.tab_discovery_active);

        add_tab.setBackgroundResource(R.drawable.tab_add_default);
        profile_tab.setBackgroundResource(R.drawable.tab_myprofile_default);
        feed_tab.setBackgroundResource(R.drawable.tab_feed_default);

        add_text.setTextColor(getResources().getColor(R.color.tab_text_color));
        feed_tab_text.setTextColor(getResources().getColor(R.color.tab_text_color));
        profile_text.setTextColor(getResources().getColor(R.color.tab_text_color));
    }

    /**
     * Same pattern as the other set*Icon methods, with the feed background set after the resets;
     * each view is set once, so the order does not change the result.
     */
    private void setFeedIcon()
    {
        feed_tab_text.setTextColor(getResources().getColor(R.color.white));

        discovery_tab.setBackgroundResource(R.drawable.tab_discovery_default);
        add_tab.setBackgroundResource(R.drawable.tab_add_default);
        profile_tab.setBackgroundResource(R.drawable.tab_myprofile_default);

        feed_tab.setBackgroundResource(R.drawable.tab_feed_active);

        add_text.setTextColor(getResources().getColor(R.color.tab_text_color));
        discovery_text.setTextColor(getResources().getColor(R.color.tab_text_color));
        profile_text.setTextColor(getResources().getColor(R.color.tab_text_color));
    }


    private void setProfileIcon()
    {
        profile_text.setTextColor(getResources().getColor(R.color.white));

        profile_tab.setBackgroundResource(R.drawable.tab_myprofile_active);

        discovery_tab.setBackgroundResource(R.drawable.tab_discovery_default);
        add_tab.setBackgroundResource(R.drawable.tab_add_default);
        feed_tab.setBackgroundResource(R.drawable.tab_feed_default);

        add_text.setTextColor(getResources().getColor(R.color.tab_text_color));
        feed_tab_text.setTextColor(getResources().getColor(R.color.tab_text_color));
        discovery_text.setTextColor(getResources().getColor(R.color.tab_text_color));
    }

    /**
     * Highlights the tab through a runnable that runs at once on the UI thread or is queued
     * otherwise, sets the action bar title from a string resource and jumps the pager without a
     * smooth scroll. It needs an attached activity with a platform action bar, because
     * getActivity() and getActionBar() are used without checks.
     */
    private void changeFragment(int id)
    {
        switch (id)
        {
            case FEED_FRAGMENT_ID:
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setFeedIcon();
                    }
                });
                getActivity().getActionBar().setTitle(ApplicationUtils.getResStr(getActivity(),R.string._privezaFeed));
                pager.setCurrentItem(FEED_FRAGMENT_ID, false);
                break;

            case ADD_FRAGMENT_ID:
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setAddIcon();
                    }
                });
                getActivity().getActionBar().setTitle(ApplicationUtils.getResStr(getActivity(),R.string._CoffeeNote));
                pager.setCurrentItem(ADD_FRAGMENT_ID, false);
                break;

            case DISCOVERY_FRAGMENT_ID:
                // postSticky already delivers to current subscribers and keeps the event for any
                // that register later, such as a discovery page created after this call; the plain
                // post that follows delivers it to current subscribers a second time.
                EventBus.getDefault().postSticky(new TriggerDiscovery());
                EventBus.getDefault().post(new TriggerDiscovery());

                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setDiscoveryIcon();
                    }
                });
                getActivity().getActionBar().setTitle(ApplicationUtils.getResStr(getActivity(),R.string._FeedDiscovery));


                pager.setCurrentItem(DISCOVERY_FRAGMENT_ID, false);
                break;

            case PROFILE_FRAGMENT_ID:

                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setProfileIcon();
                    }
                });
                getActivity().getActionBar().setTitle(ApplicationUtils.getResStr(getActivity(),R.string._FeedProfile));

                pager.setCurrentItem(PROFILE_FRAGMENT_ID, false);
                break;

            // No tab passes this id, so it arrives only as the starting page; it shows page 3 and
            // the profile tab just as the profile case does.
            case PROFILE_BEANSTASH_FRAGEMTN_ID:

                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setProfileIcon();
                    }
                });
                getActivity().getActionBar().setTitle(ApplicationUtils.getResStr(getActivity(),R.string._FeedProfile));

                pager.setCurrentItem(PROFILE_FRAGMENT_ID, false);
                break;

            // Any other id, including BEAN_CARD_FRAGMENT_ID, changes nothing, so the pager and the
            // tab bar stay as they were.
            default:
                break;
        }
    }

}
