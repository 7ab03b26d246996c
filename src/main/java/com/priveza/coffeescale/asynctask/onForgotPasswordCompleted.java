/*
 * Callback that gets the forgot-password reply fields, or null.
 */
package com.priveza.coffeescale.asynctask;

import java.util.HashMap;

public interface onForgotPasswordCompleted {
    void onTaskCompeleted(HashMap<String, String> result);
}
