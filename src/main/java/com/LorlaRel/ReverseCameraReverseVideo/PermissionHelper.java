package com.LorlaRel.ReverseCameraReverseVideo;

import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Singleton wrapping runtime permission checks, created on the first getInstance call.
 */
public class PermissionHelper {
    private static PermissionHelper instance;

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    // Runtime permissions only exist from API 23 on
    private boolean hasPermission(Context context, String str) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, str) == 0;
    }

    /**
     * Returns true when the permission is already granted. Otherwise it starts a request with code
     * 101 and returns false, and the result reaches the activity's onRequestPermissionsResult.
     * param must be a MainActivity or the cast throws.
     */
    public boolean requestStoragePermission(Context param) {
        if (!hasPermission(param, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions((MainActivity) param, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
            return false;
        }
        return true;
    }

    /**
     * Same contract as above, with request code 105.
     */
    public boolean requestWakeLockPermission(Context param) {
        if (!hasPermission(param, "android.permission.WAKE_LOCK")) {
            ActivityCompat.requestPermissions((MainActivity) param, new String[]{"android.permission.WAKE_LOCK"}, 105);
            return false;
        }
        return true;
    }
}
