/*
 * Checks each permission against this process's pid and uid and stops at the first one not
 * granted.
 */
package com.ixtalor.core.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionHelper {

    /**
     * True when every given permission is granted to this process.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // With no permissions passed the loop never runs, and the result is true.
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
