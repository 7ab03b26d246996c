package com.priveza.coffeescale.main;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garravio.home.HomeFragment;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.NewConnectedScaleEvent;
import com.priveza.coffeescale.remotescale.ScaleMainFragment;
import com.priveza.coffeescale.utils.ApplicationUtils;

import de.greenrobot.event.EventBus;

/**
 * Hosts the app's main fragments in R.id.content_frame. When it comes to the front it shows the
 * fragment that a screen named in mCurrentFragment while it was away (even the one shown): 0 the
 * scale screen, 101 the home tabs on Feed, 105 and 99 the profile tab, 106 the profile's bean stash.
 * A new scale connected by the automatic scan is named first (NamingPrivezaFragment).
 */
public class MainActivity extends FragmentActivity {

    public static int mCurrentFragment = 0;
    /** The shown fragment's handler, to which the scale's weight messages are sent. */
    public static Handler mCurrentFragmentHandler;
    public static boolean isCinco = false;

    /** mCurrentFragment while no screen has named one since this activity went to the back. */
    private static final int NOT_NAMED = -1;
    /** The fragment last shown, for a new MainActivity that no screen has named one for. */
    private static int mShownFragment = 0;

    public static void logDebug(String msg) {
        ApplicationUtils.logcat("MainActivity", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean named = mCurrentFragment != NOT_NAMED;
        if (!named) {
            mCurrentFragment = mShownFragment;
        }
        if (named || getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            Fragment fragment = makeFragment(mCurrentFragment);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShownFragment = mCurrentFragment;
        mCurrentFragment = NOT_NAMED;
    }

    /** The scale's weight messages go to the naming screen while it is shown. */
    public void onEventMainThread(NewConnectedScaleEvent event) {
        NamingPrivezaFragment naming = new NamingPrivezaFragment();
        Bundle arguments = new Bundle();
        arguments.putString("macid", event.macid);
        naming.setArguments(arguments);
        mCurrentFragmentHandler = naming.getScaleHandler();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, naming)
                .commitAllowingStateLoss();
    }

    private Fragment makeFragment(int which) {
        switch (which) {
            case 0:
                ScaleMainFragment scaleMainFragment = new ScaleMainFragment();
                mCurrentFragmentHandler = scaleMainFragment.getScaleMainHandler();
                return scaleMainFragment;
            case 101:
                return new HomeFragment(HomeFragment.FEED_FRAGMENT_ID);
            case 105:
            case 99:
                return new HomeFragment(HomeFragment.PROFILE_FRAGMENT_ID);
            case 106:
                return new HomeFragment(HomeFragment.PROFILE_BEANSTASH_FRAGEMTN_ID);
            default:
                return null;
        }
    }
}
