/*
 * Reports and requests the camera runtime permission for the current Unity activity. It combines
 * the live grant check with a flag kept in private SharedPreferences. getCameraAuthorizationState
 * reads that flag, and only checkedPreferences sets it, so a caller that wants state 1 must call
 * checkedPreferences once the request has been made. Below Android M the permission always counts
 * as granted.
 */
package jp.co.syvorix.qrcodeplugin;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class CameraPermissionManager {
    public static int getCameraAuthorizationState() {
        // The default of 2 is returned when the permission is not granted and either the flag is
        // unset or the rationale should still be shown.
        int state = 2;
        if (_isAuthorizedCameraPermission(Manifest.permission.CAMERA)) {
            // 権限済み
            state = 0;
        } else {
            boolean bChecked = _getPreferences().getBoolean(_CHECKED_PREF_KEY, false);
            // This is only reached on M or later, because below M the grant check returns true, so
            // shouldShowRequestPermissionRationale is never called on older versions.
            if (true == bChecked && false == UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // チェック済みかつshouldShowRequestPermissionRationaleがfalseの時は許可されていない時
                state = 1;
            }
        }

        return state;
    }

    public static void requestCameraPermission() {
        // 権限を申請
        if (!_isAuthorizedCameraPermission(Manifest.permission.CAMERA)) {
            UnityPlayer.currentActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    public static void checkedPreferences() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SharedPreferencesを見て初めて選択画面を表示したかチェック
            SharedPreferences pref = _getPreferences();
            boolean bChecked = pref.getBoolean(_CHECKED_PREF_KEY, false);
            // Writes only on the first call; commit is synchronous, so a following
            // getCameraAuthorizationState sees true.
            if (false == bChecked) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(_CHECKED_PREF_KEY, true);
                editor.commit();
            }
        }
    }

    private static boolean _isAuthorizedCameraPermission(String permission) {
        boolean authorizeState = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = UnityPlayer.currentActivity.getApplicationContext();

            // 許可されていないか確認する
            if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission(permission)) {
                authorizeState = false;
            }
        }

        return authorizeState;
    }

    private static SharedPreferences _getPreferences() {
        // SharedPreferencesを取得
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return context.getSharedPreferences(CameraPermissionManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static final String _CHECKED_PREF_KEY = "CAMERA_PERMISSION_CHECKED_PREF_KEY";
}
