package com.priveza.coffeescale.main;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garravio.home.HomeFragment;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.remotescale.ScaleMainFragment;
import com.priveza.coffeescale.utils.ApplicationUtils;

/**
 * Hosts the app's main fragments in R.id.content_frame. When it comes to the front it shows the
 * fragment that mCurrentFragment names: 0 the scale screen, 101 the home tabs on Feed, 105 and 99
 * the profile tab, 106 the profile's bean stash.
 */
public class MainActivity extends FragmentActivity {

    public static int mCurrentFragment = 0;
    /** The shown fragment's handler, to which the scale's weight messages are sent. */
    public static Handler mCurrentFragmentHandler;
    public static boolean isCinco = false;

    private int mShownFragment = -1;

    public static void orangeDebug(String msg) {
        ApplicationUtils.logcat("MainActivity", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShownFragment != mCurrentFragment) {
            Fragment fragment = makeFragment(mCurrentFragment);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .commitAllowingStateLoss();
            }
            mShownFragment = mCurrentFragment;
        }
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
