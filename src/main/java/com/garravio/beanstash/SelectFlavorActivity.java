/*
 * onCreate builds one list with a header row and the copied items for tastes, then another for
 * aromas, and marks the names that were passed in. Taps flip only item rows. onBackPressed
 * collects the marked names in list order and returns them with RESULT_OK; the home button goes
 * through the same path.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks flavours from FlavorFactory's tastes and aromas; "flavors" (comma-joined) marks those
 * already chosen, a tap toggles a row, and leaving returns the chosen names under "selected".
 */
public class SelectFlavorActivity extends Activity {
	private FlavorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_select_list);
		getActionBar().setTitle(ApplicationUtils.getResStr(this, R.string.string_flavor));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		String flavors = getIntent().getStringExtra("flavors");
		// A missing extra gives an empty choice. Names are matched exactly, so "Sweet, Nutty"
		// marks Sweet but not " Nutty".
		List<String> chosen = Arrays.asList(flavors == null ? new String[0] : flavors.split(","));

		adapter = new FlavorAdapter(this);
		adapter.addSectionHeaderItem(ApplicationUtils.getResStr(this, R.string._Taste));
		addFlavors(FlavorFactory.flavor_list, chosen);
		adapter.addSectionHeaderItem(ApplicationUtils.getResStr(this, R.string._Aroma));
		addFlavors(FlavorFactory.aroma_list, chosen);

		ListView lv = (ListView) findViewById(R.id.select_listview);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only view type 0 rows are flavours; taps on header rows do nothing.
				if (adapter.getItemViewType(position) == 0) {
					FlavorItemObject item = adapter.getItem(position);
					item.if_selected = !item.if_selected;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void addFlavors(List<FlavorItemObject> list, List<String> chosen) {
		for (FlavorItemObject f : list) {
			// copies, so the choice stays off FlavorFactory's shared lists
			FlavorItemObject item = new FlavorItemObject(f.flavorName, f.flavorColor);
			item.if_selected = chosen.contains(f.flavorName);
			adapter.addItem(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Names are collected in list order, tastes before aromas.
		ArrayList<String> selected = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemViewType(i) == 0 && adapter.getItem(i).if_selected) {
				selected.add(adapter.getItem(i).flavorName);
			}
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("selected", selected);
		// The result is always RESULT_OK, even when nothing was changed.
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
