/*
 * Checks that MemoryInfo.getTotalMemory reports ActivityManager's total memory in whole mebibytes:
 * 3,000,000,000 bytes divided by 1,048,576 is about 2861.02, which the method returns as 2861.
 */
package com.tencent.memoryinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.alrivel.wishmatch.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryInfoTest {

    @Test
    public void totalMemoryIsInWholeMebibytes() {
        MainActivity.current = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 3_000_000_000L;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        assertEquals(2861, MemoryInfo.getTotalMemory());
    }
}
