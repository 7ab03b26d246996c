/*
 * Hosts the discovery screen: a view pager whose pages come from an inner FragmentPagerAdapter,
 * plus a search row that opens SearchFriendsActivity. The adapter is built on the child fragment
 * manager, so the pages belong to this fragment rather than to the activity. Results from the
 * search screen come back to onActivityResult, which drops cancellations.
 */
package com.garravio.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.priveza.coffeescale.R;

public class DiscoveryFragment extends Fragment {


	private LinearLayout SearchFriend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
		PrivezaDiscoveryFragmentAdapter adapter = new PrivezaDiscoveryFragmentAdapter(this.getChildFragmentManager());

		ViewPager pager = (ViewPager)rootView.findViewById(R.id.discovery_pager);
		pager.setAdapter(adapter);
		
		SearchFriend=(LinearLayout)rootView.findViewById(R.id.fragment_discovery_ll_search);

		SearchFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent();
			    intent.setClass(getActivity(), SearchFriendsActivity.class);
			    // Started from the fragment, so the result returns to this fragment's
			    // onActivityResult with request code SEARCH.
			    startActivityForResult(intent, SEARCH);
			}
		});


		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	private static final int SEARCH=0;

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {

	   if (requestCode == SEARCH && resultCode == Activity.RESULT_CANCELED) {
		   
	   } else {
		   super.onActivityResult(requestCode, resultCode, data);
	   }
   }
	
	
	
	class PrivezaDiscoveryFragmentAdapter extends FragmentPagerAdapter {

		public PrivezaDiscoveryFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = new DiscoveryDetailFragment();
					break;
				default:
					fragment = TestFragment.newInstance(CONTENT[position % CONTENT.length]);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Page titles are the CONTENT entries upper-cased, so the single page is titled
			// GLOBAL.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
	}
	
	
	/**
	 * Page titles; the array's length sets the page count.
	 */
	private static final String[] CONTENT = new String[] { "Global"};
	
}
