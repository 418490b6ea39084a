/*
 * Checks and requests Android runtime permissions, which apply from API 23 (M) onward. A caller
 * asks for one permission through requestPermission. It then passes the request code and grant
 * results from the activity's permission callback to isPermissionGrantedByUser to learn whether
 * the permission was allowed.
 */
package com.lannenia.app.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class PermissionGranter {

    public boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean hasPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install, so true is returned without asking.
        if (isMarshmallow()) {
            return (ActivityCompat.checkSelfPermission(context,
                    permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Unlike hasPermission, no version check is made. A null context, a null array or an empty
     * array all give true, and the loop stops with false at the first permission not granted.
     */
    public static boolean hasMultiplePermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestPermission(Context context, String permission, int requestCode, String toastMessage) {
        // The context must be an Activity, or the cast throws. The toast appears at once,
        // alongside the system prompt rather than after it.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{permission}, requestCode);
        if (toastMessage != null)
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
    }

    public boolean isPermissionGrantedByUser(Context context, int requestCode,
                                             int[] grantResults, int permissionRequestCode,
                                             String toastMessage) {
        // Only the first result is read, so this suits single-permission requests. An empty
        // results array, as from a cancelled request, counts as denied. The toast shows only when
        // the codes match and the permission is refused, and other request codes return false
        // silently.
        if (requestCode == permissionRequestCode)
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else if (toastMessage != null) Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();

        return false;
    }
}
