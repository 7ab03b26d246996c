/*
 * Has no constructor, so senders assign time directly; it starts at zero.
 */
package com.priveza.coffeescale.events;

public class UpdateDisableKeyVal {
	public int time = 0;

}
