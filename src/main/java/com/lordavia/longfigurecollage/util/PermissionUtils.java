/*
 * Reports whether the app holds a given permission, and treats every permission as granted on
 * devices older than Android M.
 */
package com.lordavia.longfigurecollage.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

public class PermissionUtils {
  public static final boolean hasPermission(Context context, String permission) {
    boolean isGranted = true;
    // Stays 0 if the package lookup fails, which sends the check to the PermissionChecker branch.
    int targetSdkVersion = 0;
    try {
      final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      targetSdkVersion = info.applicationInfo.targetSdkVersion;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // From M on, apps that target M or higher use Context.checkSelfPermission, and apps that
    // target lower versions go through the support library's PermissionChecker.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (targetSdkVersion >= Build.VERSION_CODES.M) {
        isGranted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
      } else {
        isGranted = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
      }
    }
    return isGranted;
  }
}
