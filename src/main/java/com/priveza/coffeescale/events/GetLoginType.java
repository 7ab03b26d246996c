/*
 * Carries one login type string given to the constructor.
 */
package com.priveza.coffeescale.events;

public class GetLoginType {
	public String type;
	public GetLoginType( String type ){
		this.type = type;
	}
}
