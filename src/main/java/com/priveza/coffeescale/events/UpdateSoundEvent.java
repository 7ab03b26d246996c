/*
 * Carries an on/off flag; the constructor replaces the true default.
 */
package com.priveza.coffeescale.events;

public class UpdateSoundEvent {
	public boolean if_on = true;
	public UpdateSoundEvent(boolean if_on){
		this.if_on = if_on;
	}

}
