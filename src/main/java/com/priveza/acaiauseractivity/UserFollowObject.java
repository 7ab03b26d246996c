/*
 * Pairs a follow row from the Activity table with the profile fetched for the user it follows.
 */
package com.priveza.acaiauseractivity;

import com.priveza.acaiaobjects.ProfileObject;
import com.parse.ParseObject;

public class UserFollowObject {
	public ParseObject followParseObject;
	public ProfileObject profileObject;
	
	public UserFollowObject(ParseObject followParseObject, ProfileObject profileObject) {
		this.followParseObject = followParseObject;
		this.profileObject = profileObject;
	}
}
