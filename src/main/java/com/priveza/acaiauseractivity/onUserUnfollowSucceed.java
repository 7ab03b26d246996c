/*
 * Reports true after a follow row is deleted, and false if the lookup or the delete fails.
 */
package com.priveza.acaiauseractivity;

public interface onUserUnfollowSucceed {
	void taskCompleted(Boolean succeed);
}
