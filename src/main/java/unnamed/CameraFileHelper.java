package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Files for the camera to write into, and handing a downloaded APK to the installer.
 */
public class CameraFileHelper {
    private static String imagePath;

    /** A new file for the next photo; getImagePath() then names it. */
    public static Uri createImageUri(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        imagePath = file.getAbsolutePath();
        return Uri.fromFile(file);
    }

    /** The path of the file the last createImageUri made. */
    public static String getImagePath() {
        return imagePath;
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
