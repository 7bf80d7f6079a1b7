/*
 * Tests UtilityPlugin inside a live game activity. Battery values come from ACTION_BATTERY_CHANGED
 * broadcasts, and the OK dialog answers Unity through the log tag of the UnityPlayer stub. The
 * loading indicator is a ProgressBar found among the content view's children. Volume and memory
 * getters are checked against AudioManager and the Java runtime. The field initializer sets up a
 * fresh activity for each test before any plug-in call.
 */
package jp.co.syvorix.utilityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import jp.co.syvorix.expandactivityplugin.ExpandUnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilityPluginTest {
	private final Activity activity = Robolectric.buildActivity(ExpandUnityPlayerNativeActivity.class).setup().get();

	private void sendBattery(int level, int status) {
		// With scale 100, the level reads back as level / 100, e.g. 80 gives 0.8. The idle
		// delivers the broadcast to any registered receiver.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<ProgressBar> progressBars() {
		// Only direct children of the content view are searched, so an indicator nested deeper
		// would not be found.
		ViewGroup content = activity.findViewById(android.R.id.content);
		List<ProgressBar> bars = new ArrayList<>();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ProgressBar) {
				bars.add((ProgressBar) content.getChildAt(i));
			}
		}
		return bars;
	}

	@Test
	public void batteryIsReadOnlyWhileReceiverIsRegistered() {
		UtilityPlugin.RegistBatteryReceiver();
		sendBattery(80, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(0.8f, UtilityPlugin.GetBatteryLevel(), 1e-6);
		assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, UtilityPlugin.GetBatteryChargeStatus());

		UtilityPlugin.UnregistBatteryReceiver();
		// After unregistering, this level-10 discharging broadcast is not seen, and the earlier
		// 0.8 and charging values stay.
		sendBattery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(0.8f, UtilityPlugin.GetBatteryLevel(), 1e-6);
		assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, UtilityPlugin.GetBatteryChargeStatus());
	}

	@Test
	public void okDialogClickCallsUnityBack() {
		UtilityPlugin.ShowOkDialog("Obj", "Saved", "OK");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The idle lets any callback posted by the click run before the log is read. The reply
		// goes to the game object named in ShowOkDialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Obj.CallbackDialog(true)", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void indicatorIsAddedOnceAndToggled() {
		UtilityPlugin.ShowIndicator();
		ProgressBar bar = progressBars().get(0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		UtilityPlugin.HideIndicator();
		// Hiding sets GONE, not INVISIBLE.
		assertEquals(View.GONE, bar.getVisibility());
		UtilityPlugin.ShowIndicator();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Showing again reuses the same bar instead of adding a second one.
		assertEquals(1, progressBars().size());
		assertSame(bar, progressBars().get(0));
	}

	@Test
	public void readingsAreRatioAndKiB() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		// Volume is the music stream's level divided by its maximum, e.g. level 6 of a maximum 15
		// would give 0.4.
		assertEquals(6f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), UtilityPlugin.GetMusicVolume(), 1e-6);

		// Memory is in KiB: maxMemory bytes divided by 1024 with integer division, e.g. 268435456
		// bytes gives 262144. Total memory must not exceed max memory, and used memory must not
		// exceed total memory.
		assertEquals(Runtime.getRuntime().maxMemory() / 1024, UtilityPlugin.GetMaxMemory());
		assertTrue(UtilityPlugin.GetMaxMemory() >= UtilityPlugin.GetTotalMemory());
		assertTrue(UtilityPlugin.GetUsedDalvikMemory() <= UtilityPlugin.GetTotalMemory());
	}
}
