/*
 * Stand-in for the Unity engine's UnityPlayer, which no registry serves and the real engine
 * replaces on a device. It holds the activity that Unity started and prints each message that the
 * plug-in sends to the game, one line per message.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		System.out.println("UnitySendMessage " + object + "." + method + "(" + message + ")");
	}
}
