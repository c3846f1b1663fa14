/*
 * Plays the game's part: starts MainActivity as Android starts the launcher activity, then calls
 * the plugin as the game's scripts would and prints each returned value and every log line,
 * among them each message the plugin sends to Unity. Run it with
 * mvn -B -q test -Dtest=UnityGameExample
 */
package com.alrivel.wishmatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lp.mylibrary.AndroidPlugin;
import com.lp.mylibrary.NotchScreenHelper;
import com.tencent.memoryinfo.MemoryInfo;
import com.tencent.unityexternalstorage.ExternalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = MainActivity.current;
        game.registerMessageReceiver("GameManager");
        game.init("store-public-key", "client-id.apps.googleusercontent.com");
        idle();

        game.Login();
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        System.out.println("Login() started " + signIn.intent + " for request " + signIn.requestCode);
        // The sign-in screen closes without an account, as it does with no Google Play services.
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();

        game.pay("gem_pack_1", "player-42");
        idle();
        game.handlePurchase("purchase-token");
        idle();
        game.Logout();
        // Google's API thread answers the sign-out; its listener then runs on the main looper.
        for (int wait = 0; wait < 50; wait++) {
            Thread.sleep(20);
            idle();
        }

        AndroidPlugin plugin = AndroidPlugin.GetInstance("GameManager");
        idle();
        plugin.SayHello();
        System.out.println("CalculateAdd(2, 3) = " + plugin.CalculateAdd(2, 3));
        System.out.println("getPhoneSign() = " + plugin.getPhoneSign());
        System.out.println("getUUID() = " + plugin.getUUID());
        System.out.println("hasNotch() = " + NotchScreenHelper.hasNotch());
        System.out.println("getTotalMemory() = " + MemoryInfo.getTotalMemory());
        System.out.println("getExternalStoragePublicPicturePath() = "
                + ExternalStorage.getExternalStoragePublicPicturePath());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
