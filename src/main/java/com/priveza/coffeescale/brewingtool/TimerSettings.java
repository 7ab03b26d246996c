/*
 * Shows and edits the timed steps of one brewing method, which are kept as a JSON string in a
 * greenDAO SQLite row. onCreate reads the method name (target) and the action bar title from
 * intent extras, loads the first row whose Method equals target, and parses its timer JSON into
 * timerElements. The list then runs in one of two modes. In done mode a tap opens a time picker
 * and the footer resets the steps to their defaults. In edit mode a tap renames a step, a swipe
 * deletes one and the footer appends one. Every change rewrites the whole list into that row, and
 * if_editing picks which mode the menu and RefreshList events rebuild.
 */
package com.priveza.coffeescale.brewingtool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.RefreshList;
import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.DaoSession;
import com.priveza.coffeescale.timer.Methods;
import com.priveza.coffeescale.timer.MethodsDao;
import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.timer.Timers;
import com.priveza.coffeescale.uiutil.swipedeletelist.CustomAdapter;
import com.priveza.coffeescale.uiutil.swipedeletelist.SwipeListViewTouchListener;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;

import de.greenrobot.dao.query.Query;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerSettings extends Activity {
	EventBus bus = EventBus.getDefault();
	CustomAdapter customAdapter;
	public static final String TAG = TimerSettings.class.getSimpleName();
	ListView swipeListView;
	List<String> list = new ArrayList<String>();
	/**
	 * True while edit mode is shown; onCreateOptionsMenu uses it to pick the visible menu item,
	 * and onEvent uses it to pick the view builder.
	 */
	private boolean if_editing = false;
	/**
	 * Index into timerElements of the step whose time picker is open; the done-mode click sets it
	 * and timeSetListener reads it.
	 */
	private int currentTimerElement = 0;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;
	private MethodsDao methodDAO;
	private DaoMaster.DevOpenHelper helper;
	private Query<Methods> query;
	private List<Methods> getMethodTimer;
	/**
	 * List behind the adapter in both modes; edits change it in place, while updateTimer()
	 * replaces it with a freshly parsed list.
	 */
	private List<TimerElement> timerElements;
	/**
	 * Intent extra keys: BREWING_TOOL holds the action bar title and TARGET holds the method name
	 * used as the database key.
	 */
	public static String BREWING_TOOL = "brewing_tool";
	public static String TARGET = "target";
	private String brewing_tool = "";
	private String target = "";
	TextView bottomText;
	/**
	 * Type codes passed to showConfirmDialog; each one selects both the message and the action
	 * taken on OK.
	 */
	private static final int REMOVE_TIMER = 0;
	private static final int BACK_DEFAULT_TIMER = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_timer_settings);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Missing extras leave brewing_tool and target as empty strings.
		if(getIntent().getExtras()!=null)
		{
			if(getIntent().getExtras().containsKey(BREWING_TOOL))
			{
				brewing_tool=getIntent().getExtras().getString(BREWING_TOOL);
			}
			if(getIntent().getExtras().containsKey(TARGET))
			{
				target=getIntent().getExtras().getString(TARGET);
			}
		}
		ApplicationUtils.logcat(TAG, "brewing_tool "+brewing_tool);
		ApplicationUtils.logcat(TAG,"target "+target);
		// Must run before the database section, because both view builders use swipeListView and
		// bottomText, which initListView sets.
		initListView();
		setupActionBar();
		// Registering lets onEvent receive RefreshList posts, including the one showTitleDialog
		// sends after a rename.
		bus.register(this);
		helper = new DaoMaster.DevOpenHelper(this,"priveza_timer_db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		methodDAO = daoSession.getMethodsDao();
		query = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).build();
		getMethodTimer = query.list();
		// When no row matches, neither view builder runs, so the list gets no adapter and
		// timerElements stays null.
		if (getMethodTimer.size() != 0) {
			ApplicationUtils.logcat(TAG, "Method : " + getMethodTimer.get(0).getMethod());
			ApplicationUtils.logcat(TAG, "Timer String : " + getMethodTimer.get(0).getTimer());
			timerElements = new JsonHandler().getTimerList(getMethodTimer.get(0).getTimer().toString(), getMethodTimer.get(0).getMethod().toString());
			// For example, a target containing "Custom" opens in edit mode even when it already
			// has steps, and any target whose list is empty does too.
			if (timerElements.size() != 0 && !target.contains("Custom")) {//start in edit state for custom methods or an empty timer list
				initViewsDone();
			} else {
				if_editing = true;
				initViewsSwipe();
			}
		}

	}

	@Override
	public void onDestroy()
	{
		// An exception from unregister is swallowed so that the database helper opened in onCreate
		// is still closed.
		try {
			bus.unregister(this);
		}catch(Exception ex){
		}
		helper.close();
		super.onDestroy();
	}

	private void initListView() {
		swipeListView = (ListView) TimerSettings.this.findViewById(R.id.timer_setting_listview);
		// The footer counts as one extra row after the steps, so its position equals
		// timerElements.size(); both click handlers rely on this to tell it from a step.
		View viewHeader = View.inflate(TimerSettings.this,R.layout.back_to_default,null);
		bottomText = (TextView)viewHeader.findViewById(R.id.back_to_detault_text);
		swipeListView.addFooterView(viewHeader);
	}

	private TimePickerDialog.OnTimeSetListener timeSetListener =
			new TimePickerDialog.OnTimeSetListener()
			{
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// The picker's two fields are stored as first*60+second, so 1 and 30 become
					// "90".
					timerElements.get(currentTimerElement).time = String.valueOf(hourOfDay*60 + minute);
					// The change is saved first, then done mode is rebuilt, which creates a new
					// adapter over the updated list.
					updateTimer(target,timerElements);
					customAdapter.notifyDataSetChanged();
					swipeListView.invalidateViews();
					initViewsDone();
				}
			};
	private void initViewsDone() {
		bottomText.setText(ApplicationUtils.getResStr(TimerSettings.this,R.string._BackToDefault));
		// Each call creates a new adapter over the same timerElements list and replaces any
		// previous one.
		customAdapter = new CustomAdapter(getApplicationContext(), timerElements);
		swipeListView.setAdapter(customAdapter);
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below the step count are steps; the only other row is the footer,
				// which asks to reset to the default timer.
				if (position < timerElements.size()) {
					currentTimerElement = position;
					TextView textView = (TextView) view.findViewById(R.id.item_time);
					String text = textView.getText().toString();
					// The displayed time must contain at least two colon-separated integer parts,
					// or the indexing or parsing throws.
					String[] timeText = text.split(":");
					int hour = Integer.valueOf(timeText[0]);
					int min = Integer.valueOf(timeText[1]);

					TimePickerDialog timerDialog = new TimePickerDialog(TimerSettings.this, timeSetListener, hour, min, true);
					timerDialog.show();

				} else {
					showConfirmDialog(BACK_DEFAULT_TIMER, null, null);
				}
			}
		});
		// The touch listener is built here only to supply the scroll listener; its swipe callbacks
		// do nothing.
		SwipeListViewTouchListener touchListener = new SwipeListViewTouchListener(swipeListView, new SwipeListViewTouchListener.OnSwipeCallback() {
			@Override
			public void onSwipeLeft(ListView listView, int[] reverseSortedPositions) {

			}

			@Override
			public void onSwipeRight(ListView listView, int[] reverseSortedPositions) {
			}
		}, true, true);
		// swiping is disabled outside of edit mode
		swipeListView.setOnTouchListener(null);
		swipeListView.setOnScrollListener(touchListener.makeScrollListener());
	}

	/**
	 * Renumbers the steps 1..n in the adapter's current order, so removing the second of three
	 * leaves pos 1 and 2. It then refills timerElements in place instead of reassigning the field,
	 * and saves the list.
	 */
	private void refreshDB() {
		ApplicationUtils.logcat(TAG,"refreshDB");
		List<TimerElement> timerElements = new ArrayList<TimerElement>();
		for (int i = 0; i != customAdapter.getCount(); i++) {
			final TimerElement element = customAdapter.getItem(i);
			timerElements.add(new TimerElement(i + 1, element.title, element.time));
		}
		this.timerElements.clear();
		this.timerElements.addAll(timerElements);
		updateTimer(target, timerElements);
	}

	/**
	 * For BACK_DEFAULT_TIMER the positions and title may be null; only REMOVE_TIMER reads the
	 * positions.
	 */
	private void showConfirmDialog(final int type,final int[] reverseSortedPositions, final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(type == BACK_DEFAULT_TIMER)
        builder.setMessage(ApplicationUtils.getResStr(TimerSettings.this,R.string._BackToDefaultTimer));
		else if(type == REMOVE_TIMER)
			builder.setMessage(ApplicationUtils.getResStr(TimerSettings.this,R.string._DeleteTimer));
        builder.setPositiveButton(ApplicationUtils.getResStr(TimerSettings.this,R.string.string_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						switch (type)
						{
							case REMOVE_TIMER:
								if(reverseSortedPositions!=null) {
									// Each removal shifts later rows down, so every index hits its
									// intended row only when the array lists positions highest
									// first.
									for (final int position : reverseSortedPositions) {
										customAdapter.remove(position);
									}
									customAdapter.notifyDataSetChanged();
									refreshDB();
								}
								break;
							case BACK_DEFAULT_TIMER:
								ApplicationUtils.logcat(TAG,"ready to back default timer : "+target);
								// updateTimer() then rereads target's row into a new timerElements
								// list and installs a fresh adapter.
								Timers.backToDefault(target,TimerSettings.this);
								updateTimer();
								// Only the three custom targets switch to edit mode after a reset;
								// the others keep the adapter updateTimer() just set, along with
								// the listeners already attached.
								if(target.equals(BrewingToolConstants.CUSTOM_1)||target.equals(BrewingToolConstants.CUSTOM_2)||target.equals(BrewingToolConstants.CUSTOM_3))
								{
									initViewsSwipe();
								}
						}

                    }
                });
        builder.setNegativeButton(ApplicationUtils.getResStr(TimerSettings.this,R.string.string_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }
        );
        builder.show();
    }

	/**
	 * pos is 1-based, because the caller passes position+1; the OK handler therefore indexes
	 * pos-1.
	 */
	private void showTitleDialog(final String title, final int pos) {
		final Dialog dialog = new Dialog(TimerSettings.this);
		dialog.setTitle(getResources().getString(R.string._EditTimer));
		dialog.setContentView(R.layout.dialog_rename_device);
		final EditText editTimer = (EditText) dialog.findViewById(R.id.dialog_rename_device_edittext);
		editTimer.setText(title);
		Button dialogButtonOk = (Button) dialog.findViewById(R.id.dialog_rename_device_btn_ok);
		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialog_rename_device_btn_cancel);
		dialogButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is changed in place and saved. The RefreshList post reaches this
				// activity's own onEvent, which rebuilds the current mode.
				timerElements.get(pos - 1).title=editTimer.getText().toString();
				updateTimerTitle(target, timerElements);
				EventBus.getDefault().post(new RefreshList());
				dialog.dismiss();
			}
		});
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

    private void initViewsSwipe() {
		// In edit mode the footer becomes an "add new timer" row instead of a reset.
		bottomText.setText(ApplicationUtils.getResStr(TimerSettings.this,R.string._AddNewTimer));
        customAdapter = new CustomAdapter(getApplicationContext(),timerElements);
        swipeListView.setAdapter(customAdapter);
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < timerElements.size()) {
                    TextView textView = (TextView) view.findViewById(R.id.txtTitle);
                    String title = textView.getText().toString();
					showTitleDialog(title, position + 1);
                } else {
					// The new step gets pos size+1 (four steps give pos 5), the localized "Pour"
					// title and time "30". It is saved, and the mode is rebuilt so the adapter
					// includes it.
					final TimerElement timerElement = new TimerElement(timerElements.size() + 1, ApplicationUtils.getResStr(TimerSettings.this.getApplicationContext(),R.string._Pour), "30");
					timerElements.add(timerElement);
					updateTimer(target, timerElements);
					initViewsSwipe();
				}
			}
		});
        SwipeListViewTouchListener touchListener =new SwipeListViewTouchListener(swipeListView, new SwipeListViewTouchListener.OnSwipeCallback() {
            @Override
            public void onSwipeLeft(ListView listView, final int[] reverseSortedPositions) {
				// A first position below the step count means a step row, not the footer; only
				// that first entry is checked.
				if(reverseSortedPositions[0]<timerElements.size()) {
					if (reverseSortedPositions != null && reverseSortedPositions.length > 0) {
						showConfirmDialog(REMOVE_TIMER,reverseSortedPositions,customAdapter.getItem(reverseSortedPositions[0]).title);
					}
				}
            }
			@Override
			public void onSwipeRight(ListView listView, final int[] reverseSortedPositions) {
				if(reverseSortedPositions[0]<timerElements.size()) {
					if (reverseSortedPositions != null && reverseSortedPositions.length >= 0) {
						showConfirmDialog(REMOVE_TIMER, reverseSortedPositions, customAdapter.getItem(reverseSortedPositions[0]).title);
					}
				}
			}
        }, true, true);
		// Unlike done mode, the touch listener is attached here, so swipes reach the callbacks
		// above.
		swipeListView.setOnTouchListener(touchListener);
		swipeListView.setOnScrollListener(touchListener.makeScrollListener());
    }

    private void setupActionBar() {
    	getActionBar().setTitle(brewing_tool);
    	getActionBar().setIcon(R.drawable.iconempty);
    	getActionBar().setDisplayHomeAsUpEnabled(true);
    	getActionBar().setDisplayShowHomeEnabled(true);
    	getActionBar().setHomeButtonEnabled(true);
	}
	
	/**
	 * EventBus delivers RefreshList to this method by its onEvent name; it rebuilds whichever mode
	 * is active.
	 */
	public void onEvent(RefreshList refreshList) {

		if (if_editing)
			initViewsSwipe();
		else
			initViewsDone();

	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.timer_settings, menu);
    	// Edit mode shows Done and hides Edit; done mode does the reverse. The
    	// invalidateOptionsMenu calls below rerun this method after each switch.
    	if(if_editing) 
    	{
    		menu.findItem(R.id.menu_timer_setting_action_done).setVisible(true);
    		menu.findItem(R.id.menu_timer_setting_action_edit).setVisible(false);
    	}
    	else
    	{
    		menu.findItem(R.id.menu_timer_setting_action_done).setVisible(false);
    		menu.findItem(R.id.menu_timer_setting_action_edit).setVisible(true);
    	}
    	return true;
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	// The action bar's home button behaves like Back.
    	case android.R.id.home:
        	onBackPressed();
            return true;
        case R.id.menu_timer_setting_action_edit:
        	// Switching modes rebuilds the list with new listeners and refreshes the menu; nothing
        	// is saved here, because every edit is saved when it is made.
        	if_editing = true;
        	invalidateOptionsMenu();
        	initViewsSwipe();
        	break;
        case R.id.menu_timer_setting_action_done:
        	if_editing = false;
        	invalidateOptionsMenu();
			initViewsDone();
			break;

        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Save the timer list as JSON for the given method
	 */
	private void updateTimer(String target, List<TimerElement> listTimeElement) {
		// Builds {target: {"Timer": [{pos, title, time}, ...]}}; one step gives
		// {"X":{"Timer":[{"pos":1,"title":"Pour","time":"30"}]}}. A JSONException is only printed,
		// and whatever was built so far is still written.
		JSONObject returnTimerJO = new JSONObject();
		JSONObject timerInnerObject = new JSONObject();
		JSONArray timerArray = new JSONArray();
		try {
			for (int i = 0; i < listTimeElement.size(); i++) {
				JSONObject timerElement = new JSONObject();
				timerElement.put("pos", listTimeElement.get(i).pos);
				timerElement.put("title", listTimeElement.get(i).title);
				timerElement.put("time", listTimeElement.get(i).time);
				timerArray.put(timerElement);
			}
			timerInnerObject.put("Timer", timerArray);
			returnTimerJO.put(target, timerInnerObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Query<Methods> timerQuery = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).build();
		List<Methods> getMethodTimer = timerQuery.list();
		// Only the first matching row is updated; when no row matches, nothing is saved.
		if(getMethodTimer.size()>0) {
			Methods updateTimer = getMethodTimer.get(0);
			// Id and method are set to the values the row already holds, since the query filtered
			// on target.
			updateTimer.setId(getMethodTimer.get(0).getId());
			updateTimer.setMethod(target);
			updateTimer.setTimer(returnTimerJO.toString());
			ApplicationUtils.logcat(TAG, "updateTimer() DAO Json String : " + returnTimerJO.toString());
			methodDAO.update(updateTimer);
		}
	}
	/**
	 * Opens a second helper and session on the same database file, rereads target's row and closes
	 * that helper, leaving the one from onCreate open. If no row matches, the old list is kept.
	 * Either way a new adapter is installed without item listeners of its own.
	 */
	private void updateTimer() {
		SQLiteDatabase db;
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(TimerSettings.this, "priveza_timer_db", null);
		db = helper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(db);
		DaoSession daoSession = daoMaster.newSession();
		MethodsDao methodDAO = daoSession.getMethodsDao();
		List<Methods> getMethodTimer = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).build().list();
		if (getMethodTimer.size() > 0) {
			timerElements =new JsonHandler().getTimerList(getMethodTimer.get(0).getTimer().toString(),getMethodTimer.get(0).getMethod().toString());
		}
		helper.close();
		customAdapter = new CustomAdapter(getApplicationContext(),timerElements);
		swipeListView.setAdapter(customAdapter);
	}
	/**
	 * Writes the same JSON shape to the same row as updateTimer(String, List), but without logging
	 * the result.
	 */
	private void updateTimerTitle(String target, List<TimerElement> listTimeElement) {
		JSONObject returnTimerJO = new JSONObject();
		JSONObject timerInnerObject = new JSONObject();
		JSONArray timerArray = new JSONArray();
		try {
			for (int i = 0; i < listTimeElement.size(); i++) {
				JSONObject timerElement = new JSONObject();
				timerElement.put("pos", listTimeElement.get(i).pos);
				timerElement.put("title", listTimeElement.get(i).title);
				timerElement.put("time", listTimeElement.get(i).time);
				timerArray.put(timerElement);
			}
			timerInnerObject.put("Timer", timerArray);
			returnTimerJO.put(target, timerInnerObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Query<Methods> timerQuery = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).build();
		List<Methods> getMethodTimer = timerQuery.list();
		if(getMethodTimer.size()>0) {
			Methods updateTimer = getMethodTimer.get(0);
			updateTimer.setId(getMethodTimer.get(0).getId());
			updateTimer.setMethod(target);
			updateTimer.setTimer(returnTimerJO.toString());
			methodDAO.update(updateTimer);
		}
	}
}
