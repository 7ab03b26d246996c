/*
 * Receives a local-datastore query's outcome; implementers must handle a null list, which the
 * adapters pass on failure.
 */
package com.priveza.datasync;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * Upon able to access object....
 */

public interface OnObjectRetrieved {
    public void onGettingObjectsRetrieved(List<ParseObject> objects, ParseException e);
}
