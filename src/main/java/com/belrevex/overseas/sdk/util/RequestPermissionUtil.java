package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for one run-time permission and calls back once it is granted, at once when it already is.
 * A refusal shows a toast and closes the asking activity.
 */
public class RequestPermissionUtil {

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, String permission, PermissionGrant grant) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        } else {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * Call from onRequestPermissionsResult: every asked permission must be granted.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            grant.onPermissionGranted(requestCode);
        } else {
            LogUtil.print("permission refused, requestCode " + requestCode);
            BelrevexToast.show(activity, "Permission denied");
            activity.finish();
        }
    }
}
