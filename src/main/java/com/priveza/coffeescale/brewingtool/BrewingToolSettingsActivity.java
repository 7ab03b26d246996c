/*
 * Activity that hosts MainSettingsFragmentNew in its container and offers an up arrow in the
 * action bar. The up arrow navigates to the parent activity.
 */
package com.priveza.coffeescale.brewingtool;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.settings.MainSettingsFragmentNew;
import com.priveza.coffeescale.utils.ApplicationUtils;

public class BrewingToolSettingsActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brewing_tool_settings);
		setupActionBar();
		
        MainSettingsFragmentNew settingsFragment = new MainSettingsFragmentNew();
		FragmentManager fm = getSupportFragmentManager();
	    // commitAllowingStateLoss lets the transaction commit even if the state has already been
	    // saved. Because this runs in every onCreate, a new fragment replaces the old one each
	    // time, for example after rotation.
	    fm.beginTransaction().replace(R.id.brewprint_setting_fragmentcontainer, settingsFragment).commitAllowingStateLoss();
	}
	
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		 
		 getActionBar().setTitle(ApplicationUtils.getResStr(this, R.string.title_setting));
		 
		 getActionBar().setIcon(
	               R.drawable.iconempty);
	}
	

	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Navigates to the parent activity declared for this activity and does not simply
	            // finish.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so the options menu has no items.
		return true;
	}
}
