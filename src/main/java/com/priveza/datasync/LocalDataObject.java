/*
 * Writes one of two status strings under the sync_status key; LocalBeanStashAdapter.saveBeanStash
 * sets the syncing value before pinning.
 */
package com.priveza.datasync;

import com.parse.ParseObject;

public class LocalDataObject {
    public static final String field_ifsync = "sync_status";
    public static final String state_sync = "state_sync";
    public static final String state_syncing = "state_syncing";

    public static void setSyncing(ParseObject object) {
        object.put(field_ifsync, state_syncing);
    }

    public static void setSync(ParseObject object) {
        object.put(field_ifsync, state_sync);
    }
}
