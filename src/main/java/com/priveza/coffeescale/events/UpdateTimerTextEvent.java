/*
 * Carries timer text already formatted as a string, set by the constructor.
 */
package com.priveza.coffeescale.events;

public class UpdateTimerTextEvent {
	public String time;
	public UpdateTimerTextEvent(String time){
		this.time = time;
	}

}
