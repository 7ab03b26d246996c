/*
 * Receives the follow rows paired with their fetched profiles once every lookup has replied.
 */
package com.priveza.acaiauseractivity;

import java.util.ArrayList;

public interface onUserFollowObjectsDownloadCompleted {
	void taskComplete(ArrayList<UserFollowObject> resultUserFollowObjects);
}
