/*
 * Seeds and resets a local database of brewing-method timer presets, each stored as one Methods
 * row whose timer column holds a JSON string. init and addNewTimers4Version2_1_0 open the
 * database, fill the shared static timerList with the default steps for a method, hand it to a
 * serializer that inserts a row, and clear the list before moving to the next method.
 * backToDefault rebuilds the defaults for one method name and passes them to updateTimer, which
 * overwrites the stored JSON of the matching row and then clears the list. getJsonObj reads
 * methodArry and both insert helpers use daoSession, so one of the two opening methods has to run
 * before them. Each builder appends to timerList, so the list must be empty when it starts.
 */
package com.priveza.coffeescale.timer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and methods, so every caller shares the same session, method names and
 * scratch list.
 */
public class Timers {

    /**
     * Log tag passed to ApplicationUtils.logcat in backToDefault and updateTimer.
     */
    private static final String TAG = "Timers";


    /**
     * These four are reassigned by init and by addNewTimers4Version2_1_0; backToDefault opens its
     * own helper and session instead and leaves them untouched.
     */
    private static SQLiteDatabase db;
    private static DaoMaster.DevOpenHelper helper;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    /**
     * Method names from the _brewing_tool_method resource, loaded by init; getJsonObj looks a name
     * up by its index, which is also its row id.
     */
    private static String[] methodArry;

    /**
     * Scratch list shared by every method here: a builder appends steps, a serializer reads them,
     * then the list is cleared. getJsonObj does not clear it, so its caller must.
     */
    private static List<TimerElement> timerList = new ArrayList<>();

    /**
     * Inserts one row per entry of the method array with ids 0 up to length minus one, so the
     * table must not yet hold those ids.
     */
    public static void init(Context context) {
        // Opening the writable database here also sets the static session that getJsonObj inserts
        // through.
        helper = new DaoMaster.DevOpenHelper(context, "priveza_timer_db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        // The array's order fixes the ids: entry i becomes row i, and getJsonObj relies on that
        // same order when it reads the name back.
        methodArry = context.getResources().getStringArray(R.array._brewing_tool_method);
        for (int i = 0; i < methodArry.length; i++) {
            // Each branch appends one method's default steps in pos order, numbered from 1, with
            // times kept as the strings given. Three names share this first list.
            if (methodArry[i].equals(BrewingToolConstants.V60) || methodArry[i].equals(BrewingToolConstants.BEE_HOUSE) || methodArry[i].equals(BrewingToolConstants.BONMAC)) {
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
                timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "30"));
                timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "60"));
            } else if (methodArry[i].equals(BrewingToolConstants.KALITA_WAVE)) {
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
                timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "45"));
                timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "120"));
            } else if (methodArry[i].equals(BrewingToolConstants.CLEVER)) {
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
                timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "45"));
                timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "120"));
                timerList.add(new TimerElement(4, ApplicationUtils.getResStr(context, R.string._Drop), "30"));
            } else if (methodArry[i].equals(BrewingToolConstants.CHEMEX)) {
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
                timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "30"));
                timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "90"));
                timerList.add(new TimerElement(4, ApplicationUtils.getResStr(context, R.string._Drop), "60"));
            } else if (methodArry[i].equals(BrewingToolConstants.WALKURE) || methodArry[i].equals(BrewingToolConstants.WOODNECK)) {
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
                timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "40"));
                timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "120"));
            } else if (methodArry[i].equals(BrewingToolConstants.FRENCHPRESS)) {
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Pour), "240"));
                timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Stir), "10"));
                timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._Plunge), "30"));
            } else if (methodArry[i].equals(BrewingToolConstants.AEROPRESS)) {
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
                timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Stir), "10"));
                timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "15"));
                timerList.add(new TimerElement(4, ApplicationUtils.getResStr(context, R.string._Steep), "180"));
                timerList.add(new TimerElement(5, ApplicationUtils.getResStr(context, R.string._Plunge), "30"));
            } else if (methodArry[i].equals(BrewingToolConstants.EVA_SOLO)) {
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "50"));
                timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Stir), "10"));
                timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._Steep), "180"));
            } else if (methodArry[i].equals(BrewingToolConstants.SIPHON)) {
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Stir), "40"));
                timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Steep), "60"));
                timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._Drop), "45"));
            } else if (methodArry[i].equals(BrewingToolConstants.MOKA_POT)) {
                // One-step presets such as this one and the espresso one still produce a Timer
                // array with a single element.
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Heat), "240"));
            } else if (methodArry[i].equals(BrewingToolConstants.SOFTBREW)) {
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Pour), "20"));
                timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "5"));
                timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._Stir), "5"));
                timerList.add(new TimerElement(4, ApplicationUtils.getResStr(context, R.string._Steep), "240"));
            } else if (methodArry[i].equals(BrewingToolConstants.ESPRESSO)) {
                timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Extraction), "30"));
            } else if (methodArry[i].equals(BrewingToolConstants.CUSTOM_1) || methodArry[i].equals(BrewingToolConstants.CUSTOM_2)) {

            } else if (methodArry[i].equals(BrewingToolConstants.CUSTOM_3)) {

            }
            // Custom names add no steps, so getJsonObj sees an empty list and stores an empty
            // timer string. For example, a custom name at index i becomes the row (i, name, "").
            getJsonObj(i, timerList);
            // Clearing after each insert keeps one method's steps out of the next. Without it, a
            // method following a V60 entry would also carry V60's three steps.
            timerList.clear();
        }
    }

    /**
     * Adds rows for SOFTBREW and ESPRESSO with ids 16 and 17 (i + 16), using the same step lists
     * init gives those names. The switch is keyed on the loop index rather than the name, so the
     * order of target must match the cases.
     */
    public static void addNewTimers4Version2_1_0(Context context) {
        helper = new DaoMaster.DevOpenHelper(context, "priveza_timer_db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        String[] target = {BrewingToolConstants.SOFTBREW, BrewingToolConstants.ESPRESSO};
        for (int i = 0; i < target.length; i++) {
            switch (i) {
                case 0:
                    timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Pour), "20"));
                    timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "5"));
                    timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._Stir), "5"));
                    timerList.add(new TimerElement(4, ApplicationUtils.getResStr(context, R.string._Steep), "240"));
                    break;
                case 1:
                    timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Extraction), "30"));
                    break;
            }
            // Trace: i = 0 stores SOFTBREW's four steps under id 16, and i = 1 stores ESPRESSO's
            // single Extraction step under id 17.
            getJsonString4NewTimers(target[i], timerList, i + 16);
            timerList.clear();
        }
    }

    /**
     * Serializes the list as {target: {"Timer": [{pos, title, time}, ...]}} and inserts it. The id
     * and method name come from the arguments instead of methodArry, so this works without init
     * having loaded the name array.
     */
    private static void getJsonString4NewTimers(String target, List<TimerElement> timerList, int id) {
        JSONObject headJsonObj = new JSONObject();
        JSONObject tailJsonObj = new JSONObject();
        JSONArray jsonArry = new JSONArray();
        Methods methods = new Methods();
        // Id, method and timer are set only when the list has entries; the insert below runs in
        // either case.
        if (timerList.size() > 0) {
            try {
                for (int i = 0; i < timerList.size(); i++) {
                    JSONObject jsonPack = new JSONObject();
                    jsonPack.put("pos", timerList.get(i).pos);
                    jsonPack.put("title", timerList.get(i).title);
                    jsonPack.put("time", timerList.get(i).time);
                    // Push object to the array
                    jsonArry.put(jsonPack);
                }
                // Put the array to the object
                tailJsonObj.put("Timer", jsonArry);
                // The method name is both the outer JSON key and the value of the method column,
                // so the stored JSON repeats the column's value as its key.
                headJsonObj.put(target, tailJsonObj);
                methods.setId((long) id);
                methods.setMethod(target);
                methods.setTimer(headJsonObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        daoSession.insert(methods);

    }

    /**
     * Uses the same JSON layout as getJsonString4NewTimers, but the row id is the position in
     * methodArry and the name is read from that array, so init must have run first.
     */
    public static void getJsonObj(int position, List<TimerElement> timerList) {
        JSONObject headJsonObj = new JSONObject();
        JSONObject tailJsonObj = new JSONObject();
        JSONArray jsonArry = new JSONArray();
        Methods methods = new Methods();
        // An empty list skips serialization and takes the branch below, which stores an empty
        // timer string.
        if (timerList.size() > 0) {
            try {
                for (int i = 0; i < timerList.size(); i++) {
                    JSONObject jsonPack = new JSONObject();
                    jsonPack.put("pos", timerList.get(i).pos);
                    jsonPack.put("title", timerList.get(i).title);
                    jsonPack.put("time", timerList.get(i).time);
                    // Push object to the array
                    jsonArry.put(jsonPack);
                }
                // Put the array to the object
                tailJsonObj.put("Timer", jsonArry);
                // Example: a name N with the single step (1, title T, "10") gives
                // {"N":{"Timer":[{"pos":1,"title":"T","time":"10"}]}}.
                headJsonObj.put(methodArry[position], tailJsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Id and name are set after the try, so a JSONException still yields a row, holding
            // whatever JSON was built before the exception was thrown.
            methods.setId((long) position);
            methods.setMethod(methodArry[position]);
            methods.setTimer(headJsonObj.toString());
        } else {
            // 自訂數據但仍未開始計時
            methods.setId((long) position);
            methods.setMethod(methodArry[position]);
            methods.setTimer("");
        }
        daoSession.insert(methods);

    }

    /**
     * Restores one method's stored timer to its built-in steps. It opens its own helper and
     * session and closes the helper afterwards, so it does not depend on init. Its branches give
     * the same lists as init's, and target must not be null because equals is called on it.
     */
    public static void backToDefault(String target, Context context) {
        SQLiteDatabase myDb;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "priveza_timer_db", null);
        myDb = helper.getWritableDatabase();
        DaoMaster myDaoMaster = new DaoMaster(myDb);
        DaoSession myDaoSession = myDaoMaster.newSession();
        // The DAO comes from this method's own session and is passed on to updateTimer for the
        // lookup and update.
        MethodsDao methodsDao = myDaoSession.getMethodsDao();

        // Custom names and unmatched names add no steps. updateTimer then writes {target:""} for
        // the custom names and {target:{"Timer":[]}} for any other unmatched name.
        if (target.equals(BrewingToolConstants.V60) || target.equals(BrewingToolConstants.BEE_HOUSE) || target.equals(BrewingToolConstants.BONMAC)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
            timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "30"));
            timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "60"));
        } else if (target.equals(BrewingToolConstants.KALITA_WAVE)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
            timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "45"));
            timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "120"));
        } else if (target.equals(BrewingToolConstants.CLEVER)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
            timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "45"));
            timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "120"));
            timerList.add(new TimerElement(4, ApplicationUtils.getResStr(context, R.string._Drop), "30"));
        } else if (target.equals(BrewingToolConstants.CHEMEX)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
            timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "30"));
            timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "90"));
            timerList.add(new TimerElement(4, ApplicationUtils.getResStr(context, R.string._Drop), "60"));
        } else if (target.equals(BrewingToolConstants.WALKURE) || target.equals(BrewingToolConstants.WOODNECK)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
            timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "40"));
            timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "120"));
        } else if (target.equals(BrewingToolConstants.FRENCHPRESS)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Pour), "240"));
            timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Stir), "10"));
            timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._Plunge), "30"));
        } else if (target.equals(BrewingToolConstants.AEROPRESS)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "10"));
            timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Stir), "10"));
            timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._2ndPour), "15"));
            timerList.add(new TimerElement(4, ApplicationUtils.getResStr(context, R.string._Steep), "180"));
            timerList.add(new TimerElement(5, ApplicationUtils.getResStr(context, R.string._Plunge), "30"));
        } else if (target.equals(BrewingToolConstants.EVA_SOLO)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._1stPour), "50"));
            timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Stir), "10"));
            timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._Steep), "180"));
        } else if (target.equals(BrewingToolConstants.SIPHON)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Stir), "40"));
            timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Steep), "60"));
            timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._Drop), "45"));
        } else if (target.equals(BrewingToolConstants.MOKA_POT)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Heat), "240"));
        } else if (target.equals(BrewingToolConstants.SOFTBREW)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Pour), "20"));
            timerList.add(new TimerElement(2, ApplicationUtils.getResStr(context, R.string._Bloom), "5"));
            timerList.add(new TimerElement(3, ApplicationUtils.getResStr(context, R.string._Stir), "5"));
            timerList.add(new TimerElement(4, ApplicationUtils.getResStr(context, R.string._Steep), "240"));
        } else if (target.equals(BrewingToolConstants.ESPRESSO)) {
            timerList.add(new TimerElement(1, ApplicationUtils.getResStr(context, R.string._Extraction), "30"));
        }
        ApplicationUtils.logcat(TAG, "backToDefault target : " + target);
        // updateTimer reads and then clears timerList, so nothing else may append to the list
        // between the branches above and this call.
        updateTimer(methodsDao, target);
        // Closing releases the helper opened in this method; the helper and database held in the
        // static fields are separate objects.
        helper.close();
    }

    /**
     * Serializes timerList for target and overwrites the timer column of the first row whose
     * method equals target. If no row matches, nothing is written, but the list is still cleared.
     */
    public static void updateTimer(MethodsDao methodsDao, String target) {
        ApplicationUtils.logcat(TAG, "updateTimer target : " + target);
        JSONObject headJsonObj = new JSONObject();
        JSONObject tailJsonObj = new JSONObject();
        JSONArray jsonArry = new JSONArray();
        // The three custom names are reset to {name: ""} whatever the list holds, while init
        // stores a plain empty string for those rows.
        if (target.equals(BrewingToolConstants.CUSTOM_1) || target.equals(BrewingToolConstants.CUSTOM_2) || target.equals(BrewingToolConstants.CUSTOM_3)) {
            try {
                headJsonObj.put(target, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                for (int i = 0; i < timerList.size(); i++) {
                    JSONObject jsonPack = new JSONObject();
                    jsonPack.put("pos", timerList.get(i).pos);
                    jsonPack.put("title", timerList.get(i).title);
                    jsonPack.put("time", timerList.get(i).time);
                    // Push object to the array
                    jsonArry.put(jsonPack);
                }
                // Put the array to the object
                tailJsonObj.put("Timer", jsonArry);
                headJsonObj.put(target, tailJsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The row is looked up by method name, not id, so rows from either insert path are found
        // the same way.
        List<Methods> methodsList = methodsDao.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).build().list();
        if (methodsList.size() > 0) {
            Methods methods = methodsList.get(0);
            // The row keeps its own id because update matches the row by primary key.
            methods.setId(methodsList.get(0).getId());
            methods.setMethod(target);
            methods.setTimer(headJsonObj.toString());
            methodsDao.update(methods);
        }
        // Clearing here leaves the shared list empty for the next caller, including after a
        // JSONException.
        timerList.clear();
    }
}
