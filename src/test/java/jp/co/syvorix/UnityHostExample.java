/*
 * Calls each plug-in once, in one flow, and prints what it returns and what Unity was sent;
 * nothing is asserted. The activity is set up first because the plug-ins reach it through
 * UnityPlayer.currentActivity, which the stub activity sets in onCreate.
 */
package jp.co.syvorix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import jp.co.syvorix.expandactivityplugin.ExpandUnityPlayerNativeActivity;
import jp.co.syvorix.expandactivityplugin.PermissionManager;
import jp.co.syvorix.pushnotificationplugin.GcmRegister;
import jp.co.syvorix.pushnotificationplugin.LocalPushNotificationPlugin;
import jp.co.syvorix.utilityplugin.UtilityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: plays Unity's part. Android (Robolectric) launches the game's activity, then the
 * plug-in statics are called the way the game's scripts call them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		ExpandUnityPlayerNativeActivity activity = Robolectric.buildActivity(ExpandUnityPlayerNativeActivity.class).setup().get();
		// Runs AsyncTask background work inline on the calling thread. The looper idle after
		// Register then delivers any result that was posted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		long now = System.currentTimeMillis();
		// IDs 1 and 2 fire one and two minutes from now. The printed ID list is comma-separated,
		// and its order is not fixed.
		LocalPushNotificationPlugin.RegistLocalPushNotification(1, now + 60000, "Stamina", "Your stamina is full");
		LocalPushNotificationPlugin.RegistLocalPushNotification(2, now + 120000, "Event", "The event has started");
		System.out.println("GetRegisteredLocalPushNotificationIds -> " + LocalPushNotificationPlugin.GetRegisteredLocalPushNotificationIds());

		GcmRegister.Register("PushManager");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("GetRegistrationId -> " + GcmRegister.GetRegistrationId());

		System.out.println("IsAuthorized(CAMERA) -> " + PermissionManager.isAuthorized(Manifest.permission.CAMERA));
		PermissionManager.request(Manifest.permission.CAMERA);
		// Robolectric only records the request and shows no dialog, so the grant and the result
		// call below play the player's answer.
		System.out.println("asked for -> " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA); // the player taps Allow
		// Request code 0 and result 0 (PERMISSION_GRANTED) form the case that
		// ExpandActivityPluginTest shows being passed on to Unity.
		activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{0});

		System.out.println("GetMusicVolume -> " + UtilityPlugin.GetMusicVolume());
		// GetTotalMemory reports its value in KiB.
		System.out.println("GetTotalMemory -> " + UtilityPlugin.GetTotalMemory() + " KiB");

		// Prints every UnitySendMessage from the run, in order, as read back from the log.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Unity received: " + item.msg);
		}
	}
}
