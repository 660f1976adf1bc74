/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which no registry serves.
 * It holds the game's current activity and logs each message that would reach a Unity script.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This stub only logs, whereas Unity calls the named method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
