/*
 * On every broadcast, reads the global master auto-sync setting and passes it to
 * Launcher.enableAutoSync.
 */
package com.torlatra.ashell;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

public class SyncReciever extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        // Both branches forward the current flag, so true or false is mirrored as is.
        if (ContentResolver.getMasterSyncAutomatically()) {
            Launcher.enableAutoSync(true);
        } else {
            Launcher.enableAutoSync(false);
        }
        
    }
}
