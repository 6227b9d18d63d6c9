package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Small checks: the login, typed text, and files to download.
 */
public class LoginChecker {

    public static boolean isLoggedIn(Context context) {
        return UserSession.isLoggedIn();
    }

    /** Text that holds more than blanks. */
    public static boolean isValid(String text) {
        return !TextUtils.isEmpty(text) && text.trim().length() > 0;
    }

    /** Downloads go to external storage, so it must be mounted. */
    public static boolean canDownload(Context context) {
        return DialogUtil.isSdcardMounted();
    }

    public static boolean fileExists(File file) {
        return file.exists();
    }

    /** The file's size in bytes, 0 when it is missing. */
    public static long getFileSize(File file) {
        return file.length();
    }
}
