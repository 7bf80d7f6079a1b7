/*
 * Static helpers for Unity scripts on Android: memory and volume readings, a one-button dialog
 * whose tap is sent back to a named game object, a shared loading spinner, and battery readings.
 * Battery values are cached in static fields that a broadcast receiver updates, so GetBatteryLevel
 * and GetBatteryChargeStatus return their defaults until RegistBatteryReceiver has run. UI work is
 * posted to the activity's UI thread.
 */
package jp.co.syvorix.utilityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Debug;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

public class UtilityPlugin {
	private static Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	// NOTE: RegistBatteryReceiverを呼び出さないと取得できない
	public static float GetBatteryLevel() {
		return _batteryLevel;
	}
	
	public static int GetBatteryChargeStatus() {
		return _batteryChargeStatus;
	}
	
	public static int GetTotalMemory() {
		// All memory getters divide byte counts by 1024 and cast to int, so results are in KiB.
		return (int)(Runtime.getRuntime().totalMemory() / 1024);
	}
	
	public static int GetFreeMemory() {
		return (int)(Runtime.getRuntime().freeMemory() / 1024);
	}
	
	public static int GetUsedMemory() {
		// Adds the native heap allocation to the Java heap in use, which is total minus free.
		return GetUsedNativeMemory() + GetUsedDalvikMemory();
	}
	
	public static int GetUsedNativeMemory() {
		return (int)(Debug.getNativeHeapAllocatedSize() / 1024);
	}
	
	public static int GetUsedDalvikMemory() {
		return (int)((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);
	}
	
	public static int GetMaxMemory() {
		return (int)(Runtime.getRuntime().maxMemory() / 1024);
	}

	public static float GetMusicVolume() {
		AudioManager audio = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);

		// The current music stream index as a fraction of its maximum, e.g. 7 of 15 gives about
		// 0.467.
		return (float)audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static void ShowOkDialog(final String gameObjectName, final String message, final String label) {
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setMessage(message);
				dialog.setPositiveButton(label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Sends the string "true" to CallbackDialog on the given object; no other
						// button is added, so this is the only callback.
						UnityPlayer.UnitySendMessage(gameObjectName, "CallbackDialog", "true");
					}
				});
				dialog.create().show();
			}
		});
	}

	public static void ShowIndicator() {
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The spinner is created and added centered over the content once, then reused by
				// later calls.
				if (_indicator == null) {
					_indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
					activity.addContentView(_indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				}
					
				_indicator.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public static void HideIndicator() {
		final Activity activity = getActivity();
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Null when ShowIndicator never ran, which makes hiding a no-op.
				if (_indicator != null) {
					_indicator.setVisibility(View.GONE);
				}
			}
		});
	}

	public static void RegistBatteryReceiver() {
		Activity activity                = getActivity();
		IntentFilter intent_filter       = new IntentFilter();
		intent_filter.addAction(Intent.ACTION_BATTERY_CHANGED );
		// Battery-changed is a sticky broadcast, so the receiver gets the current state right
		// after registering.
		activity.registerReceiver(mBatteryBroadcastReceiver, intent_filter );
	}
	
	public static void UnregistBatteryReceiver() {
		Activity activity = getActivity();
		// Throws IllegalArgumentException if the receiver is not currently registered.
		activity.unregisterReceiver(mBatteryBroadcastReceiver);		
	}
	
	private static float _batteryLevel = 0;
	private static int   _batteryChargeStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;	
    private static ProgressBar _indicator = null;
	
	private static BroadcastReceiver mBatteryBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
		        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
		        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,0);
		        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,0);
		        
		        // Level over scale gives a fraction from 0 to 1, e.g. 45 of 100 gives 0.45.
		        _batteryLevel = (float)level / (float)scale;
		        _batteryChargeStatus = status;
		    }
			
		}
	};
}
