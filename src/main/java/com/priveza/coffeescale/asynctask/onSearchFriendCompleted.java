/*
 * Callback that gets the profiles found, or null on failure.
 */
package com.priveza.coffeescale.asynctask;

import com.priveza.coffeescale.object.ProfileObject;

import java.util.List;

public interface onSearchFriendCompleted {
    void onTaskCompleted(List<ProfileObject> objectList);
}
