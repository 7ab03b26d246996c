/*
 * Carries one token string given to the constructor in a public field.
 */
package com.priveza.coffeescale.events;

public class GetTwitterDataEvent {
	public String token;
	public GetTwitterDataEvent(String token){
		this.token = token;
		
	}

}
