/*
 * Builds a two-page ViewPager of brew prints and bean stash with a TabPageIndicator tab strip.
 * CONTENT holds the tab titles and sets the page count. It is filled in onCreateView before the
 * adapter is attached. Page 1 shows NewBeanStashFragment only when stored bean stash rows exist
 * and the user is logged in; otherwise it shows the login-prompt fragment.
 */
package com.garravio.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.newbeanstash.NewBeanStashFragment;
import com.priveza.coffeescale.R;
import com.priveza.utility.GlobalSettings;
import com.garravio.home.TestFragment;
import com.viewpagerindicator.TabPageIndicator;

public class MainProfileFragment extends Fragment {

	/**
	 * Static, so it is shared by all instances; the page count is 0 until onCreateView fills it.
	 */
	private static String[] CONTENT = new String[] {};
	private ViewPager pager;
	private TabPageIndicator indicator;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_main_profile, container, false);
		
		// Must be filled before setAdapter, because getCount and getPageTitle read this array.
		CONTENT = new String[] {
			getActivity().getResources().getString(R.string.string_brewing_print),
			getActivity().getResources().getString(R.string.string_bean_stash)
		};
		
    	// Uses the child fragment manager, so the pages are nested inside this fragment.
    	PrivezaProfileFragmentAdapter mAdapter = new PrivezaProfileFragmentAdapter(getChildFragmentManager());
    	pager = (ViewPager) v.findViewById(R.id.fragment_main_profile_pager);
    	pager.setAdapter(mAdapter);
    	 
    	indicator = (TabPageIndicator) v.findViewById(R.id.fragment_main_profile_indicator);
    	indicator.setViewPager(pager);
    	
	    return v;
    }
	
	class PrivezaProfileFragmentAdapter extends FragmentPagerAdapter {
		
		public PrivezaProfileFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			switch (position) {
			case 0:
				return new MainProfileBrewPrintFragment();
			case 1:
				// Evaluated only when the fragment for page 1 is created, not each time the page
				// is shown.
				if (BeanStashEntity.listAll(BeanStashEntity.class).size() > 0 && GlobalSettings.check_if_logged_in(getActivity())) {
					NewBeanStashFragment f = new NewBeanStashFragment();
					return f;
				} else {
					return new MainProfileBeanStashFragment();
				}
			default:
				// Not reached while CONTENT has two entries; the modulo keeps any index within the
				// array.
				return TestFragment.newInstance(CONTENT[position % CONTENT.length]);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The index wraps by modulo: position 3 with 2 titles gives index 1.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
