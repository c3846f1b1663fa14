/*
 * Stand-in for Unity's UnityPlayer, which no registry serves: only the members the plugin uses.
 * currentActivity is the activity the game runs in; UnitySendMessage logs each message the plugin
 * sends to a game object's method, so that what reaches the game can be seen.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
