/*
 * Rebuilds pending local-notification alarms after the device boots or the app is updated. It
 * reads every stored time key, skips fired entries (time 0), and reschedules the rest with their
 * saved title and message.
 */
package jp.co.syvorix.pushnotificationplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Set;

public class LocalPushNotificationResetReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
		String action = intent.getAction();
    	// AlarmManager alarms do not survive a reboot, so they must be set again from the stored
    	// preferences.
    	if(Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action))
    	{
			SharedPreferences pref = context.getSharedPreferences(LocalPushNotificationPlugin.class.getSimpleName(), Context.MODE_PRIVATE);
			Set<String> s = pref.getAll().keySet();
			for(String key : s)
			{
				// Only time keys start with the prefix, so the suffix always parses as the id.
				if (key.indexOf(LocalPushNotificationPlugin.REGISTERED_LOCAL_NOTIFICATIONS_PREF) == 0)
				{
					int registId = Integer.parseInt(key.substring(LocalPushNotificationPlugin.REGISTERED_LOCAL_NOTIFICATIONS_PREF.length()));

					//時間の指定
					long unixtime = pref.getLong(LocalPushNotificationPlugin.getTimePrefKey(registId), 0);
					// A time that has already passed is still rescheduled, and AlarmManager
					// delivers such an alarm at once.
					if (unixtime != 0)
					{
						//情報の取得
						String title = pref.getString(LocalPushNotificationPlugin.getTitlePrefKey(registId), "");
						String message = pref.getString(LocalPushNotificationPlugin.getMessagePrefKey(registId), "");

						//スケジュールの再登録
						LocalPushNotificationPlugin.ResetRegistLocalPushNotification(context, registId, unixtime, title, message);
					}
				}
			}
        }
    }
}
