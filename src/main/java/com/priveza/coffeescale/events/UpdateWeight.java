/*
 * Carries one weight reading three ways: unit code, float value and display string, all set
 * together.
 */
package com.priveza.coffeescale.events;

public class UpdateWeight {
	public String weightString;
	public float val;
	public int unit;
	
	public UpdateWeight(int unit, float val, String weightString){
		this.unit = unit;
		this.val = val;
		this.weightString = weightString;
	}

}
