/*
 * Lists the roasting names and returns the key at the tapped row's index to the caller with
 * RESULT_OK, then finishes. Rows are built by pairing two string arrays by position. The Up arrow
 * acts like Back.
 */
package com.garravio.beanstash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

/**
 * Picks a roasting degree; the rows show R.array.arry_roasting, and the key at the same index of
 * R.array._arry_roasting (a RoastingFactory name) is returned under "roasting".
 */
public class SelectRoastingActivity extends Activity {
	/**
	 * Extra name under which the chosen key is put in the result Intent.
	 */
	public final static String result_data = "roasting";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, or the request throws;
		// getActionBar below depends on it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_select_list);
		getActionBar().setTitle(ApplicationUtils.getResStr(this, R.string.string_roasting));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		final RoastingAdapter adapter = new RoastingAdapter(this);
		String[] keys = getResources().getStringArray(R.array._arry_roasting);
		String[] names = getResources().getStringArray(R.array.arry_roasting);
		// Keys and names are paired by index, so both arrays must keep the same order: key 0 goes
		// with name 0. The loop counts keys, so a shorter names array throws
		// ArrayIndexOutOfBoundsException, and any extra names are never shown.
		for (int i = 0; i < keys.length; i++) {
			adapter.addItem(new RoastingItemObject(keys[i], names[i]));
		}
		ListView lv = (ListView) findViewById(R.id.select_listview);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra(result_data, adapter.getItem(position).roastingName);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow enabled in onCreate goes through onBackPressed, so no result is set and the
		// caller gets RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
