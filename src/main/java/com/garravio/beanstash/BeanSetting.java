/*
 * Lets the user pick a bean name from a preset list, filter that list from the action-bar search,
 * or type a new name, and returns the choice to the calling activity. Either path puts the name
 * into the launching intent under result_data, sets RESULT_OK and finishes. Leaving through the
 * home button returns without a result. The search view drives the list's built-in text filter, so
 * a click reports the item from the filtered list.
 */
package com.garravio.beanstash;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

public class BeanSetting extends Activity  implements SearchView.OnQueryTextListener{
	/**
	 * Extra key under which the chosen or typed bean name is returned.
	 */
	public final static String result_data = "RESULT_BEANNAME";
	Intent intent;
	ListView lv;
	private ArrayAdapter<String> adapter;
	private EditText input_new_bean_name;
	private ImageView button_add_bean;
	private SearchView searchView;
	String target = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_bean_setting);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setupActionBar();
		
		adapter = new ArrayAdapter<String>(this, 
        android.R.layout.simple_list_item_1,
        getResources().getStringArray(R.array.bean_list));
  
		lv = (ListView) findViewById(R.id.bean_setting_listview);
		lv.setAdapter(adapter);
		// Needed so that setFilterText in onQueryTextChange filters the list through the adapter.
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The result reuses the intent that started this activity, so any extras the
				// caller sent come back alongside the name.
				Intent data2 = getIntent();
				// ArrayAdapter.getItem reads the filtered items, so the position maps to the name
				// the user actually sees.
				data2.putExtra(result_data, adapter.getItem(position));
				setResult(Activity.RESULT_OK, data2);
				finish();
				return;
			}
		});
		init_views();
	}



	private void init_views() {
		input_new_bean_name = (EditText) findViewById(R.id.bean_settings_addbeanname);
		input_new_bean_name.requestFocus();
		input_new_bean_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					
				} else {

				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		button_add_bean = (ImageView) findViewById(R.id.bean_setting_button_add_bean);
		button_add_bean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String beanName = input_new_bean_name.getText().toString();
				// Stripping all whitespace checks for at least one visible character: "   " is
				// ignored, while " Kenya AA " is returned exactly as typed, spaces included.
				String strTrim = beanName.replaceAll("\\s+","");
				if (beanName.length() > 0 && strTrim.length() > 0) {
					Intent data2 = getIntent();
					data2.putExtra(result_data, beanName);
					setResult(Activity.RESULT_OK, data2);
					finish();
					
				} else if (beanName.length() > 0 ) {
					
				}
			}
		});
	}

	
	private void setupActionBar() {
		getActionBar().setTitle(ApplicationUtils.getResStr(this, R.string._BeanSetting));
		getActionBar().setHomeButtonEnabled(true);	
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A transparent drawable hides the app icon beside the title.
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bean_setting, menu);
		
        // The menu's search item must use a SearchView as its action view; its searchable
        // configuration is looked up for this activity.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Get the SearchView and set the searchable configuration
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Queries are handled here in onQueryTextChange rather than by launching a search.
        searchView.setOnQueryTextListener(this);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Acts like the back button, so no result is set and the caller receives RESULT_CANCELED.
		if (id == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// An empty query removes the filter so the whole list shows again.
		if (TextUtils.isEmpty(newText)) {
            lv.clearTextFilter();
        } else {
            lv.setFilterText(newText.toString());
        }
 
        return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false lets the SearchView perform its default action on submit; the list is
		// already filtered while typing.
		return false;
	}

	public void onDestory() {
		
	}
}
