/*
 * Plain name and colour pair, built by FlavorFactory and RoastingFactory.
 */
package com.garravio.beanstash;

public class Flavor{
	
	
	public String mFlavor = "";
	public int mColor = 0;
	
	
	public Flavor(){
		
	}
	
	
}
