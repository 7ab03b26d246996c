/*
 * Pairs a coffeeshot Parse record with its photo URL, which stays empty if there is none.
 */
package com.garravio.profile.coffeeshot;

import com.parse.ParseObject;

public class CoffeeShotObject {

	public ParseObject coffeeshot;
	public String url_photo = "";
	public CoffeeShotObject(ParseObject coffeeshot, String url_photo) {
		this.coffeeshot = coffeeshot;
		this.url_photo = url_photo;
	}
}
