/*
 * Carries a single scanning flag; the constructor overwrites the false default.
 */
package com.priveza.coffeescale.events;

public class ScanningEvent {
	public boolean if_scanning = false;
	public ScanningEvent(boolean if_scanning){
		this.if_scanning = if_scanning;
	}

}
