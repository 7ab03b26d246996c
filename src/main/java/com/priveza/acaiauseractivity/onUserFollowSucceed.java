/*
 * Reports whether saving a new follow row succeeded.
 */
package com.priveza.acaiauseractivity;

public interface onUserFollowSucceed {
	void taskCompleted(Boolean succeed);
}
