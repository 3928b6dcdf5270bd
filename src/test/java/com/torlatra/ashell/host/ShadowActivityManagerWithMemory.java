/*
 * A Robolectric shadow that answers getProcessMemoryInfo with one freshly built Debug.MemoryInfo
 * per requested pid; every other call falls through to ShadowActivityManager.
 */
package com.torlatra.ashell.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** Plays Android's part where Robolectric has none: each process's memory use, empty. */
@Implements(ActivityManager.class)
public class ShadowActivityManagerWithMemory extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // The result has the same length and order as pids, so an empty pids array gives an empty
        // result.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
        }
        return infos;
    }
}
