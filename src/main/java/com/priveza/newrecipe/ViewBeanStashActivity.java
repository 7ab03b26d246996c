package com.priveza.newrecipe;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.priveza.coffeescale.R;

/**
 * Shows a shared bean stash from the feed or discovery: hosts ViewBeanStashFragment, which reads
 * the BeanStashStickyEvent and this activity's extras (objectId, like, created_time).
 */
public class ViewBeanStashActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_view_bean_stash);
        getActionBar().setTitle(getResources().getString(R.string.string_bean_stash));
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.view_bean_container, new ViewBeanStashFragment()).commit();
        }
    }
}
