package unnamed;

import android.content.Context;

import com.elroro.ophthalmology.bean.UserInfo;
import com.elroro.ophthalmology.utils.Constant_new;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;

/**
 * The login as the new family reads it. There is one login: Constant_new.userinfo, which
 * LoginActivity builds and saves in the "config" preferences (name, uid, authen). currentUser
 * holds the profile details the new screens learn after login; the doctor's own name, mobile,
 * hospital and title come from the profile that loadProfile fetches once the login is known.
 */
public class UserSession {

    public static final Profile currentUser = new Profile();

    public static class Profile {
        private String intro;

        public void setIntro(String intro) {
            this.intro = intro;
        }

        /** The verification the profile screen reports replaces the login's authen. */
        public void setSecondAuthen(int secondAuthen) {
            if (user() != null) {
                user().setAuthen(secondAuthen);
            }
        }

        public void setFlag(int flag) {
            if (user() != null) {
                user().setFlag(flag);
            }
        }

        public void setAvatar(String avatar) {
            if (user() != null) {
                user().setAvatar(avatar);
            }
        }
    }

    /** The server's profile of the logged-in doctor; null until it arrives. */
    private static UserInfo profile;

    private static UserInfo user() {
        return Constant_new.userinfo;
    }

    /** Fetches the logged-in doctor's profile (the login itself holds only the typed account). */
    public static void loadProfile() {
        profile = null;
        ApiClient.getUserInfo(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                profile = JsonParser.parseUserInfo(new String(responseBody, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    public static boolean isLoggedIn() {
        return Constant_new.isLogin();
    }

    /** The user's numeric id, or -1 when nobody is logged in. */
    public static Integer getUserId() {
        return user() != null ? Integer.valueOf(user().getUid()) : -1;
    }

    public static String getUid() {
        return user() != null ? user().getUid() : null;
    }

    /** The account typed at login (the mobile number). */
    public static String getLoginMobile() {
        return user() != null ? user().getCname() : null;
    }

    /** The doctor's own name; "" when unknown. */
    public static String getName() {
        return profile != null && profile.getCname() != null ? profile.getCname() : "";
    }

    /** The doctor's mobile; "" when unknown. */
    public static String getMobile() {
        return profile != null && profile.getMobile() != null ? profile.getMobile() : "";
    }

    /** The work unit; "" when unknown. */
    public static String getHospital() {
        return profile != null && profile.getHospital() != null ? profile.getHospital() : "";
    }

    /** The job title code "1" to "4" (主任, 副主任, 主治, 住院医师) or a title text; "" when unknown. */
    public static String getJobTitle() {
        return profile != null && profile.getDuty() != null ? profile.getDuty() : "";
    }

    public static String getIntroduction() {
        return currentUser.intro;
    }

    /** Relative path of the user's photo; "" when unknown. */
    public static String getAvatar() {
        return user() != null && user().getAvatar() != null ? user().getAvatar() : "";
    }

    /** Real-name verification of the login: 1 is verified. */
    public static int getAuthStatus() {
        return Constant_new.getAuthen();
    }

    /** Verification state of the profile: 0 to verify, 1 verified, 2 in review, 3 refused. */
    public static int getUserFlag() {
        return user() != null ? user().getFlag() : -1;
    }

    public static String getPointsMallUrl() {
        return ApiConfig.BASE_URL + "page/points/mall?uid=";
    }

    public static String getEarnPointsUrl() {
        return ApiConfig.BASE_URL + "page/points/earn";
    }

    public static String getTermsUrl() {
        return ApiConfig.BASE_URL + "page/terms";
    }

    public static String getAboutUrl() {
        return ApiConfig.BASE_URL + "page/about";
    }

    public static String getMessageUrl() {
        return ApiConfig.BASE_URL + "page/messages?uid=" + getUserId();
    }

    /** Ends the login: the saved name, uid and authen and the global user are cleared. */
    public static void logout(Context context) {
        context.getSharedPreferences(Constants.PREFS_LOGIN, Context.MODE_PRIVATE).edit()
                .remove(Constants.KEY_ACCOUNT).remove(Constants.KEY_TOKEN)
                .remove(Constants.KEY_LOGIN_FLAG).remove(Constants.KEY_PASSWORD).commit();
        Constant_new.userinfo = null;
        profile = null;
        currentUser.intro = null;
    }
}
