/*
 * Handles a fired local alarm: it shows a notification with the intent's title and message, then
 * sets that id's stored time to 0. This marks the id as received for LocalPushNotificationPlugin's
 * listing methods and stops the reset receiver from scheduling it again.
 */
package jp.co.syvorix.pushnotificationplugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

public class LocalPushNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //登録されたIDの取得
		int registId = intent.getIntExtra("REGIST_ID", 0);

		String title = intent.getStringExtra("TITLE");
		String message = intent.getStringExtra("MESSAGE");

        // Tapping the notification opens the app's own launcher activity, with the PendingIntent
        // refreshed on every fire.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Notificationの生成
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
        		.setSmallIcon(context.getResources().getIdentifier("notify_icon", "drawable", context.getPackageName()))
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .setAutoCancel(true);
        builder.setContentIntent(contentIntent);

        // Notificationセット
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using registId as the notification id keeps different alarms as separate notifications,
        // while the same id replaces its earlier one.
        manager.notify(registId, builder.build());
		
		//登録情報の削除
		SharedPreferences pref = context.getSharedPreferences(LocalPushNotificationPlugin.class.getSimpleName(), Context.MODE_MULTI_PROCESS);
		String pref_key = LocalPushNotificationPlugin.getTimePrefKey(registId);
		// Marks the id only if it is still registered, so an id unregistered before its alarm
		// fired gains no stray 0 entry.
		if(pref.contains(pref_key))
		{
			SharedPreferences.Editor editor = pref.edit();
			// Setting 0 instead of removing the key keeps the title and message, and lets
			// GetReceivedLocalPushNotificationIds report the id until it is cleared.
			editor.putLong(pref_key, 0);

			editor.commit();
		}
    }
}
