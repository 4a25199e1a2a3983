// Stand-in for Unity's player (the engine is not rebuilt): it holds the activity Unity hosts and
// keeps each message Unity would receive, in order.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as {gameObjectName, methodName, message}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

    public static void UnitySendMessage(String gameObjectName, String methodName, String message) {
        messages.add(new String[]{gameObjectName, methodName, message});
    }
}
