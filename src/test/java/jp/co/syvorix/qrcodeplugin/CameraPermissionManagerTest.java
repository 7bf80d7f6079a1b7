/*
 * Checks the value of getCameraAuthorizationState after each step. It is 2 before any request, 2
 * after asking while a rationale is due, 1 after asking when none is due, and 0 once CAMERA is
 * granted.
 */
package jp.co.syvorix.qrcodeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import jp.co.syvorix.expandactivityplugin.ExpandUnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class CameraPermissionManagerTest {
	@Test
	public void stateFollowsAskedFlagRationaleAndGrant() {
		Activity activity = Robolectric.buildActivity(ExpandUnityPlayerNativeActivity.class).setup().get();
		assertEquals(2, CameraPermissionManager.getCameraAuthorizationState());

		CameraPermissionManager.requestCameraPermission();
		PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		// Called after the first request and before the rationale-dependent checks below.
		CameraPermissionManager.checkedPreferences();
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		assertEquals(2, CameraPermissionManager.getCameraAuthorizationState());
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
		assertEquals(1, CameraPermissionManager.getCameraAuthorizationState());

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertEquals(0, CameraPermissionManager.getCameraAuthorizationState());
		// Once the permission is granted, no request is made, so the last recorded request is
		// still the same object.
		CameraPermissionManager.requestCameraPermission();
		assertSame(asked, shadowOf(activity).getLastRequestedPermission());
	}
}
