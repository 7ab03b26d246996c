package com.priveza.datasync;

import com.parse.ParseException;

/**
 * Asynchronous retrieve for counting the object count
 */
public interface OnCountingObjectsComplete {
    /**
     * The count is 0 when e is not null.
     */
    public void TaskComplete(int count, ParseException e);

}
