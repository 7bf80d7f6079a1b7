/*
 * Saves the URL that opened the app in a static field, then starts the app's own launcher activity
 * and closes itself.
 */
package jp.co.syvorix.expandactivityplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened by the app's URL scheme. It keeps the URL for ExpandUnityPlayerNativeActivity, which
 * sends it to Unity on resume, brings up the app and finishes.
 */
public class IntentReceiveActivity extends Activity
{
	/**
	 * Only a non-null URI overwrites this, so an intent without data leaves the last URL in place.
	 */
	public static String urlSchemeString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();
		if (uri != null)
		{
			urlSchemeString = uri.toString();
		}

		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(launchIntent);
		finish();
	}
}
