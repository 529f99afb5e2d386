package com.sydanix.location.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 定位权限工具类
 * Checks and requests the location permissions and reports the outcome to its locationListener:
 * startLocation when at least one of them is granted (approximate location is enough), else
 * cancelLocation. Once the user has refused for good (the system shows no request any more),
 * checkPermission opens the app's settings screen, and handleActivityResult checks again on the
 * way back.
 */
public class PermissionUtils {

    public static final int REQUEST_CODE_PERMISSION = 1001;
    public static final int REQUEST_CODE_SETTING = 1002;

    /**
     * Whether this screen has asked for the permissions already: after a refusal, no rationale
     * means the system will not ask again.
     */
    private boolean requested = false;

    private locationListener listener;

    public interface locationListener {
        void startLocation();

        void cancelLocation();
    }

    public void setLocationListener(locationListener listener) {
        this.listener = listener;
    }

    /**
     * On the splash screen: granted -> startLocation, else the system request.
     */
    public void checkSplashPermission(Activity activity, String[] permissions) {
        if (isGranted(activity, permissions)) {
            listener.startLocation();
        } else {
            request(activity, permissions);
        }
    }

    /**
     * Asked for by the user (the no-permission dialog): granted -> startLocation; refused for good
     * -> the app's settings screen; else the system request.
     */
    public void checkPermission(Activity activity, String[] permissions) {
        if (isGranted(activity, permissions)) {
            listener.startLocation();
        } else if (requested && !shouldShowRationale(activity, permissions)) {
            ToastUtils.showToast("请在设置中开启定位权限");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_CODE_SETTING);
        } else {
            request(activity, permissions);
        }
    }

    /**
     * Back from the app's settings screen: check again and report.
     */
    public void handleActivityResult(Activity activity, int requestCode, String[] permissions) {
        if (requestCode != REQUEST_CODE_SETTING) {
            return;
        }
        if (isGranted(activity, permissions)) {
            listener.startLocation();
        } else {
            listener.cancelLocation();
        }
    }

    /**
     * The system request's answer: an empty result (the request was interrupted) counts as refused.
     */
    public void handleRequestPermissionResult(Activity activity, int requestCode, int[] grantResults, String[] permissions) {
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }
        boolean granted = false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        }
        if (granted) {
            listener.startLocation();
        } else {
            listener.cancelLocation();
        }
    }

    private void request(Activity activity, String[] permissions) {
        requested = true;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PERMISSION);
    }

    private boolean isGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
