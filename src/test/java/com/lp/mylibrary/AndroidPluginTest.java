/*
 * Tests AndroidPlugin, which GetInstance hands out as a single shared instance bound to the
 * running MainActivity. start() clears the plugin's two static fields by reflection and
 * MainActivity.current, so each test builds a new instance on a new activity instead of reusing
 * the last one. The tests show that the first game object name is kept, that the instance is added
 * as a fragment tagged "MyPlugin" once the looper runs, and how the phone sign falls back from
 * device id to SIM serial to a stored UUID.
 */
package com.lp.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alrivel.wishmatch.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginTest {

    private MainActivity activity;

    @Before
    public void start() {
        ReflectionHelpers.setStaticField(AndroidPlugin.class, "_unityActivity", null);
        ReflectionHelpers.setStaticField(AndroidPlugin.class, "Instance", null);
        MainActivity.current = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void sayHelloGreetsTheFirstGameObject() throws Exception {
        AndroidPlugin plugin = AndroidPlugin.GetInstance("Bridge");
        // Another name returns the same instance, and SayHello still greets "Bridge", so the first
        // name wins.
        assertSame(plugin, AndroidPlugin.GetInstance("Other"));
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found only after the main looper has run.
        assertSame(plugin, activity.getFragmentManager().findFragmentByTag("MyPlugin"));
        plugin.SayHello();
        assertEquals("UnitySendMessage(Bridge, PluginCallBack, Hello Unity!)",
                ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void calculateAddAdds() {
        assertEquals(-3, AndroidPlugin.GetInstance("Bridge").CalculateAdd(2, -5));
    }

    @Test
    public void phoneSignTakesTheFirstIdentifierFound() {
        AndroidPlugin plugin = AndroidPlugin.GetInstance("Bridge");
        ShadowTelephonyManager telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        String uuid = plugin.getUUID();
        // With neither identifier set, the sign is "aid" plus the UUID; a SIM serial gives "asn",
        // a device id gives "aimei" and wins over the serial.
        assertEquals("aid" + uuid, plugin.getPhoneSign());
        telephony.setSimSerialNumber("89860");
        assertEquals("asn89860", plugin.getPhoneSign());
        telephony.setDeviceId("35710");
        assertEquals("aimei35710", plugin.getPhoneSign());
        telephony.setReadPhoneStatePermission(false);
        // Without the phone-state permission, neither identifier is used and the sign falls back
        // to the UUID.
        assertEquals("aid" + uuid, plugin.getPhoneSign());
    }

    @Test
    public void uuidIsKeptInPreferences() {
        String uuid = AndroidPlugin.GetInstance("Bridge").getUUID();
        assertEquals(36, uuid.length());
        assertEquals(uuid, AndroidPlugin.GetInstance("Bridge").getUUID());
        ReflectionHelpers.setStaticField(AndroidPlugin.class, "Instance", null);
        // Even a new instance returns the same UUID, because it is read back from the "uuid"
        // preferences file checked below.
        assertEquals(uuid, AndroidPlugin.GetInstance("Bridge").getUUID());
        assertEquals(uuid, activity.getSharedPreferences("uuid", Context.MODE_PRIVATE).getString("uuid", null));
    }
}
