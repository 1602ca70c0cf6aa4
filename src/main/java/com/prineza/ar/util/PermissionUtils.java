/*
 * Thin wrappers over the support library's runtime-permission calls, plus a jump to this app's
 * page in the system settings. The first three methods only forward to ContextCompat and
 * ActivityCompat and keep no state.
 */
package com.prineza.ar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // True only when the check returns PERMISSION_GRANTED; any other result gives false.
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // Returns false both before the first request and after the user has chosen not to be
        // asked again, so on its own it cannot tell these two apart.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Asks for the permissions; the answer always comes back through the activity's
     * onRequestPermissionsResult (before Android 6 with the install-time grants).
     */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /* 打开应用详情设置界面, 返回时回调 requestCode */
    public static void launchPermission(Activity activity, int requestCode) {
        // The package URI built from this app's own name opens this app's details page, not a
        // general settings screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // The result comes back through onActivityResult with requestCode and carries no grant
        // status, so the permission has to be checked again there.
        activity.startActivityForResult(intent, requestCode);
    }
}
