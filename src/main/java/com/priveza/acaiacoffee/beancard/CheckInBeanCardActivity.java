/*
 * Hosts the check-in screen by placing a CheckInBeanCardMainFragment in its container.
 */
package com.priveza.acaiacoffee.beancard;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.priveza.coffeescale.R;

public class CheckInBeanCardActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_bean_card);

        // Runs only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            CheckInBeanCardMainFragment frg = new CheckInBeanCardMainFragment();
            fragmentManager.beginTransaction().add(R.id.activity_checkin_bean_card_container, frg).commit();
        }
    }

}
