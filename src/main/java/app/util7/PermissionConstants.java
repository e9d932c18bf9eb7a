/*
 * Chooses the storage permissions to request for the running SDK and checks whether the app may
 * draw overlay windows. The overlay check takes one of three routes by SDK level: reflection into
 * AppOpsManager below M, Settings.canDrawOverlays alone from M up to O_MR1, and a combined app-op
 * and settings check from O_MR1 on. requestPermission passes one permission to ActivityCompat once
 * AppContextHolder has a context.
 */
package app.util7;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class PermissionConstants {

    private static final String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] mediaPermissions = {
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO"};
    /**
     * Fixed when the class loads: TIRAMISU and later get the pair of media-read permissions, older
     * versions the pair of storage permissions.
     */
    public static final String[] requiredStoragePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? mediaPermissions : storagePermissions;

    public static boolean hasOverlayPermission(Context context) {
        // Below M the app-op is read through reflection, and any failure along the way yields
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Class cls = Class.forName("android.content.Context");
                Field declaredField = cls.getDeclaredField("APP_OPS_SERVICE");
                declaredField.setAccessible(true);
                // The field is static, so the Class passed as the receiver is ignored and the
                // service name string is returned.
                Object obj = declaredField.get(cls);
                if (!(obj instanceof String)) {
                    return false;
                }
                Method method = cls.getMethod("getSystemService", new Class[]{String.class});
                Object invoke = method.invoke(context, new Object[]{(String) obj});
                cls = Class.forName("android.app.AppOpsManager");
                Field declaredField2 = cls.getDeclaredField("MODE_ALLOWED");
                declaredField2.setAccessible(true);
                Method method2 = cls.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                // Calls checkOp with op 24, the calling binder UID and this package name. The
                // overlay counts as allowed only if the result equals MODE_ALLOWED, which is also
                // read by reflection.
                Object invoke2 = method2.invoke(invoke, new Object[]{Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()});
                if (invoke2 instanceof Integer) {
                    if (((Integer) invoke2).intValue() == declaredField2.getInt(cls)) {
                        return true;
                    }
                    return false;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            // checkOpNoThrow returns a mode instead of throwing when the op is denied.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
            // Granted when the settings check passes or when the mode is MODE_ALLOWED or
            // MODE_IGNORED; any other mode, with the setting off, gives false.
            if (Settings.canDrawOverlays(context) ||
                    mode == AppOpsManager.MODE_ALLOWED ||
                    mode == AppOpsManager.MODE_IGNORED) {
                return true;
            }
            return false;
        } else {
            // From M up to O_MR1 the settings check alone decides.
            return Settings.canDrawOverlays(context);
        }
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Does nothing while the shared application context is unset; otherwise the outcome comes
        // back in the activity's permission-result callback tagged with requestCode.
        if (AppContextHolder.appContext == null) return;

        ActivityCompat.requestPermissions(
                activity,
                new String[]{permission},
                requestCode);
    }
}
