/*
 * Carries one MAC id string, empty by default until the constructor overwrites it.
 */
package com.priveza.coffeescale.events;

public class ConnectNewScaleEvent {
	public String macId = "";
	public ConnectNewScaleEvent(String macId){
		this.macId = macId;
	}

}
