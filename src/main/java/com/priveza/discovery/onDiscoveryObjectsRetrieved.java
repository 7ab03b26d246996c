/*
 * Receives the gathered discovery list, or null and the error when the query fails.
 */
package com.priveza.discovery;

import java.util.ArrayList;

public interface onDiscoveryObjectsRetrieved {
    public void onTaskDone(ArrayList<DiscoveryObject> data, Exception e);
}
