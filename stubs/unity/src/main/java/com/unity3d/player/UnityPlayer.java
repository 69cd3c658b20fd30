// Stand-in for Unity's com.unity3d.player.UnityPlayer, the host engine of the Unity bridge, which is
// not rebuilt: it holds the game's activity and logs each message sent to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs the call here, whereas Unity calls the named method on the named GameObject with
     * the message.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
