/*
 * Fetches one coffeeshot record again by its object id and fills a CoffeeShotObject with the
 * fetched record and the URL of its "smallPhoto" file. On a fetch error the object keeps the
 * original record and an empty URL. The done flag is set in either case, so check_done lets the
 * callback run on success or error.
 */
package com.garravio.profile.coffeeshot;

import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class CoffeeShotObjectParseFactory {

	public final static String TAG = CoffeeShotObjectParseFactory.class.getSimpleName();

	private ParseObject pareseObject;
	private onSingleCoffeeShotObjectRetrived singleCallback;
	private CoffeeShotObject coffeeShotObject;
	private Boolean if_done_getting_coffeeShot = false;

	public CoffeeShotObjectParseFactory(ParseObject pareseObject, onSingleCoffeeShotObjectRetrived singlecallback) {
		this.pareseObject = pareseObject;
		coffeeShotObject = new CoffeeShotObject(this.pareseObject, "");
		this.singleCallback = singlecallback;
	}

	public void getSingleCoffeeShotInBackground() {
		try {
			ParseQuery.getQuery("coffeeshot").getInBackground(pareseObject.getObjectId(), new GetCallback<ParseObject>() {

				@Override
				public void done(ParseObject object, ParseException e) {
					if (e == null) {
						Log.i(TAG, "ObjectId : " + pareseObject.getObjectId());
						coffeeShotObject.coffeeshot = object;
						if (coffeeShotObject.coffeeshot.getParseFile("smallPhoto") != null)
							coffeeShotObject.url_photo = coffeeShotObject.coffeeshot.getParseFile("smallPhoto")
									.getUrl();
					}
					// Set whether or not the fetch failed, so the caller's completion count still
					// advances.
					if_done_getting_coffeeShot = true;
					if (check_done()) {
						singleCallback.taskDone(coffeeShotObject);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean check_done() {
		if (if_done_getting_coffeeShot) {
			return true;
		}
		return false;
	}
}
