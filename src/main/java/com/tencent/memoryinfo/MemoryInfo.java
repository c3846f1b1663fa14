/*
 * Reports the device's total RAM in mebibytes by reading ActivityManager.MemoryInfo through
 * UnityPlayer's current activity.
 */
package com.tencent.memoryinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class MemoryInfo {
    public static long getTotalMemory() {
        Activity activity = UnityPlayer.currentActivity;
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Two integer divisions by 1024 turn bytes into mebibytes and drop the remainder:
        // 3,000,000,000 bytes gives 2861.
        return mi.totalMem / 1024 / 1024;
    }
}
