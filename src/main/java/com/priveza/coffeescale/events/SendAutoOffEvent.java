/*
 * Carries one int value; the constructor replaces the zero default.
 */
package com.priveza.coffeescale.events;

public class SendAutoOffEvent {
	public int val = 0;
	public SendAutoOffEvent(int val){
		this.val = val;
	}

}
