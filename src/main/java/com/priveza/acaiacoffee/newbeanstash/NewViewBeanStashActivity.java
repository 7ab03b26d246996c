/*
 * Hosts NewViewBeanStashFragment for the entry whose id arrives in the launching intent under
 * beanstash_id, below a bean stash action bar. Back presses do not finish the activity; they post
 * BackToBeanstashListEvent for subscribers to act on.
 */
package com.priveza.acaiacoffee.newbeanstash;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.main.MainActivity;

import de.greenrobot.event.EventBus;

public class NewViewBeanStashActivity extends FragmentActivity {
    public static final String beanstash_id = "beanstashid";
    public static final String TAG = "NewViewBeanStashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.activity_view_bean_stash);
        setupActionBar();

        MainActivity.mCurrentFragment = 106;

        // Requires intent extras, since getExtras returns null without them; a missing key reads
        // as 0.
        long currentId = this.getIntent().getExtras().getLong(beanstash_id);

        FragmentManager fragmentManager = this.getSupportFragmentManager();

        NewViewBeanStashFragment ret = NewViewBeanStashFragment.newInstance(currentId);

        // On recreation the fragment manager restores the earlier fragment, so adding only on a
        // fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.view_bean_container, ret).commit();
        }
    }

    private void setupActionBar() {
        getActionBar().setTitle(getResources().getString(R.string.string_bean_stash));
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish on back does not happen here.
        EventBus.getDefault().post(new BackToBeanstashListEvent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {return true;}
}
