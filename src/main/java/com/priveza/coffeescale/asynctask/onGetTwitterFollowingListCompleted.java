/*
 * Callback that gets the followed account ids from the Twitter lookup.
 */
package com.priveza.coffeescale.asynctask;

import java.util.ArrayList;

public interface onGetTwitterFollowingListCompleted {
    void onTaskCompleted(ArrayList<String> friendList);
}
