/*
 * Shows either a create prompt or, once any local brew prints exist, a RecipeFragment inside a
 * child container. The brew-print count comes from the stored BrewprintEntity rows. The fragment
 * registers on EventBus in onCreate and unregisters in onDestroy, so an UpdateListEvent calls
 * updateView in between. onResume also calls updateView and logs how long it took.
 */
package com.garravio.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.events.UpdateListEvent;
import com.priveza.acaiacoffee.misc.PerformanceHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolPourOverActivity;
import com.priveza.coffeescale.recipe.RecipeFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MainProfileBrewPrintFragment extends Fragment{
	
	static public final String TAG = "MainProfileBrewPrintFragment";
	
	public Button btnCreate;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e){
			// already registered
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e){
			// not registered yet
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater _Inflator = LayoutInflater.from(getActivity());
		View v = _Inflator.inflate(R.layout.fragment_main_profile_brewprint, container, false);
		
		// if no recipe exists, show this

		if (get_num_of_local_profiles() > 0) {
			Log.i(TAG, "Got brewing prints!");
		} else {
			btnCreate = (Button) v.findViewById(R.id.fragment_main_profile_brewprint_create);
			btnCreate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MainProfileBrewPrintFragment.this.getActivity(), BrewingToolPourOverActivity.class);
					startActivity(i);
				}
			});
			
			// With a count of zero, updateView adds nothing here; a later call from an event or
			// onResume adds the recipe list once rows exist.
			updateView();
		}
		
		return v;
	}

	public void onEvent(UpdateListEvent e) {
		updateView();
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Each call with a positive count replaces the container with a new RecipeFragment.
	 * commitAllowingStateLoss lets the commit go through even after state is saved. Any exception
	 * is swallowed and leaves the view as it was.
	 */
	private void updateView() {
		try {
			if (get_num_of_local_profiles() > 0) {
				RecipeFragment rf = new RecipeFragment();
				getChildFragmentManager().beginTransaction().replace(R.id.main_profile_fragment_container, rf).commitAllowingStateLoss();
			}
		} catch (Exception e) {}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The start time is taken before updateView so that the logged elapsed time covers it.
		long _now = System.nanoTime();
		Log.i(TAG, "on resume");
		
		updateView();
		
		PerformanceHelper.logElapsedMili("MainProfileBrewPrintFragmentupdateView in onresume", _now);

	}
	
	private int get_num_of_local_profiles() {
		// A null from listAll is counted as zero.
		List<BrewprintEntity> _List = BrewprintEntity.listAll(BrewprintEntity.class);
		
		if (_List != null) {
			return _List.size();
		} else {
			return 0;
		}
	}
}
