/*
 * Roast list entry: roastingName is the key for the colour lookup, transRoastingName is the text
 * shown, and if_selected drives the check mark.
 */
package com.garravio.beanstash;

public class RoastingItemObject {
	
	public String roastingName = "";
    public String transRoastingName = "";
	public Boolean if_selected = false;
	
	public RoastingItemObject(String name, String transName) {
		roastingName = name;
        transRoastingName = transName;
	}
}
