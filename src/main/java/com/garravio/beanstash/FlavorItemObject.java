/*
 * Mutable list entry pairing a flavour name and colour with a selection flag that shows or hides
 * the check mark.
 */
package com.garravio.beanstash;

public class FlavorItemObject {
	
	public String flavorName = "";
	public int flavorColor = 0;
	public Boolean if_selected = false;
	
	public FlavorItemObject(String name, int color) {
		flavorName = name;
		flavorColor = color;
	}
}
