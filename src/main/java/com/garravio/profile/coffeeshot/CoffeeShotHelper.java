/*
 * Loads the current account's "coffeeshot" Parse records, then fetches each one again through
 * CoffeeShotObjectParseFactory to get its photo URL. The gathered list is handed to the callback
 * once the number of per-record completions equals the query's result size. On an error or an
 * empty result, the callback gets the empty list at once. done and listCoffeeShot live on the
 * instance and are never reset.
 */
package com.garravio.profile.coffeeshot;

import android.content.Context;

import com.priveza.utility.GlobalSettings;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class CoffeeShotHelper {

	public final static String TAG = CoffeeShotHelper.class.getSimpleName();

	private onCoffeeShotObjectsRetrieved callback;
	private ArrayList<CoffeeShotObject> listCoffeeShot;

	/**
	 * Number of per-record callbacks received so far; compared against the query's result size.
	 */
	private int done = 0;

	public CoffeeShotHelper(onCoffeeShotObjectsRetrieved callback) {
		this.callback = callback;
		listCoffeeShot = new ArrayList<CoffeeShotObject>();
	}

	public void getCoffeeShotInBackground(Context context) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("coffeeshot");
		query.whereEqualTo("userId", GlobalSettings.getAccoundId(context));
		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(final List<ParseObject> list, ParseException e) {
				// On an error or an empty result the callback is called at once with the empty
				// list, so callers still get a completion signal.
				if(e == null && list.size() > 0){
					for (int i = 0; i < list.size(); i++) {
						ParseObject coffeeShot = list.get(i);
						CoffeeShotObjectParseFactory factory = new CoffeeShotObjectParseFactory(coffeeShot,
								new onSingleCoffeeShotObjectRetrived() {

							@Override
							public void taskDone(CoffeeShotObject result) {
								// Completions can arrive in any order, so the list follows
								// completion order. A null result is counted but not added. With 3
								// records, onTaskDone fires on the third completion.
								done++;
								if(result != null){
									listCoffeeShot.add(result);
								}
								if(done == list.size()){
									callback.onTaskDone(listCoffeeShot);
								}
							}
						});
						factory.getSingleCoffeeShotInBackground();
					}
				} else {
					callback.onTaskDone(listCoffeeShot);
				}
			}
		});
	}
}
