/*
 * Holds two fixed double limits, 40.0 and 1.3, with no behaviour.
 */
package com.priveza.acaiacoffee.misc;

public class BrewprintUpperBoundSettings {
	public static final double velocity_top = 40.0;
	public static final double scaleYMax = 1.3; 
}
