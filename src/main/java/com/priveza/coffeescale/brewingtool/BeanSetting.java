/*
 * Activity that lists every saved bean stash entry from the local database, newest first, and lets
 * the user filter, pick or add a bean. Picking or adding ends in back(), which puts the bean's
 * name, uuid and id on the result intent, stores name and uuid in preferences, posts a
 * GetBeanNameEvent and finishes. beanNames is the adapter's backing list and is filled from
 * beanStashEntities, so it must exist before getLocalBeanStash runs. The search view in the action
 * bar only drives the ListView's text filter.
 */
package com.priveza.coffeescale.brewingtool;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.core.app.NavUtils;

import com.priveza.acaiacoffee.datasync.CreateBeanstashEvent;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.GetBeanNameEvent;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class BeanSetting extends Activity implements SearchView.OnQueryTextListener {

	private EditText input_new_bean_name;

	private ImageView button_add_bean;
	private SearchView searchView;
	ListView lv;
	private ArrayAdapter<String> adapter;
	/**
	 * Display names in the same order as beanStashEntities, with underscores stripped from names
	 * that start with one.
	 */
	private ArrayList<String> beanNames;

	private static final String TAG = "BeanSetting";

	EventBus bus = EventBus.getDefault();

	String target = "";

	Intent intent;

	private SettingPreference setting;
	/**
	 * Rows from the last query, ordered by time descending; the click handler searches this list
	 * to find the entity behind a clicked name.
	 */
	private List<BeanStashEntity> beanStashEntities;

	/**
	 * Runs one raw select over the entity's table and appends each row's display name to
	 * beanNames, which must already be non-null.
	 */
	private void getLocalBeanStash() {
		beanStashEntities = new ArrayList<BeanStashEntity>();

		String classTableName;
		classTableName = BeanStashEntity.getTableName(BeanStashEntity.class);

		String sql = "select * from " + classTableName + " order by time desc";

		beanStashEntities = BeanStashEntity.findWithQuery(BeanStashEntity.class,
		        sql);

		for (int i = 0; i != beanStashEntities.size(); i++) {

			// A leading underscore causes every underscore to be removed, so "_my_bean" is shown
			// as "mybean".
			if (beanStashEntities.get(i).beanname.startsWith("_")) {
				beanNames.add(beanStashEntities.get(i).beanname.replace("_", ""));
			}
			else {
				beanNames.add(beanStashEntities.get(i).beanname);
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bean_setting);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setupActionBar();

		bus.register(this);

		intent = NavUtils.getParentActivityIntent(this);

		// Created before getLocalBeanStash because that method appends to it.
		beanNames = new ArrayList<String>();
		getLocalBeanStash();

		adapter = new ArrayAdapter<String>(this,
		        android.R.layout.simple_list_item_1, beanNames);

		lv = (ListView) findViewById(R.id.bean_setting_listview);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {

				// The position is one in the possibly filtered list, so the clicked text is
				// matched against the stored names instead. The first entity whose display name
				// equals that text is used; if none does, target stays 0 and the newest entity is
				// returned.
				int target = 0;

				// With no stored beans a click does nothing and the activity stays open.
				if (beanStashEntities.size() > 0) {

					for (int i = 0; i < beanStashEntities.size(); i++) {
						String stored = beanStashEntities.get(i).beanname;
						if ((stored.startsWith("_") ? stored.replace("_", "") : stored)
						        .equals(adapter.getItem(position))) {
							target = i;
							break;
						}

					}

					back(beanStashEntities.get(target).beanname,
					        beanStashEntities.get(target).uuid,
					        beanStashEntities.get(target).getId());

				}

			}
		});

		setting = new SettingPreference(this);
		init_views();
	}

	private void init_views() {

		input_new_bean_name = (EditText) findViewById(R.id.bean_settings_addbeanname);
		input_new_bean_name.requestFocus();

		input_new_bean_name.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
			        int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
			        int count) {

				// The toast fires only on the edit that brings the length to exactly 30
				// characters.
				if (s.length() == 30) {
					ApplicationUtils
					        .toaster(
					                getApplicationContext(),
					                getResources().getString(
					                        R.string.over_coffeebean_name_lenght));

				}
			}
		});

		button_add_bean = (ImageView) findViewById(R.id.bean_setting_button_add_bean);
		button_add_bean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String bean_name = input_new_bean_name.getText().toString();

				BeanStashEntity beanStash = BeanStashEntity
				        .getEmptyReady4SaveBeanStash(getApplicationContext());
				beanStash.beanname = bean_name;
				// New beans are saved with rate 1.
				beanStash.rate = 1;

				// Whitespace-only input such as "   " becomes "" here and is not saved, so the
				// activity stays open.
				String noWhiteSpace = bean_name.replaceAll("\\s+", "");

				if (bean_name.length() > 0 && noWhiteSpace.length() > 0) {
					beanStash.save();
					// The event and the result both carry beanStash.getId(), read after save() has
					// run.
					EventBus.getDefault().post(
					        new CreateBeanstashEvent(beanStash.getId()));

					back(bean_name, beanStash.uuid, beanStash.getId());
				}
				else if (bean_name.length() > 0) {

				}
			}
		});
	}

	/**
	 * Packs the bean under the keys bean_name, bean_uuid and bean_id into this activity's own
	 * launch intent and returns it with RESULT_OK. Only name and uuid go to preferences, not the
	 * id. finish() runs even when there is no intent to return.
	 */
	public void back(String bean_name, String uuid, long line_id) {

		Log.i(TAG, "Back with data" + bean_name + " " + uuid);
		Bundle data = new Bundle();
		data.putString("bean_name", bean_name);
		data.putString("bean_uuid", uuid);
		data.putLong("bean_id", line_id);

		if (getIntent() != null) {
			getIntent().putExtras(data);
			bus.post(new GetBeanNameEvent(bean_name));
			setting.set("bean", bean_name);
			setting.set("bean_uuid", uuid);
			setResult(RESULT_OK, getIntent());
		}

		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onDestory();
	}

	public void onDestory() {
		try {
			bus.unregister(this);
		}
		catch (Exception e) {

		}
	}

	/*
	 * needed so that this activity can register with EventBus
	 */
	public void onEvent(final GetBeanNameEvent event) {

	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {

		// The icon is replaced by a transparent drawable so only the title and up arrow show.
		getActionBar().setTitle(
		        getResources().getString(R.string._BeanSetting));

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(
		        new ColorDrawable(getResources().getColor(
		                android.R.color.transparent)));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.bean_setting, menu);

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// The listener is this activity, so typing in the search box reaches onQueryTextChange.
		searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setSearchableInfo(searchManager
		        .getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(this);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Going back this way sets no result, so the caller gets the default
				// RESULT_CANCELED.
				super.onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Returning false leaves submit handling to the SearchView's default behaviour.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// An empty query restores the full list; otherwise the ListView applies the ArrayAdapter's
		// filter to the typed text.
		if (TextUtils.isEmpty(newText)) {
			lv.clearTextFilter();
		}
		else {
			lv.setFilterText(newText.toString());
		}

		return true;
	}

}
