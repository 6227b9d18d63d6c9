/*
 * Holds app-wide state and lookup tables: the logged-in user in a shared static field, and the
 * names of the home screen's feature items. The user accessors read userinfo and fall back to
 * guest values when it is null, so setting or clearing that one field changes what all four of
 * them return. getClass, getid and getid_ps map the same fourteen item names listed in INDEXS to
 * an activity, a normal icon and a pressed icon, with MainActivity or the main icons as the
 * default. Settings groups the key strings used for SharedPreferences entries.
 */
package com.elroro.ophthalmology.utils;

import com.elroro.ophthalmology.activity.CaseDiscussionActivity;
import com.elroro.ophthalmology.activity.CommunityActivity;
import com.elroro.ophthalmology.activity.DocIndexActivity;
import com.elroro.ophthalmology.activity.EyeMeetingActivity;
import com.elroro.ophthalmology.activity.GraphActivity;
import com.elroro.ophthalmology.activity.GuideActivity;
import com.elroro.ophthalmology.activity.InformationActivity;
import com.elroro.ophthalmology.activity.JournalActivity;
import com.elroro.ophthalmology.activity.LectureActivity;
import com.elroro.ophthalmology.activity.MainActivity;
import com.elroro.ophthalmology.activity.ShouCeActivity;
import com.elroro.ophthalmology.activity.MyMrFolderActivity;
import com.elroro.ophthalmology.activity.MyScheduleActivity;
import com.elroro.ophthalmology.activity.ScientificActivity;
import com.elroro.ophthalmology.activity.ToolsActivity;
import com.elroro.ophthalmology.bean.UserInfo;
import com.visionly.doctor.R;

/**
 * 一些常用的常量 全局使用
 */
public class Constant_new {
    /**
     * Shared by every caller through static access; null means no user is logged in, and isLogin
     * and the guest fallbacks below depend on exactly that.
     */
    public static UserInfo userinfo = null;
    public static boolean isNoRig = false;

    public static int getAuthen() {
        // A guest gets -1, so callers can tell "no user" apart from whatever authentication value
        // UserInfo reports.
        return userinfo != null ? userinfo.getAuthen() : -1;
    }

    public static String getUserName() {
        // A guest gets the fixed placeholder name for a temporary user instead of null.
        return userinfo != null ? userinfo.getCname() : "临时用户";
    }

    public static String getUserId() {
        // Without a logged-in user the id is taken from SystemInfo.machId instead of from
        // UserInfo.
        return userinfo != null ? userinfo.getUid() : SystemInfo.machId;
    }

    public static boolean isLogin() {
        return userinfo != null;
    }

    public static final String CACHE_DIR = "/yanke/";
    /**
     * 账号在别处登录
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    /**
     * 新的朋友邀请消息item
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /**
     * 群聊item
     */
    public static final String GROUP_USERNAME = "item_groups";
    /**
     * 各功能项的名称，数组下标即为该项的index
     */
    public static final String[] INDEXS = new String[]{"我的病历夹",
            "病例讨论", "惟视社区", "惟视资讯",
            "工具箱", "我的日程", "文献检索",
            "眼科期刊", "眼科会议", "临床指南",
            "图谱", "科研社区", "诊疗手册", "惟视讲堂"};

    /**
     * @param getWhere 要获取index的那一项的名称
     * @return 那一项的界面对应的index值
     */
    public static int getIndexid(String getWhere) {
        // Linear search over INDEXS where -1 remains the result when nothing matches; for example
        // "眼科期刊" returns 7, "图谱" returns 10 and an unknown name returns -1.
        int indexid = -1;
        for (int i = 0; i < INDEXS.length; i++) {
            // getWhere must not be null, because equals is called on it rather than on the array
            // entry.
            if (getWhere.equals(INDEXS[i])) {
                indexid = i;
                // All fourteen entries are distinct, so the first match is the only one.
                break;
            }
        }

        return indexid;
    }

    /**
     * @param getWhere 要获取的一项 与界面的目录中对应
     * @return 对应的activity
     */
    public static Class<?> getClass(String getWhere) {
        // MainActivity is the default for any name outside the fourteen items. Matching is exact,
        // so "图谱" gives GraphActivity while "图谱 " with a trailing space gives MainActivity, and a
        // null getWhere throws NullPointerException.
        Class<?> clas = MainActivity.class;
        if (getWhere.equals("惟视资讯")) {
            clas = InformationActivity.class;
        } else if (getWhere.equals("惟视社区")) {
            clas = CommunityActivity.class;
        } else if (getWhere.equals("工具箱")) {
            clas = ToolsActivity.class;
        } else if (getWhere.equals("我的病历夹")) {
            clas = MyMrFolderActivity.class;
        } else if (getWhere.equals("病例讨论")) {
            clas = CaseDiscussionActivity.class;
        } else if (getWhere.equals("文献检索")) {
            clas = DocIndexActivity.class;
        } else if (getWhere.equals("眼科期刊")) {
            clas = JournalActivity.class;
        } else if (getWhere.equals("眼科会议")) {
            clas = EyeMeetingActivity.class;
        } else if (getWhere.equals("我的日程")) {
            clas = MyScheduleActivity.class;
        } else if (getWhere.equals("科研社区")) {
            clas = ScientificActivity.class;
        } else if (getWhere.equals("临床指南")) {
            clas = GuideActivity.class;
        } else if (getWhere.equals("图谱")) {
            clas = GraphActivity.class;
        } else if (getWhere.equals("惟视讲堂")) {
            clas = LectureActivity.class;
        } else if (getWhere.equals("诊疗手册")) {
            clas = ShouCeActivity.class;
        }
        return clas;
    }

    /**
     * @param getWhere
     * @return 正常资源id
     */
    public static int getid(String getWhere) {
        // Checks the same names as getClass, and unknown names get icon_mian. A new feature item
        // needs its name in INDEXS, getClass, getid and getid_ps, or it quietly falls back to the
        // main defaults.
        int id = R.drawable.icon_mian;
        if (getWhere.equals("惟视资讯")) {
            id = R.drawable.icon_zhixun;
        } else if (getWhere.equals("惟视社区")) {
            id = R.drawable.icon_shequ;
        } else if (getWhere.equals("工具箱")) {
            id = R.drawable.icon_tools;
        } else if (getWhere.equals("我的病历夹")) {
            id = R.drawable.icon_bingli;
        } else if (getWhere.equals("病例讨论")) {
            id = R.drawable.icon_taolun;
        } else if (getWhere.equals("文献检索")) {
            id = R.drawable.icon_wenxian;
        } else if (getWhere.equals("眼科期刊")) {
            id = R.drawable.icon_qikan;
        } else if (getWhere.equals("眼科会议")) {
            id = R.drawable.icon_huiyi;
        } else if (getWhere.equals("我的日程")) {
            id = R.drawable.icon_richeng;
        } else if (getWhere.equals("科研社区")) {
            id = R.drawable.icon_keyan;
        } else if (getWhere.equals("临床指南")) {
            id = R.drawable.icon_zhinan;
        } else if (getWhere.equals("图谱")) {
            id = R.drawable.icon_tupu;
        } else if (getWhere.equals("惟视讲堂")) {
            id = R.drawable.icon_jiangtang;
        } else if (getWhere.equals("诊疗手册")) {
            id = R.drawable.icon_shouce;
        }
        return id;
    }


    /**
     * @param getWhere
     * @return 按下的资源id
     */
    public static int getid_ps(String getWhere) {
        // Pressed-state counterpart of getid: each branch pairs the same name with the _ps variant
        // of that icon, and unknown names get icon_mian_ps.
        int id_ps = R.drawable.icon_mian_ps;
        if (getWhere.equals("惟视资讯")) {
            id_ps = R.drawable.icon_zhixun_ps;
        } else if (getWhere.equals("惟视社区")) {
            id_ps = R.drawable.icon_shequ_ps;
        } else if (getWhere.equals("工具箱")) {
            id_ps = R.drawable.icon_tools_ps;
        } else if (getWhere.equals("我的病历夹")) {
            id_ps = R.drawable.icon_bingli_ps;
        } else if (getWhere.equals("病例讨论")) {
            id_ps = R.drawable.icon_taolun_ps;
        } else if (getWhere.equals("文献检索")) {
            id_ps = R.drawable.icon_wenxian_ps;
        } else if (getWhere.equals("眼科期刊")) {
            id_ps = R.drawable.icon_qikan_ps;
        } else if (getWhere.equals("眼科会议")) {
            id_ps = R.drawable.icon_huiyi_ps;
        } else if (getWhere.equals("我的日程")) {
            id_ps = R.drawable.icon_richeng_ps;
        } else if (getWhere.equals("科研社区")) {
            id_ps = R.drawable.icon_keyan_ps;
        } else if (getWhere.equals("临床指南")) {
            id_ps = R.drawable.icon_zhinan_ps;
        } else if (getWhere.equals("图谱")) {
            id_ps = R.drawable.icon_tupu_ps;
        } else if (getWhere.equals("惟视讲堂")) {
            id_ps = R.drawable.icon_jiangtang_ps;
        } else if (getWhere.equals("诊疗手册")) {
            id_ps = R.drawable.icon_shouce_ps;
        }
        return id_ps;
    }


    /**
     * 保存到SharedPreferences中的一些键值对 全局使用
     */
    public static interface Settings {

        /**
         * These values are the stored key strings; renaming one leaves data saved under the old
         * key unread.
         */
        public static final String KEY_USER_ID = "uid";
        public static final String KEY_USER_LOCAL = "userLocal";

        public static final String SETTINGS_PASSWORD_KEY = "settingsPassword";
        public static final String SETTINGS_USER_NAME_KEY = "settingsUsername";
        public static final String IS_FIRST_LOAD_KEY = "isFirstLoad";
        /**
         * 保存是否已经下载过数据了
         */
        public static final String SETTINGS_PULL = "settingsPull";
        /**
         * 保存主界面设置brief主体内容是否缓存
         */
        public static final String SETTINGS_LOOK = "settingLook";
        /**
         * 保存文章详情页是否缓存离线
         */
        public static final String SETTINGS_DOWNLOAD = "settingsDownload";
    }

}
