/*
 * Event carrying a single flag, if_auto, fixed by the constructor argument.
 */
package com.priveza.coffeescale.remotescale;

public class StartAutoScanEvent {

	public boolean if_auto = false;
	public StartAutoScanEvent(boolean ifauto) {
		if_auto = ifauto;
	}
	
}
