/*
 * Tests the push plug-ins against Robolectric's alarm and notification managers. It covers GCM
 * registration and its stored ID, GCM messages turned into notifications, and local notifications
 * as they are scheduled, fired, moved to a received list, cleared, and rescheduled after boot. The
 * @Before method launches the game activity so the plug-ins have an activity and context. fire()
 * replays an alarm the way AlarmManager would. Stored state is read back through the plug-ins'
 * getters or their SharedPreferences.
 */
package jp.co.syvorix.pushnotificationplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import jp.co.syvorix.expandactivityplugin.ExpandUnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationPluginTest {
	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;
	/**
	 * Taken once when the test object is built, so every scheduled time in a test is an exact
	 * offset from it.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void launchUnity() {
		app = Robolectric.buildActivity(ExpandUnityPlayerNativeActivity.class).setup().get().getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private List<Long> alarmTimes() {
		// Returns the trigger times of all scheduled alarms, sorted, so that comparisons do not
		// depend on the order of scheduling.
		return alarms.getScheduledAlarms().stream().map(a -> a.triggerAtTime).sorted().collect(Collectors.toList());
	}

	// Fires the alarm of this ID as AlarmManager would.
	private void fire(int registId) {
		// An alarm is matched by its PendingIntent's request code, which the tests expect to equal
		// the registration ID; an unknown ID fires nothing. The idle afterwards runs the broadcast
		// the alarm sent.
		alarms.getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getRequestCode() == registId)
				.findFirst().ifPresent(alarms::fireAlarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registerCallsUnityBackAndIdIsDroppedOnVersionChangeOrClear() {
		// AsyncTask work runs inline, so registration completes before the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GcmRegister.Register("Obj");
		shadowOf(Looper.getMainLooper()).idle();
		String id = GcmRegister.GetRegistrationId();
		// The GCM stub builds IDs as sender:package:random, so this prefix is the sender ID that
		// Register passed in.
		assertTrue(id.startsWith("123456789012:"));
		assertEquals(List.of("Obj.CallbackRegistId(" + id + ")"),
				ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList()));

		GcmRegister.Clear();
		// After Clear, the getter returns an empty string, not null.
		assertEquals("", GcmRegister.GetRegistrationId());

		GcmRegister.Register("Obj");
		shadowOf(Looper.getMainLooper()).idle();
		// A stored app version that differs from the running app's version makes the getter return
		// "", even though an ID was just stored.
		app.getSharedPreferences("GcmRegister", Context.MODE_PRIVATE).edit().putInt("app_version_key", 2).commit();
		assertEquals("", GcmRegister.GetRegistrationId());
	}

	@Test
	public void pushMessagePostsNotificationOnlyForRegularMessages() {
		// A GCM RECEIVE broadcast for this category; the manifest is expected to route it to
		// GcmBroadcastReceiver, which starts GcmIntentService.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("tw.ralvaza.dqmp")
				.putExtra("title", "News").putExtra("message", "A new event");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

		GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
		// onHandleIntent is called directly rather than through the service's queue, so the
		// notification exists before the asserts run.
		service.onHandleIntent(started);
		// A GCM notification is expected to be posted under notification ID 1.
		Notification posted = notifications.getNotification(1);
		assertEquals("News", shadowOf(posted).getContentTitle());
		assertEquals("A new event", shadowOf(posted).getContentText());

		app.getSystemService(NotificationManager.class).cancelAll();
		// A message_type other than the plain message type, here deleted_messages, posts nothing.
		// The cancelAll before it makes the size check apply to this call alone.
		service.onHandleIntent(new Intent(started).putExtra("message_type", "deleted_messages"));
		assertEquals(0, notifications.size());
	}

	@Test
	public void registerSetsAlarmsAndUnregisterCancelsOneWithItsKeys() {
		LocalPushNotificationPlugin.RegistLocalPushNotification(1, now + 60000, "T1", "M1");
		LocalPushNotificationPlugin.RegistLocalPushNotification(2, now + 120000, "T2", "M2");
		assertEquals(List.of(now + 60000, now + 120000), alarmTimes());
		assertTrue(LocalPushNotificationPlugin.IsRegisteredLocalPushNotification(1));
		// IDs come back comma-separated in no fixed order, so the check compares sets.
		assertEquals(Set.of("1", "2"), Set.of(LocalPushNotificationPlugin.GetRegisteredLocalPushNotificationIds().split(",")));

		LocalPushNotificationPlugin.UnregistLocalPushNotification(1);
		assertEquals(List.of(now + 120000), alarmTimes());
		assertFalse(LocalPushNotificationPlugin.IsRegisteredLocalPushNotification(1));
		// Each ID has three keys: the flag, _TITLE and _MESSAGE. Unregistering ID 1 removes its
		// three keys and leaves ID 2's in place.
		assertEquals(Set.of("registered_local_notif_2", "_registered_local_notif_2_TITLE", "_registered_local_notif_2_MESSAGE"),
				LocalPushNotificationPlugin.getPref().getAll().keySet());
	}

	@Test
	public void firedNotificationMovesToReceivedUntilCleared() {
		LocalPushNotificationPlugin.RegistLocalPushNotification(3, now + 60000, "Stamina", "Full");
		// Both are due at the same moment, but only ID 3 is fired by hand.
		LocalPushNotificationPlugin.RegistLocalPushNotification(4, now + 60000, "Event", "Started");
		// Firing is expected to show the notification under its registration ID and to move that
		// ID from the registered list to the received list.
		fire(3);
		assertEquals("Stamina", shadowOf(notifications.getNotification(3)).getContentTitle());
		assertEquals("Full", shadowOf(notifications.getNotification(3)).getContentText());
		assertEquals("4", LocalPushNotificationPlugin.GetRegisteredLocalPushNotificationIds());
		assertEquals("3", LocalPushNotificationPlugin.GetReceivedLocalPushNotificationIds());

		// Clearing empties the received list and also removes the fired ID's stored title.
		LocalPushNotificationPlugin.ClearReceivedLocalPushNotification();
		assertEquals("", LocalPushNotificationPlugin.GetReceivedLocalPushNotificationIds());
		assertFalse(LocalPushNotificationPlugin.getPref().contains("_registered_local_notif_3_TITLE"));

		// A late delivery for an unregistered ID must not bring it back.
		LocalPushNotificationPlugin.UnregistLocalPushNotification(4);
		// Calls the receiver directly with REGIST_ID 4, as a late alarm for an ID that was already
		// unregistered would.
		new LocalPushNotificationReceiver().onReceive(app, new Intent(app, LocalPushNotificationReceiver.class).putExtra("REGIST_ID", 4));
		assertEquals("", LocalPushNotificationPlugin.GetReceivedLocalPushNotificationIds());
		assertFalse(LocalPushNotificationPlugin.getPref().contains("registered_local_notif_4"));
		// Posting that second notification leaves the first one's tap working.
		assertFalse(shadowOf(notifications.getNotification(3).contentIntent).isCanceled());
	}

	@Test
	public void bootResetsAlarmsForPendingIdsOnly() {
		LocalPushNotificationPlugin.RegistLocalPushNotification(5, now + 60000, "Pending", "P");
		LocalPushNotificationPlugin.RegistLocalPushNotification(6, now + 90000, "Fired", "F");
		// ID 6 is fired so that it is no longer pending. Every alarm is then cancelled, leaving
		// none scheduled before the broadcasts.
		fire(6);
		alarms.getScheduledAlarms().forEach(a -> app.getSystemService(AlarmManager.class).cancel(a.operation));

		// A timezone-change intent is expected to leave no alarms; only the boot broadcast below
		// restores them.
		new LocalPushNotificationResetReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		assertEquals(List.of(), alarmTimes());

		// Sent as a broadcast so that the manifest picks the receiver. Only ID 5, still pending,
		// is rescheduled, at its original time of now + 60000.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(now + 60000), alarmTimes());
		// The rescheduled alarm's intent carries the stored ID and title.
		Intent reset = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(5, reset.getIntExtra("REGIST_ID", 0));
		assertEquals("Pending", reset.getStringExtra("TITLE"));
	}
}
