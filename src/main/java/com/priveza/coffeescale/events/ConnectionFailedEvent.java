/*
 * Empty event with no fields; receivers act on its type alone.
 */
package com.priveza.coffeescale.events;

public class ConnectionFailedEvent {
	public ConnectionFailedEvent(){
		
	}

}
