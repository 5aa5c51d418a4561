// Stand-in for the Unity engine's UnityPlayer, on the test class path only: just the two members
// that the plug-in reaches by reflection. A real build gets this class from Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Shows in the log what reached the game: object, method and text. */
    public static void UnitySendMessage(String objectName, String methodName, String message) {
        // Only logs; Unity's delivers it to the named GameObject.
        Log.i("Unity", objectName + "." + methodName + "(" + message + ")");
    }
}
