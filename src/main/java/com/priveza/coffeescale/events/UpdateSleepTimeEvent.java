/*
 * Carries one int value given to the constructor in a public field.
 */
package com.priveza.coffeescale.events;

public class UpdateSleepTimeEvent {
	public int val;
	public UpdateSleepTimeEvent(int val){
		this.val = val;
	}

}
