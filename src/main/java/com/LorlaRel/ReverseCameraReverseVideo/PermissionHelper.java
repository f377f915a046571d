package com.LorlaRel.ReverseCameraReverseVideo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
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

    // Runtime permissions only exist from Android 6.0 (M) on
    private boolean hasPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when the permission is already granted. Otherwise it starts a request with code
     * 101 and returns false, and the result reaches the activity's onRequestPermissionsResult.
     * context must be a MainActivity or the cast throws.
     */
    public boolean requestStoragePermission(Context context) {
        if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return false;
        }
        return true;
    }

    /**
     * Same contract as above, with request code 105.
     */
    public boolean requestWakeLockPermission(Context context) {
        if (!hasPermission(context, Manifest.permission.WAKE_LOCK)) {
            ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.WAKE_LOCK}, 105);
            return false;
        }
        return true;
    }
}
