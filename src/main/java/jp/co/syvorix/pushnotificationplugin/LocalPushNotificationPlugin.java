/*
 * Schedules local notifications with AlarmManager and records each one in a shared preferences
 * file named "LocalPushNotificationPlugin". For each id, the time key holds a nonzero time while
 * the alarm is pending, and LocalPushNotificationReceiver sets it to 0 once the alarm fires. The
 * key is absent after it is unregistered or cleared. Prefix scans over the time keys give Unity
 * the pending ids and the fired ids. LocalPushNotificationResetReceiver reads the same entries to
 * rebuild alarms through ResetRegistLocalPushNotification.
 */
package jp.co.syvorix.pushnotificationplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.util.Set;

public class LocalPushNotificationPlugin
{
	static final public String REGISTERED_LOCAL_NOTIFICATIONS_PREF = "registered_local_notif_";

	//UnityActivityの取得
	static private Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}

	static public class PrefSet
	{
		public long unixtime;
		public String title;
		public String message;
	}

	//SharedPreferencesの取得
	static public SharedPreferences getPref()
	{
		Activity activity = getActivity();
		Context context = activity.getApplicationContext();
		// MODE_MULTI_PROCESS lets the broadcast receivers and this class read each other's writes
		// to the same file.
		return context.getSharedPreferences(LocalPushNotificationPlugin.class.getSimpleName(), Context.MODE_MULTI_PROCESS);
	}

	//SharedPreference登録KEY名の取得
	static public String getTimePrefKey(int registId)
	{
		// For id 7 this gives "registered_local_notif_7". The title and message keys start with
		// "_", so prefix scans match only time keys and can parse the id from the suffix.
		return REGISTERED_LOCAL_NOTIFICATIONS_PREF + registId;
	}
	static public String getTitlePrefKey(int registId)
	{
		return "_" + REGISTERED_LOCAL_NOTIFICATIONS_PREF + registId + "_TITLE";
	}
	static public String getMessagePrefKey(int registId)
	{
		return "_" + REGISTERED_LOCAL_NOTIFICATIONS_PREF + registId + "_MESSAGE";
	}

	//ローカルPush通知の登録
	static public void RegistLocalPushNotification(int registId, long unixtime, String title, String message)
	{
		//時間の指定
		Activity activity = getActivity();
		Context context = activity.getApplicationContext();
		Intent intent = new Intent(context, LocalPushNotificationReceiver.class);
		intent.putExtra("REGIST_ID", registId);
		intent.putExtra("TITLE", title);
		intent.putExtra("MESSAGE", message);
		// registId doubles as the PendingIntent request code. Registering the same id again, with
		// FLAG_UPDATE_CURRENT, replaces its extras and its alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, registId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The time goes straight to AlarmManager, which reads it as milliseconds since the epoch.
		// RTC_WAKEUP wakes the device to deliver it.
		am.set(AlarmManager.RTC_WAKEUP, unixtime,  sender);

		//情報登録
		SharedPreferences pref = getPref();
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(getTimePrefKey(registId), unixtime);
		editor.putString(getTitlePrefKey(registId), title);
		editor.putString(getMessagePrefKey(registId), message);
		// The time, title and message are saved so the alarm can be rebuilt after a reboot and so
		// the id can be listed.
		editor.commit();
	}

	//ローカルPush通知の再登録
	static public void ResetRegistLocalPushNotification(Context context, int registId, long unixtime, String title, String message)
	{
		//時間の指定
		Intent intent = new Intent(context, LocalPushNotificationReceiver.class);
		intent.putExtra("REGIST_ID", registId);
		intent.putExtra("TITLE", title);
		intent.putExtra("MESSAGE", message);
		PendingIntent sender = PendingIntent.getBroadcast(context, registId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, unixtime,  sender);
	}

	//ローカルPush通知の登録済み確認
	static public boolean IsRegisteredLocalPushNotification(int registId)
	{
		SharedPreferences pref = getPref();
		String pref_key = getTimePrefKey(registId);
		boolean isRegisted = false;
		// True only for a pending alarm. A fired id holds 0 and an unregistered id has no key, so
		// both return false.
		if(pref.contains(pref_key))
		{
			long unixtime = pref.getLong(pref_key, 0);
			if (unixtime != 0)
			{
				isRegisted = true;
			}
		}
		return isRegisted;
	}

	//ローカルPush通知の登録済IDの確認
	static public String GetRegisteredLocalPushNotificationIds()
	{
		String ret = "";

		SharedPreferences pref = getPref();
		Set<String> s = pref.getAll().keySet();
		for(String key : s)
		{
			if (key.indexOf(REGISTERED_LOCAL_NOTIFICATIONS_PREF) == 0)
			{
				long unixtime = pref.getLong(key, 0);
				// Lists pending ids only, comma-separated, for example "3,7". The order follows
				// the map's key set and is not sorted.
				if(0 != unixtime)
				{
					if (ret != "")
					{
						ret += ",";
					}
					ret += key.substring(REGISTERED_LOCAL_NOTIFICATIONS_PREF.length());
				}
			}
		}

		return ret;
	}

	//ローカルPush通知の登録の削除
	static public void UnregistLocalPushNotification(int registId)
	{
		Activity activity = getActivity();
		Context context = activity.getApplicationContext();
		Intent intent = new Intent(context, LocalPushNotificationReceiver.class);
		// The PendingIntent must match the one scheduled: same receiver and request code. Extras
		// are not part of the match. FLAG_CANCEL_CURRENT, am.cancel and sender.cancel then drop it
		// fully.
		PendingIntent sender = PendingIntent.getBroadcast(context, registId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		//スケジュールのキャンセル
		am.cancel(sender);
		sender.cancel();

		//登録削除
		SharedPreferences pref = getPref();
		SharedPreferences.Editor editor = pref.edit();
		{
			editor.remove(getTimePrefKey(registId));
			editor.remove(getTitlePrefKey(registId));
			editor.remove(getMessagePrefKey(registId));
		}
		editor.commit();
	}

	//プッシュ通知されたIDの確認
	static public String GetReceivedLocalPushNotificationIds()
	{
		String ret = "";

		SharedPreferences pref = getPref();
		Set<String> s = pref.getAll().keySet();
		for(String key : s)
		{
			if (key.indexOf(REGISTERED_LOCAL_NOTIFICATIONS_PREF) == 0)
			{
				long unixtime = pref.getLong(key, 0);
				// The opposite test from GetRegisteredLocalPushNotificationIds: it lists ids whose
				// alarm has fired and been set to 0 by the receiver.
				if(0 == unixtime)
				{
					if (ret != "")
					{
						ret += ",";
					}
					ret += key.substring(REGISTERED_LOCAL_NOTIFICATIONS_PREF.length());
				}
			}
		}

		return ret;
	}

	//ローカル通知されたPush情報をクリアする
	static public void ClearReceivedLocalPushNotification()
	{
		SharedPreferences pref = getPref();
		SharedPreferences.Editor editor = pref.edit();
		boolean bUpdated = false;
		Set<String> s = pref.getAll().keySet();
		for(String key : s)
		{
			if (key.indexOf(REGISTERED_LOCAL_NOTIFICATIONS_PREF) == 0)
			{
				long unixtime = pref.getLong(key, 0);
				// Only fired entries lose all three keys. Pending alarms keep their stored data.
				if(0==unixtime)
				{
					int registId = Integer.parseInt(key.substring(REGISTERED_LOCAL_NOTIFICATIONS_PREF.length()));
					editor.remove(getTimePrefKey(registId));
					editor.remove(getTitlePrefKey(registId));
					editor.remove(getMessagePrefKey(registId));
					bUpdated = true;
				}
			}
		}

		// Commits only when at least one fired entry was found, so a call with nothing to clear
		// writes nothing.
		if(bUpdated)
		{
			editor.commit();
		}
	}
}
