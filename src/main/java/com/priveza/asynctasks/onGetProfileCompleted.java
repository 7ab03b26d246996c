/*
 * Receives a profile built from the server reply, or null when the reply could not be parsed as
 * JSON.
 */
package com.priveza.asynctasks;

import com.priveza.acaiaobjects.ProfileObject;

public interface onGetProfileCompleted {
	void onTaskCompleted(ProfileObject profileObject);

}
