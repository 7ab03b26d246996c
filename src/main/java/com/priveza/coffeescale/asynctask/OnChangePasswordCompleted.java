/*
 * Callback that gets the change-password reply fields, or null.
 */
package com.priveza.coffeescale.asynctask;

import java.util.HashMap;

public interface OnChangePasswordCompleted {
    void onTaskCompeleted(HashMap<String, String> result);
}
