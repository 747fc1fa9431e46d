package me.iwf.photopicker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the photo-picker library's permission helper.
 */
public final class PermissionsUtils {
    /** Request code the caller's onRequestPermissionsResult handles. */
    public static final int REQUEST_CODE = 3;

    private PermissionsUtils() {
    }

    /** True when WRITE_EXTERNAL_STORAGE is granted; otherwise asks for it and returns false. */
    public static boolean checkWriteStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        return false;
    }
}
