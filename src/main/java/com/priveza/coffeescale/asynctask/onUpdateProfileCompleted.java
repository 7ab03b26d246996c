/*
 * Callback that gets the profile update reply fields, or null.
 */
package com.priveza.coffeescale.asynctask;

import java.util.HashMap;

public interface onUpdateProfileCompleted {
    void onTaskCompleted(HashMap<String, String> result);
}
