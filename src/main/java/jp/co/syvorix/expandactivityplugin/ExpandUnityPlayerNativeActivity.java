/*
 * Unity activity that forwards two things to the "Main Camera" object: a pending URL-scheme string
 * on each resume, and the results of the permission request made with request code 0.
 */
package jp.co.syvorix.expandactivityplugin;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

public class ExpandUnityPlayerNativeActivity extends UnityPlayerNativeActivity
{
	@Override
	protected void onResume()
	{
		super.onResume();

		// The URL is cleared after sending, so each stored value reaches Unity once and a later
		// resume sends nothing.
		if (!TextUtils.isEmpty(IntentReceiveActivity.urlSchemeString))
		{
			UnityPlayer.UnitySendMessage("Main Camera", "TriggerOpenURL", IntentReceiveActivity.urlSchemeString);
			IntentReceiveActivity.urlSchemeString = "";
		}
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
		switch (requestCode)
		{
			// Request code 0 is the one PermissionManager.request uses. Other codes are ignored.
			case 0:
				String permissionResult = "";
				// Builds "name:code" pairs joined by commas, for example "A:0,B:-1" when A is
				// granted and B is denied. The loop stops at the shorter array.
				for (int i = 0; i < permissions.length && i < grantResults.length; i++)
				{
					if (i > 0)
					{
						permissionResult += ",";
					}
					permissionResult += (permissions[i] + ":" + grantResults[i]);
				}
				UnityPlayer.UnitySendMessage("Main Camera", "OnRequestPermissionResult", permissionResult);
				break;
		}
    }
}
