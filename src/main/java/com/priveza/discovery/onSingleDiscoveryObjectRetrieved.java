/*
 * Receives one DiscoveryObject after its linked lookups have finished or failed.
 */
package com.priveza.discovery;

public interface onSingleDiscoveryObjectRetrieved {
    public void taskDone(DiscoveryObject object);
}
