/*
 * Carries one name string supplied at construction in a public field.
 */
package com.priveza.coffeescale.events;

public class GetBeanNameEvent {
	public String name;
	public GetBeanNameEvent(String name){
		this.name = name;
	}

}
