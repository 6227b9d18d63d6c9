package unnamed;

import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.Setting;

/**
 * Preference keys and app-wide flags of the new family. The login keys name the same entries of
 * the "config" preferences that LoginActivity writes (see UserSession).
 */
public class Constants {
    /** Name of the preferences file that holds the login. */
    public static final String PREFS_LOGIN = "config";

    public static final String KEY_ACCOUNT = Setting.SETTINGS_USER_NAME_KEY;
    public static final String KEY_TOKEN = Setting.SETTINGS_USER_ID_KEY;
    public static final String KEY_LOGIN_FLAG = Setting.SETTINGS_USER_ID_AUTHEN;
    public static final String KEY_PASSWORD = Constant_new.Settings.SETTINGS_PASSWORD_KEY;

    /** Profile entries the settings screens keep in the same preferences. */
    public static final String KEY_SECOND_AUTHEN = Setting.SETTINGS_USER_ID_AUTHEN;
    public static final String KEY_INTRO = "intro";
    public static final String KEY_DUTY = "duty";
    public static final String KEY_AVATAR = "avatar";

    /** Entries of the "OPHTHALMOLOGY" preferences. */
    public static final String KEY_DEVICE_TOKEN = "deviceToken";
    public static final String KEY_FLAG = "flag";

    /** The broadcast download.DownloadCallBack sends while a download starts, fails or ends. */
    public static final String ACTION_REFRESH_GUIDES = Setting.Downloaded_BR;

    /** Set when the new home screen has been opened in this process. */
    public static boolean homeLaunched = false;
}
