/*
 * Requests Android runtime permissions for the current Unity activity. Only permissions not yet
 * granted are asked for, and results come back through the activity's request-code-0 handler.
 */
package jp.co.syvorix.expandactivityplugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager
{
	public static void request(String permission)
	{
		// Entries are split on commas without trimming. For "A,B" with A already granted, only B
		// is requested. If all are granted, no request is made and no result callback follows.
		String[] permissions = permission.split(",");
		List<String> reqPermissionList = new ArrayList<String>();
		for(int i=0; i<permissions.length; i++)
		{
			if(!isAuthorized(permissions[i]))
			{
				reqPermissionList.add(permissions[i]);
			}
		}

		if(reqPermissionList.size()>0)
		{
			UnityPlayer.currentActivity.requestPermissions(reqPermissionList.toArray(new String[0]), 0);
		}
	}

	public static boolean isAuthorized(String permission)
	{
		boolean result = true;
		// Before API 23 (M), permissions are granted at install time, so the method reports true
		// without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			result = (context.checkCallingOrSelfPermission(permission)==PackageManager.PERMISSION_GRANTED);
		}

		return result;
	}
}
