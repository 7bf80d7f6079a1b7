// Stand-in for Unity's player (the host engine, not rebuilt here). Each message that Unity would
// receive is written to the log under tag "Unity", so a run or a test can read it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
