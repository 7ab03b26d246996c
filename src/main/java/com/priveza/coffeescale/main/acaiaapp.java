package com.priveza.coffeescale.main;

import android.content.Intent;

import co.priveza.communications.scaleService.ScaleCommunicationService;

import com.priveza.acaiacoffee.datasync.SyncService;
import com.priveza.coffeescale.network.ParseHelper;
import com.orm.SugarApp;

/**
 * Application entry point: Sugar ORM is set up by the superclass, then Parse is initialized and
 * the background SyncService started, whose EventBus handlers upload and download the records,
 * and the scale service.
 */
public class acaiaapp extends SugarApp {

	@Override
	public void onCreate() {
		super.onCreate();
		ParseHelper.init(getApplicationContext());
		startService(new Intent(this, SyncService.class));
		startService(new Intent(this, ScaleCommunicationService.class));
	}
	
}
