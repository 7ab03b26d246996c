/*
 * Carries the battery level as a string, not a number, set by the constructor.
 */
package com.priveza.coffeescale.events;

public class UpdateBattery {
	public String batteryPower;
	public UpdateBattery(String batteryPower){
		this.batteryPower = batteryPower; 
	}
	

}
