/*
 * Lists the variety names from one string array and returns the tapped name itself, not a key, to
 * the caller with RESULT_OK. Up acts like Back and returns RESULT_CANCELED.
 */
package com.garravio.beanstash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

/**
 * Picks a green bean variety from R.array.variety_list and returns it under RESULT_VARIETY.
 */
public class SelectVarietyActivity extends Activity {
	public final static String result_data = "RESULT_VARIETY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or requesting the feature throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_select_list);
		getActionBar().setTitle(ApplicationUtils.getResStr(this, R.string.string_variety));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The adapter holds the shown strings, so the value returned on a tap is the display text
		// of that row.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.variety_list));
		ListView lv = (ListView) findViewById(R.id.select_listview);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra(result_data, adapter.getItem(position));
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a result set, finishing through Back gives the caller RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
