/*
 * Turns incoming GCM data messages into a status-bar notification that opens the Unity activity.
 * The "title" and "message" extras become the notification text. The wake lock taken by
 * GcmBroadcastReceiver is released after every intent, whether or not a notification was shown.
 */
package jp.co.syvorix.pushnotificationplugin;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.syvorix.expandactivityplugin.ExpandUnityPlayerNativeActivity;

public class GcmIntentService extends IntentService
{
    public GcmIntentService()
    {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
    	//受信メッセージの取り出し
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        //メッセージによっての振り分け
        if(!extras.isEmpty())
        {
            // Only ordinary data messages are shown. Other GCM message types, such as
            // deleted-message or send-error notices, are dropped.
            if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
            	// Missing keys fall back to "", so a push with no title still shows a
            	// notification.
            	String msg = extras.getString("message", "");
            	String title = extras.getString("title", "");
            	setNotification(title, msg);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void setNotification(String title, String msg)
    {
    	// Request code 0 with flags 0 means every push reuses the same PendingIntent to
    	// ExpandUnityPlayerNativeActivity. The icon is looked up by the resource name
    	// "notify_icon" in drawable.
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, ExpandUnityPlayerNativeActivity.class), 0);

    	//Notificationの生成
    	NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
        		.setSmallIcon(getResources().getIdentifier("notify_icon", "drawable", this.getPackageName()))
                .setContentTitle(title)
                .setContentText(msg)
                .setTicker(msg)
                .setAutoCancel(true);
        builder.setContentIntent(contentIntent);

        // Notificationセット
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new push replace the one already shown instead of adding
        // another.
        manager.notify(1, builder.build());
    }
}
