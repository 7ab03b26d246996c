/*
 * Callback that gets the login reply fields, or null.
 */
package com.priveza.coffeescale.asynctask;

import java.util.HashMap;

public interface onLogInCompleted {
    void onTaskCompleted(HashMap<String, String> result);
}
