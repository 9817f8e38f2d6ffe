package app.diagnostics.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/** Checks runtime permissions and hands requests to the screen that can show the system dialog. */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /** A screen that asks the system for permissions and reports the answer to the callback. */
    public interface PermissionListener {
        void requestAppPermissions(AppPermission[] permissions, PermissionCallback callback);
    }

    public static boolean hasPermission(Context context, AppPermission permission) {
        return context.checkSelfPermission(permission.getPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(PermissionListener listener, PermissionCallback callback, AppPermission... permissions) {
        listener.requestAppPermissions(permissions, callback);
    }

    /** One bit per permission asked for, so each set of permissions has its own request code. */
    public static int getRequestCode(AppPermission[] permissions) {
        int code = 0;
        for (AppPermission p : permissions) {
            code |= 1 << p.ordinal();
        }
        return code;
    }
}
