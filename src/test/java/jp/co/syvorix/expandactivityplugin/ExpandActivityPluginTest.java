/*
 * Tests how the game activity passes two things to Unity, a URL-scheme launch and a permission
 * result, and how PermissionManager filters requests. The controller field builds and sets up a
 * fresh activity before each test runs. Unity's messages are read back from the log tag that the
 * UnityPlayer stub writes.
 */
package jp.co.syvorix.expandactivityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExpandActivityPluginTest {
	/**
	 * The controller is kept, not only the activity, so that tests can pause and resume it.
	 */
	private final ActivityController<ExpandUnityPlayerNativeActivity> unity =
			Robolectric.buildActivity(ExpandUnityPlayerNativeActivity.class).setup();
	private final ExpandUnityPlayerNativeActivity activity = unity.get();

	private static List<String> unityMessages() {
		return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void urlSchemeIsSentToUnityOnceOnResume() {
		// Pausing first lets the later resume act as the return to the game after the receiver has
		// stored the URL.
		unity.pause();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("dqmp://open?id=3"));
		// Checks that the manifest sends a VIEW intent for this scheme to IntentReceiveActivity.
		assertEquals(IntentReceiveActivity.class.getName(),
				activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		IntentReceiveActivity receiver = Robolectric.buildActivity(IntentReceiveActivity.class, view).setup().get();
		// The receiver finishes itself and starts the launcher activity, which resolves to the
		// game activity.
		assertTrue(receiver.isFinishing());
		assertEquals(ExpandUnityPlayerNativeActivity.class.getName(),
				shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());

		unity.resume();
		// A second pause and resume must send nothing more, so the URL reaches Unity exactly once.
		unity.pause().resume();
		assertEquals(List.of("Main Camera.TriggerOpenURL(dqmp://open?id=3)"), unityMessages());
	}

	@Test
	public void permissionResultIsSentOnlyForRequestCodeZero() {
		// Request code 1 is ignored. For code 0, each permission and its result are sent as
		// name:result, joined by commas, e.g. A:0,B:-1.
		activity.onRequestPermissionsResult(1, new String[]{"A"}, new int[]{0});
		activity.onRequestPermissionsResult(0, new String[]{"A", "B"}, new int[]{0, -1});
		assertEquals(List.of("Main Camera.OnRequestPermissionResult(A:0,B:-1)"), unityMessages());
	}

	@Test
	public void requestAsksOnlyForPermissionsNotGranted() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(PermissionManager.isAuthorized(Manifest.permission.CAMERA));
		assertFalse(PermissionManager.isAuthorized(Manifest.permission.RECORD_AUDIO));

		// CAMERA is already granted, so only RECORD_AUDIO is requested, with request code 0.
		PermissionManager.request(Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO);
		PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
		assertEquals(0, asked.requestCode);

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		PermissionManager.request(Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO);
		// With both permissions granted, no new request is made, so the last recorded request is
		// still the same object.
		assertSame(asked, shadowOf(activity).getLastRequestedPermission());
	}
}
