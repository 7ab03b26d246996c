/*
 * Carries one int value; the constructor replaces the zero default.
 */
package com.priveza.coffeescale.events;

public class SendSetCapacityEvent {
	public int val = 0;
	public SendSetCapacityEvent(int val){
		this.val = val;
	}
}
