/*
 * Obtains a GCM registration id and caches it in private preferences together with the app
 * versionCode. Register runs gcm.register on a background AsyncTask; on success it saves the id
 * and version, then calls CallbackRegistId on the named Unity object. GetRegistrationId returns
 * the cached id only while the versionCode still matches, and Clear drops both entries so the next
 * check returns "".
 */
package jp.co.syvorix.pushnotificationplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

public class GcmRegister
{
	static private final String APP_VERSION_PREF_KEY = "app_version_key";
	static private final String REGISTRATION_ID_PREF_KEY = "gcm_registration_key";
	static private final String META_PROJECT_NUMBER = "GcmProjectNumber";

	//UnityActivityの取得
	static private Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}

	//PushNotification利用のためのレジストIDの取得
	static public String GetRegistrationId()
	{
		SharedPreferences prefs = getPref();
		String reg_id = prefs.getString(REGISTRATION_ID_PREF_KEY, "");

		if (reg_id.isEmpty())
		{
			reg_id = "";
		}
		else
		{
			// Integer.MIN_VALUE as the default keeps an id saved without a version from ever
			// matching. An id saved under version 5 returns "" once the app is at version 6.
			int registeredVersion = prefs.getInt(APP_VERSION_PREF_KEY, Integer.MIN_VALUE);
			int currentVersion = getAppVersion();
			if (registeredVersion != currentVersion)
			{
				reg_id = "";
			}
		}

		return reg_id;
	}

	//PushNotification利用のためのレジストID発行
	static public void Register(final String gameObjectName)
	{
		Activity activity = getActivity();
		final Context ctx = activity.getApplicationContext();

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
        {
			// Runs off the UI thread because gcm.register makes a blocking network call.
			@Override
			protected String doInBackground(Void... params)
			{
				String regid = "";

				// Any failure, such as a missing sender id or no Play Services, leaves regid as
				// "". onPostExecute then saves nothing and sends no callback.
				try
				{
					//レジストIDの取得
					String senderId = GcmRegister.getProjectNumber();
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
					regid = gcm.register(senderId);
				}
				catch(Exception e)
				{
					//各種未導入の場合例外
				}

				return regid;
			}

			@Override
			protected void onPostExecute(String regid)
			{
				// Runs on the UI thread. The id and the version are committed together so
				// GetRegistrationId can later check one against the other.
				if(!regid.isEmpty())
				{
					SharedPreferences prefs = getPref();
					int appVersion = getAppVersion();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(REGISTRATION_ID_PREF_KEY, regid);
					editor.putInt(APP_VERSION_PREF_KEY, appVersion);
					editor.commit();

			    	UnityPlayer.UnitySendMessage(gameObjectName, "CallbackRegistId", regid);
				}
			}
		};
		task.execute(null, null, null);
	}

	//PushNotification初期化のためのレジストID無効化
	static public void Clear()
	{
		SharedPreferences prefs = getPref();
		prefs.edit().remove(REGISTRATION_ID_PREF_KEY).remove(APP_VERSION_PREF_KEY).commit();
	}

    //project_noの取得
    static private String getProjectNumber()
    {
		Activity activity = getActivity();
		Context ctx = activity.getApplicationContext();
		ApplicationInfo ai = null;
		try
		{
	        ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch(Exception e)
		{
			Log.e("PushNotificationPlugin", e.toString());
			return "";
		}
        // Reads the "GcmProjectNumber" manifest meta-data and removes each backslash-space
        // sequence, so "\ 123" becomes "123". The result is "" when the key is absent.
        return ai.metaData.getString(META_PROJECT_NUMBER, "").replace("\\ ", "");
    }

	//バージョンの取得
	static private int getAppVersion()
	{
		Activity activity = getActivity();
		Context ctx = activity.getApplicationContext();
		
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		}
		catch(Exception e)
		{
			Log.e("PushNotificationPlugin", e.toString());
			// On lookup failure, version 0 is both stored and compared, so a cached id stays valid
			// only while the lookup keeps failing the same way.
			return 0;
		}

		return packageInfo.versionCode;
	}

	//SharedPreferencesの取得
	static private SharedPreferences getPref()
	{
		Activity activity = getActivity();
		Context context = activity.getApplicationContext();
		// The preferences file is named after the class, "GcmRegister".
		return context.getSharedPreferences(GcmRegister.class.getSimpleName(), Context.MODE_PRIVATE);
	}
}
