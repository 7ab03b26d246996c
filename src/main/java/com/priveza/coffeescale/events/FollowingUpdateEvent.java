/*
 * Pairs a user id with a following flag, both set by the constructor.
 */
package com.priveza.coffeescale.events;

public class FollowingUpdateEvent {
	public String userid;
	public boolean following;
	public FollowingUpdateEvent(String userid, boolean following){
		this.userid = userid;
		this.following = following;
	 	
	}
}
