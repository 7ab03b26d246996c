/*
 * Receives one filled coffee shot object from CoffeeShotObjectParseFactory.
 */
package com.garravio.profile.coffeeshot;

public interface onSingleCoffeeShotObjectRetrived {

	public void taskDone(CoffeeShotObject result);
}
