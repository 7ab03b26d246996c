/*
 * Receives the list of coffee shot objects gathered by CoffeeShotHelper.
 */
package com.garravio.profile.coffeeshot;

import java.util.ArrayList;

public interface onCoffeeShotObjectsRetrieved {
	public void onTaskDone(ArrayList<CoffeeShotObject> result);
}
