package com.priveza.coffeescale.main;

import com.priveza.coffeescale.network.ParseHelper;
import com.orm.SugarApp;

/**
 * Application entry point: Sugar ORM is set up by the superclass, then Parse is initialized.
 */
public class acaiaapp extends SugarApp {

	@Override
	public void onCreate() {
		super.onCreate();
		ParseHelper.init(getApplicationContext());
	}
	
}
