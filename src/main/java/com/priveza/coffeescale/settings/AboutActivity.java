/*
 * Lists three about entries (guide, privacy, terms) in a ListView and opens a screen for the
 * tapped one. onCreate loads the labels from string resources before initView binds them to the
 * list, and the action bar's up button acts as back.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priveza.coffeescale.R;

public class AboutActivity extends Activity {
	/**
	 * Starts as an empty array so the field is never null; onCreate replaces it before the adapter
	 * is built.
	 */
	private String[] list = new String[0];
	private ListView listAbout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about);
		
		// The order here fixes the click positions: 0 is the guide, 1 privacy and 2 terms,
		// matching the switch in initView.
		list = new String[] { 
				getResources().getString(R.string.string_guide),
                getResources().getString(R.string.string_privacy),
                getResources().getString(R.string.string_terms)
				};
		// Must follow the assignment of list, since the adapter is given the array as it is at
		// this moment.
		initView();
		setupActionBar();
	}

	private void setupActionBar() {
		getActionBar().setTitle(getResources().getString(R.string.actibity_about));
		getActionBar().setIcon(R.drawable.iconempty);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up acts as back; other items do nothing but are still reported as handled by returning
		// true.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}

		return true;
	}
	
	public void initView(){
		listAbout = (ListView) findViewById(R.id.listAbout);
		listAbout.setAdapter(new ArrayAdapter<String>(AboutActivity.this, android.R.layout.simple_list_item_1, list));
		listAbout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 1 and 2 open the same web view screen and differ only in the "type"
				// extra, "privacy" or "terms"; any other position does nothing.
				switch (position) {
				case 0:
					Intent intent0 = new Intent(getApplicationContext(), GuideActivity.class);
					startActivity(intent0);
					break;
                case 1:
                    Intent intentPrivacy = new Intent(getApplicationContext(), WebViewActivity.class);
                    Bundle pBundle = new Bundle();
                    pBundle.putString("type", "privacy");
                    intentPrivacy.putExtras(pBundle);
                    startActivity(intentPrivacy);
                    break;
                case 2:
                    Intent intentTerms = new Intent(getApplicationContext(), WebViewActivity.class);
                    Bundle tBundle = new Bundle();
                    tBundle.putString("type", "terms");
                    intentTerms.putExtras(tBundle);
                    startActivity(intentTerms);
                    break;
				default:
					break;
				}
			}
		});
	}
}
