/*
 * Wraps a DAO session over the timer database to look up and rewrite the stored timer for one
 * brewing method, given as target at construction. Each instance opens its own session, but all
 * instances share one static open helper created once per process. updateWoodneckTimer reads the
 * target's row and parses its timer JSON into TimerElement entries. It then rebuilds that JSON
 * under the woodneck key and writes it back into the same row.
 */
package com.priveza.coffeescale.object;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.DaoSession;
import com.priveza.coffeescale.timer.Methods;
import com.priveza.coffeescale.timer.MethodsDao;
import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerHelper {
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private MethodsDao methodDao;
	private DaoMaster.DevOpenHelper helper;
	/**
	 * There is one helper per process, so every TimerHelper draws its database from the same
	 * source.
	 */
	private static DaoMaster.DevOpenHelper sharedHelper;
	private SQLiteDatabase db;
	private List<TimerElement> timerList = new ArrayList<TimerElement>();

	public final String TAG = TimerHelper.class.getSimpleName();
	/**
	 * This is the method name matched against the Methods table; it stays empty when the
	 * no-argument constructor is used.
	 */
	private String target = "";

	public TimerHelper() {

	}

	public TimerHelper(String _target, Context context) {

		// Opens or creates the database named priveza_timer_db; getWritableDatabase may create or
		// upgrade it on first use.
		helper = getSharedHelper(context);

		// This runs on every construction; once the shared helper has opened the database, it
		// hands back that same database.
		db = helper.getWritableDatabase();

		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		methodDao = daoSession.getMethodsDao();
		target = _target;
	}

	/**
	 * Synchronized so that two threads constructing TimerHelper at once create only one helper;
	 * the application context keeps the helper from holding an Activity.
	 */
	private static synchronized DaoMaster.DevOpenHelper getSharedHelper(Context context) {
		if (sharedHelper == null) {
			sharedHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(),
					"priveza_timer_db", null);
		}
		return sharedHelper;
	}

	/**
	 * Returns true when at least one row's method equals target; the first match is logged.
	 */
	public boolean checkTarget() {

		List<Methods> result = methodDao.queryBuilder()
				.where(MethodsDao.Properties.Method.eq(target)).build().list();

		if (result.size() > 0) {
			ApplicationUtils.logcat(TAG, "result " + result.get(0).getMethod());
			ApplicationUtils.logcat(TAG, "result " + result.get(0).getTimer());
			return true;

		} else {
			return false;
		}

	}

	public void checkTarget(String index) {

		List<Methods> result = methodDao.queryBuilder()
				.where(MethodsDao.Properties.Method.eq(index)).build().list();

		if (result.size() > 0) {
			ApplicationUtils.logcat(TAG, "checkTarget result " + result.get(0).getMethod());
			ApplicationUtils.logcat(TAG, "checkTarget result " + result.get(0).getTimer());

		} else {
			ApplicationUtils.logcat(TAG, "checkTarget result : No timer found");
		}

	}

	// ================for woodneck================================
	public void updateWoodneckTimer() {
		List<Methods> result = methodDao.queryBuilder()
				.where(MethodsDao.Properties.Method.eq(target)).build().list();

		if (result.size() > 0) {
			ApplicationUtils.logcat(TAG, "updateWoodneckTimer result " + result.get(0).getMethod());
			ApplicationUtils.logcat(TAG, "updateWoodneckTimer result " + result.get(0).getTimer());

			// Parses the stored timer string into TimerElement objects, passing the method name
			// along with it.
			JsonHandler mJsonHandler = new JsonHandler();
			timerList = mJsonHandler.getTimerList(
					result.get(0).getTimer().toString(), result.get(0)
							.getMethod().toString());

			JSONObject mJSONObjectTitle = new JSONObject();
			JSONObject json2 = new JSONObject();
			JSONArray mJSONArray = new JSONArray();

			try {
				for (int i = 0; i < timerList.size(); i++) {
					JSONObject mJsonObject = new JSONObject();
					mJsonObject.put("pos", timerList.get(i).pos);
					mJsonObject.put("title", timerList.get(i).title);
					mJsonObject.put("time", timerList.get(i).time);
					mJSONArray.put(mJsonObject);
				}
				// The result has the shape {WOODNECK key: {"Timer": [{pos, title, time}, ...]}},
				// with one entry per element, in order.
				json2.put("Timer", mJSONArray);
				mJSONObjectTitle.put(BrewingToolConstants.WOODNECK, json2);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			List<Methods> check = methodDao.queryBuilder()
					.where(MethodsDao.Properties.Method.eq(target)).build()
					.list();

			if (check.size() > 0) {
				Methods updateCurrentData = check.get(0);
				updateCurrentData.setId(check.get(0).getId());
				// The row keeps its id, but its method becomes the WOODNECK constant, so a later
				// lookup by the old target name finds it only if target already equaled that
				// constant.
				updateCurrentData.setMethod(BrewingToolConstants.WOODNECK);
				updateCurrentData.setTimer(mJSONObjectTitle.toString());
				methodDao.update(updateCurrentData);
			}

			timerList.clear();
		}
	}

}
