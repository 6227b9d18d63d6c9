/*
 * Wraps Android runtime permissions. hasPermissions checks the given permissions against the
 * running application's context. requestPermissions asks an activity to prompt for them, and
 * showPermissionSettingsDialog leads to the system settings page for this app. Below API 23,
 * permissions are granted at install, so the check returns true and the request does nothing. The
 * int codes let callers match the answers they get back.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Runtime permissions. The checks need no Context: they ask the running application.
 */
public class PermissionUtil {
    /**
     * Storage write, phone state, microphone and camera, ready to pass as varargs to both methods
     * below.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    /**
     * Distinct codes let onRequestPermissionsResult or onActivityResult tell which request is
     * answering.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;
    public static final int INSTALL_REQUEST_CODE = 101;
    public static final int CAMERA_REQUEST_CODE = 102;

    private static Context application() {
        try {
            // ActivityThread.currentApplication is a non-public framework method reached by
            // reflection. Any failure is rethrown as IllegalStateException, so a check never
            // silently returns a false answer.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * With no arguments the loop finds nothing denied, so the result is true.
     */
    public static boolean hasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        Context context = application();
        // Stops at the first permission not granted and returns false.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The answer comes to activity.onRequestPermissionsResult with requestCode. */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Below API 23 nothing is called, so onRequestPermissionsResult never arrives for this
            // requestCode.
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /** Explains message and offers the app's settings page, where refused permissions are granted. */
    public static void showPermissionSettingsDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI with this app's package name opens its own details
                        // screen, where refused permissions can be switched on.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                }).show();
    }
}
