/*
 * Carries one int value given to the constructor in a public field.
 */
package com.priveza.coffeescale.events;

public class UpdateCapacityEvent {
	public int val;
	public UpdateCapacityEvent(int val){
		this.val = val;
	}
	
}
