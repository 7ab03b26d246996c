/*
 * Callback that gets the collected contact e-mails and phone numbers.
 */
package com.priveza.coffeescale.asynctask;

import java.util.ArrayList;

public interface OnGetContactCompleted {
    void onTaskCompleted(ArrayList<String> contactList);
}
