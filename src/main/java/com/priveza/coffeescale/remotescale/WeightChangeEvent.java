/*
 * Carries one scale reading: the weight, whether it is in ounces, and an isCinco flag, each set by
 * the constructor.
 */
package com.priveza.coffeescale.remotescale;

public class WeightChangeEvent {
	
	public boolean if_ounce = false;
	public float newWeight;
	public boolean isCinco;

	public WeightChangeEvent(float weight, boolean ifOunce, boolean isCinco){
		newWeight = weight;
		if_ounce = ifOunce;
		this.isCinco = isCinco;
	}

}
