/*
 * Checks that NotchScreenHelper.hasNotch picks its probe by Build's manufacturer. start() makes
 * two probes answer yes: the system property ro.miui.notch set to "1" and the OPPO system feature.
 * hasNotchOn sets the maker and clears the cached hasExecuteNotch flag, because hasNotch keeps its
 * first answer.
 */
package com.lp.mylibrary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrivel.wishmatch.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchScreenHelperTest {

    @Before
    public void start() {
        ReflectionHelpers.setStaticField(AndroidPlugin.class, "_unityActivity", null);
        MainActivity.current = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSystemProperties.override("ro.miui.notch", "1");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
    }

    private static boolean hasNotchOn(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        // Without this reset, every call after the first returns the first maker's answer.
        ReflectionHelpers.setStaticField(NotchScreenHelper.class, "hasExecuteNotch", false);
        return NotchScreenHelper.hasNotch();
    }

    @Test
    public void probeIsChosenByMaker() {
        assertTrue(hasNotchOn("Xiaomi"));
        assertTrue(hasNotchOn("OPPO"));
        // Neither Huawei's nor vivo's hidden class exists here, and the window has no cutout.
        assertFalse(hasNotchOn("HUAWEI"));
        assertFalse(hasNotchOn("vivo"));
        assertFalse(hasNotchOn("Google"));
    }

    @Test
    public void firstAnswerIsKept() {
        assertTrue(hasNotchOn("Xiaomi"));
        ShadowSystemProperties.override("ro.miui.notch", "0");
        // The property now reads "0", yet the cached true is returned.
        assertTrue(NotchScreenHelper.hasNotch());
    }
}
