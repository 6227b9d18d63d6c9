/*
 * Wraps each server call of the app in a static method that puts the arguments into a request and
 * hands it, with the caller's response handler, to HttpUtil.post at an address taken from
 * Constant. Most methods fill a RequestParams object and add uid only while Constant_new.isLogin()
 * is true, so the same call goes out without an identity when no user is logged in. The case,
 * course and community-post methods instead build a URL query by hand, passing free-text values
 * through enc and trimming the last separator before appending the query to the address. No method
 * keeps state between calls, and every method returns at once, so results reach the caller only
 * through the handler passed in.
 */
package com.elroro.ophthalmology.utils;

import android.text.TextUtils;

import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.kll.asynchttp.HttpUtil;
import com.kll.asynchttp.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetUtil {

    /**
     * Percent-encodes a value for a hand-built query string, so a space becomes '+' and characters
     * such as '&', '=' or a newline become %-escapes that cannot split the parameter list. A null
     * input returns null, which the callers' string concatenation then writes as the four letters
     * null. Java requires every platform to support UTF-8, so the catch branch that returns the
     * raw value is not reached in practice.
     */
    private static String enc(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Sends the credentials as form fields and passes remember through as a number whose meaning
     * is left to the server. Unlike most later calls, no uid is looked up here.
     */
    public static void login(String mobile, String password, int remember, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("pwd", password);
        params.put("remember", remember);
        HttpUtil.post(Constant.USER_LOGIN, params, Respo);

    }

    /**
     * Key names are set per endpoint: register sends its password as pwd and its code as code,
     * whereas forgetpw sends newpwd and smscode for its matching arguments, so parameter sets
     * cannot be copied between the two.
     */
    public static void register(String mobile, String nick, String password,
                                String code, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("nick", nick);
        params.put("pwd", password);
        params.put("code", code);
        HttpUtil.post(Constant.USER_REGISTER, params, Respo);
    }

    public static void forgetpw(String mobile, String password, String code, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("newpwd", password);
        params.put("smscode", code);
        HttpUtil.post(Constant.USER_FORGENTPWD, params, Respo);
    }

    /**
     * The account is named by uid only while a session exists; when logged out the request carries
     * just the two password fields.
     */
    public static void modifypw(String oldpwd, String newpwd, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        // This guard recurs through the file: uid is read from Constant_new only while logged in,
        // and otherwise the key is left out entirely rather than sent empty.
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("oldpwd", oldpwd);
        params.put("newpwd", newpwd);
        HttpUtil.post(Constant.USER_MODPWD, params, Respo);
    }

    /**
     * Sends nothing but the optional uid; the address alone selects the data returned.
     */
    public static void get_USER_INFO(AsyncHttpResponseHandler Respo) {//用户资料
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.USER_INFO, params, Respo);
    }

    public static void get_USER(AsyncHttpResponseHandler Respo) {//用户
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.USER, params, Respo);
    }


    /**
     * getCode and get_USER_SMS both post mobile to USER_SMS; this one never adds uid, so it works
     * the same whether or not a session exists.
     */
    public static void getCode(String mobile, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        HttpUtil.post(Constant.USER_SMS, params, Respo);
    }

    /**
     * The body is an empty RequestParams; only the address chooses what the server returns.
     */
    public static void getHospitalprovince(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        HttpUtil.post(Constant.USER_PROVINCE, params, Respo);
    }

    /**
     * getHospitalCity sends its argument as provinceid, while getHospital sends province and city
     * under those plain keys.
     */
    public static void getHospitalCity(String provinceid, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        params.put("provinceid", provinceid);
        HttpUtil.post(Constant.USER_CITY, params, Respo);
    }

    public static void getHospital(String province, String city, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        params.put("province", province);
        params.put("city", city);
        HttpUtil.post(Constant.USER_HOSPITAL, params, Respo);
    }

    /**
     * getDept, getDuty, getInfo_indexad and getCase_categoty all send an empty parameter set,
     * whatever the login state.
     */
    public static void getDept(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        HttpUtil.post(Constant.USER_DEPT, params, Respo);
    }

    public static void getDuty(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        HttpUtil.post(Constant.USER_DUTY, params, Respo);
    }

    public static void getInfo_indexad(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        HttpUtil.post(Constant.INFO_INDEXAD, params, Respo);
    }

    /**
     * Posts to the same CASE_CATEGOTY address as get_CASE_CATEGOTY, but never adds uid, even when
     * logged in.
     */
    public static void getCase_categoty(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        HttpUtil.post(Constant.CASE_CATEGOTY, params, Respo);
    }

    public static void getInfo_list(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.INFO_LIST, params, Respo);
    }

    /**
     * id selects the item; uid goes with it only while logged in.
     */
    public static void getInfo_detail(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);
        HttpUtil.post(Constant.INFO_DETAIL, params, Respo);
    }


    public static void get_community(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.COMMUNITY, params, Respo);
    }

    /**
     * The int argument is sent under the key channel_id, not id.
     */
    public static void get_communityList(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("channel_id", id);
        HttpUtil.post(Constant.COMMUNITY_LIST, params, Respo);
    }

    /**
     * Unlike the other community calls, this one sends no uid even when a user is logged in.
     */
    public static void get_communityDetail(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpUtil.post(Constant.COMMUNITY_DETAIL, params, Respo);
    }


    public static void get_SCIENCE(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.SCIENCE, params, Respo);
    }

    public static void get_SCIENCE_LIST(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("channel_id", id);
        HttpUtil.post(Constant.SCIENCE_LIST, params, Respo);
    }

    public static void get_SCIENCE_DETAILl(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);
        HttpUtil.post(Constant.SCIENCE_DETAIL, params, Respo);
    }

    /**
     * Passes the picture URLs as a String array in RequestParams, so the library decides how
     * repeated pic_url values are laid out; set_COMMUNTY_ADD reaches the same COMMUNTY_ADD address
     * with a hand-built query instead.
     */
    public static void get_communityAdd(int channel_id, String pic_url[], String txt, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        params.put("channel_id", channel_id);
        params.put("pic_url", pic_url);
        params.put("txt", txt);
        HttpUtil.post(Constant.COMMUNTY_ADD, params, Respo);
    }


    //    MAGAZINE_*********************************************************************************************期刊接口
    public static void get_MAGAZINE_INDEX(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.MAGAZINE_INDEX, params, Respo);
    }

    public static void get_MAGAZINE_MAGLIST(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.MAGAZINE_MAGLIST, params, Respo);
    }

    /**
     * Sends keyword to MAGAZINE_MAGLIST, the address get_MAGAZINE_MAGLIST calls without a keyword;
     * get_MAGAZINE_SEARCH sends the same key to MAGAZINE_SEARCH instead.
     */
    public static void get_MAGAZINE_SEARCHER(String key, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("keyword", key);
        HttpUtil.post(Constant.MAGAZINE_MAGLIST, params, Respo);
    }

    public static void get_INFO_SEARCH(String key, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("keyword", key);
        HttpUtil.post(Constant.INFO_SEARCH, params, Respo);
    }

    /**
     * The int argument goes out as magazine_id, the key that subscribe and cancel use as well.
     */
    public static void get_MAGAZINE_LIST(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("magazine_id", id);
        HttpUtil.post(Constant.MAGAZINE_LIST, params, Respo);
    }

    public static void get_MAGAZINE_SEARCH(String id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("keyword", id);
        HttpUtil.post(Constant.MAGAZINE_SEARCH, params, Respo);
    }

    public static void get_MAGAZINE_DETAIL(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);
        HttpUtil.post(Constant.MAGAZINE_DETAIL, params, Respo);
    }

    /**
     * Subscribe and cancel send identical parameters and differ only in the address they post to.
     */
    public static void set_MAGAZINE_SUBSCRIBEX(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("magazine_id", id);
        HttpUtil.post(Constant.MAGAZINE_SUBSCRIBE, params, Respo);
    }

    public static void set_MAGAZINE_CANCEL(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("magazine_id", id);
        HttpUtil.post(Constant.MAGAZINE_CANCEL, params, Respo);
    }

    /**
     * All four comment fields are put unconditionally, so whatever value the caller gives for
     * reply_id or pic_url is forwarded as is.
     */
    public static void set_INFO_COMMENT(int cid, int reply_id, String pic_url, String Txt, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("cid", cid);
        params.put("reply_id", reply_id);
        params.put("pic_url", pic_url);
        params.put("txt", Txt);
        HttpUtil.post(Constant.INFO_COMMENT, params, Respo);
    }


    public static void get_CASE_CATEGOTY(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.CASE_CATEGOTY, params, Respo);
    }

    /**
     * The category goes out as cat_id together with openId; get_SEARCH_CASE_LIST reaches the same
     * CASE_LIST address with a keyword instead.
     */
    public static void get_CASE_LIST(int id, String openId, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("cat_id", id);
        params.put("openId", openId);
        HttpUtil.post(Constant.CASE_LIST, params, Respo);
    }

    public static void get_CASE_DETAIL(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }

        HttpUtil.post(Constant.CASE_DETAIL, params, Respo);
    }

    public static void get_CASE_COURSECAT(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.CASE_COURSECAT, params, Respo);
    }

    /**
     * Creates a case by encoding every field into the URL query and calling the two-argument
     * HttpUtil.post, so no RequestParams body is sent. Integer fields use -1 to mean absent and
     * string fields are skipped when null or empty, so any of them can be left out. att_path and
     * att_type are paired by index: att_type needs at least as many entries as att_path, and
     * att_path must not be null because its length is read directly.
     */
    public static void set_CASE_ADD(int type_id, String visit_date, String name, int sex, String birthday, int Age,
                                    String Patient_id, String Mobile, String Record_no, String diagnosis, String conditions,
                                    String course_visit_date, String course_type, String memo, String[] att_path, String[] att_type,
                                    String openId, AsyncHttpResponseHandler Respo) {


        // Starts with the separator between address and query; each field appended below ends with
        // '&', and the last one is cut off after the loop.
        String str = "?";

        if (Constant_new.isLogin()) {
            str = str + "uid=" + Constant_new.getUserId();
            str = str + "&";
        }
        // -1 is the marker for a missing number; any other value, including 0, is written.
        if (type_id != -1) {
            str = str + "type_id=" + type_id;
            str = str + "&";
        }
        // TextUtils.isEmpty treats null and "" alike, so either leaves the field out; a present
        // value passes through enc so that '&' or '=' typed into free text cannot split the query.
        if (!TextUtils.isEmpty(visit_date)) {
            str = str + "visit_date=" + enc(visit_date);
            str = str + "&";
        }
        if (!TextUtils.isEmpty(name)) {
            str = str + "name=" + enc(name);
            str = str + "&";
        }

        if (sex != -1) {
            str = str + "sex=" + sex;
            str = str + "&";
        }
        if (!TextUtils.isEmpty(birthday)) {
            str = str + "birthday=" + enc(birthday);
            str = str + "&";
        }
        if (Age != -1) {
            str = str + "age=" + Age;
            str = str + "&";
        }
        if (!TextUtils.isEmpty(Patient_id)) {
            str = str + "patient_id=" + enc(Patient_id);
            str = str + "&";
        }

        if (!TextUtils.isEmpty(Mobile)) {
            str = str + "mobile=" + enc(Mobile);
            str = str + "&";
        }
        if (!TextUtils.isEmpty(Record_no)) {
            str = str + "record_no=" + enc(Record_no);
            str = str + "&";
        }

        if (!TextUtils.isEmpty(diagnosis)) {
            str = str + "diagnosis=" + enc(diagnosis);
            str = str + "&";
        }

        if (!TextUtils.isEmpty(conditions)) {
            str = str + "conditions=" + enc(conditions);
            str = str + "&";
        }

        if (!TextUtils.isEmpty(course_visit_date)) {
            str = str + "course_visit_date=" + enc(course_visit_date);
            str = str + "&";
        }

        if (!TextUtils.isEmpty(course_type)) {
            str = str + "course_type=" + enc(course_type);
            str = str + "&";
        }

        if (!TextUtils.isEmpty(memo)) {
            str = str + "memo=" + enc(memo);
            str = str + "&";
        }
        if (!TextUtils.isEmpty(openId)) {
            str = str + "openId=" + enc(openId);
            str = str + "&";
        }
        // Attachment paths and types are appended as given, without enc, producing
        // att_path=…&att_type=… once per index.
        int size = att_path.length;
        for (int i = 0; i < size; i++) {
            str = str + "att_path=" + att_path[i];
            str = str + "&";
            str = str + "att_type=" + att_type[i];
            str = str + "&";
        }
        // Removes the final '&', or the lone '?' when nothing was added, then strips raw newlines,
        // which after enc can only remain in the unencoded parts. Example: logged in as uid 7 with
        // type_id 2, name "Li Ming" and everything else absent, str grows to
        // ?uid=7&type_id=2&name=Li+Ming& and ends as ?uid=7&type_id=2&name=Li+Ming; with no fields
        // at all, "?" becomes the empty string and the bare address is posted.
        str = str.substring(0, str.length() - 1).replace("\n", "");


        // The overload without RequestParams is used because all data already sits in the URL.
        HttpUtil.post(Constant.CASE_ADD + str, Respo);

    }


    /**
     * Creates a course category from name alone; set_CASE_EDITCAT renames one by id and
     * set_CASE_DELCAT removes one by id.
     */
    public static void set_CASE_COURSECAT(String name, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("name", name);
        HttpUtil.post(Constant.CASE_ADDCAT, params, Respo);
    }

    public static void get_DISSCUSS_LIST(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.DISSCUSS_LIST, params, Respo);
    }

    public static void get_DISSCUSS_DETAIL(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);
        HttpUtil.post(Constant.DISSCUSS_DETAIL, params, Respo);
    }


    /**
     * Unlike the other lecture call, this list request never adds uid.
     */
    public static void get_LECTURE_LIST(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        HttpUtil.post(Constant.LECTURE_LIST, params, Respo);
    }

    /**
     * Same endpoint and mobile key as getCode, with uid added while logged in.
     */
    public static void get_USER_SMS(String mobile, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("mobile", mobile);
        HttpUtil.post(Constant.USER_SMS, params, Respo);
    }


    public static void get_LECTURE_DETAIL(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);
        HttpUtil.post(Constant.LECTURE_DETAIL, params, Respo);
    }

    public static void get_GALLERY(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.GALLERY, params, Respo);
    }


    public static void get_GALLERY_LIST(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);// 传上级ID
        HttpUtil.post(Constant.GALLERY_LIST, params, Respo);
    }

    public static void get_GALLERY_DETAIL(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);
        HttpUtil.post(Constant.GALLERY_DETAIL, params, Respo);
    }

    public static void get_GUIDE(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.GUIDE, params, Respo);
    }

    public static void get_GUIDE_LIST(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);// 传上级ID
        HttpUtil.post(Constant.GUIDE_LIST, params, Respo);
    }

    public static void get_MANUAL(AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        HttpUtil.post(Constant.MANUAL, params, Respo);
    }

    /**
     * Reaches the same MANUAL address as get_MANUAL; only the added id tells the two requests
     * apart.
     */
    public static void get_MANUAL_LIST(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);// 传上级ID
        HttpUtil.post(Constant.MANUAL, params, Respo);
    }

    public static void get_GUIDE_DETAIL(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);
        HttpUtil.post(Constant.GUIDE_DETAIL, params, Respo);
    }

    /**
     * Uploads the file at path as a field named file, together with type. RequestParams.put with a
     * File declares FileNotFoundException; since type is put after file inside the same try, a
     * missing file leaves out both keys, prints the stack trace, and the request is still posted
     * carrying at most uid.
     */
    public static void set_MEMBER_UP(int type, String path, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        // Writes the path to standard output, which on Android ends up in the system log.
        System.out.println("--------" + path);
        File file = new File(path);
        try {

            params.put("file", file);
            params.put("type", type);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        HttpUtil.post(Constant.MEMBER_UP, params, Respo);
    }

    /**
     * Posts keyword to CASE_LIST, the same address get_CASE_LIST uses with cat_id and openId.
     */
    public static void get_SEARCH_CASE_LIST(String keyword, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("keyword", keyword);
        HttpUtil.post(Constant.CASE_LIST, params, Respo);
    }

    public static void get_TOOLS_ENGLISH(AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }

        HttpUtil.post(Constant.TOOLS_ENGLISH, params, Respo);

    }


    /**
     * Picks the address from keyword: an empty string posts to TOOLS_DRUG with no keyword,
     * anything else posts to TOOLS_DRUGLIST with it, the address get_TOOLS_DRUGLIST reaches by id.
     * keyword must not be null, since equals is called on it and would throw NullPointerException
     * before any request is made.
     */
    public static void get_TOOLS_DRUG(String keyword, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        if (!keyword.equals("")) {
            params.put("keyword", keyword);

            HttpUtil.post(Constant.TOOLS_DRUGLIST, params, Respo);
        } else {
            HttpUtil.post(Constant.TOOLS_DRUG, params, Respo);
        }


    }

    public static void get_TOOLS_DRUGLIST(int id, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);

        HttpUtil.post(Constant.TOOLS_DRUGLIST, params, Respo);

    }


    public static void get_TOOLS_NORMAL(AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }

        HttpUtil.post(Constant.TOOLS_NORMAL, params, Respo);

    }

    public static void get_TOOLS_CHECK(AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }

        HttpUtil.post(Constant.TOOLS_CHECK, params, Respo);

    }

    public static void get_MEETING(AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }

        HttpUtil.post(Constant.MEETING, params, Respo);

    }

    /**
     * Same MEETING address as get_MEETING, narrowed by the month string, whose format is left to
     * the caller.
     */
    public static void get_SEARCH_MEETING(String month, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("month", month);

        HttpUtil.post(Constant.MEETING, params, Respo);

    }

    public static void get_SHEDULE_LIST(AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }

        HttpUtil.post(Constant.SHEDULE_LIST, params, Respo);

    }


    /**
     * The day is sent under schedule_date exactly as the caller formats it; get_SHEDULE_ALL_DAY
     * sends a month under month instead.
     */
    public static void get_SHEDULE_DAY(String str, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("schedule_date", str);
        HttpUtil.post(Constant.SHEDULE_DAY, params, Respo);

    }


    public static void get_SHEDULE_ALL_DAY(String month, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("month", month);
        HttpUtil.post(Constant.SHEDULE_ALL_DAY, params, Respo);

    }

    /**
     * case_id carries either a meeting id or a case id, and ismeeting chooses which key it is sent
     * under.
     */
    public static void set_SHEDULE_ADD(boolean ismeeting, int case_id, String name, String memo, String begin_time,
                                       String end_time, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        // With ismeeting true the value goes out as meeting_id even when it is -1; with ismeeting
        // false, -1 means no linked case and the key is omitted. Example: (false, -1) sends
        // neither key, (false, 12) sends case_id=12, (true, 5) sends meeting_id=5.
        if (ismeeting) {
            params.put("meeting_id", case_id);
        } else if (case_id != -1) {
            params.put("case_id", case_id);
        }

        // name, memo and both times are always put, with no empty check.
        params.put("name", name);
        params.put("memo", memo);
        params.put("begin_time", begin_time);
        params.put("end_time", end_time);


        HttpUtil.post(Constant.SHEDULE_ADD, params, Respo);

    }


    /**
     * Sends the entry's id to SHEDULE_CALCEL; the id is the caller's, as returned by the server.
     */
    public static void set_SHEDULE_CALCEL(int id, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);


        HttpUtil.post(Constant.SHEDULE_CALCEL, params, Respo);

    }


    /**
     * Builds the whole request as a URL query, as set_CASE_ADD does. channel_id and txt are always
     * written, so the final substring always removes a real '&'; a null txt passes through enc
     * unchanged and is written as null. Picture URLs go in raw, one pic_url key per element, and
     * pic_url must not be null. Example: uid 7, channel 3, txt "hi there" and one picture a.jpg
     * give ?uid=7&channel_id=3&txt=hi+there&pic_url=a.jpg.
     */
    public static void set_COMMUNTY_ADD(int channel_id, String[] pic_url, String txt, AsyncHttpResponseHandler Respo) {


        String str = "?";

        if (Constant_new.isLogin()) {
            str = str + "uid=" + Constant_new.getUserId();
            str = str + "&";
        }
        str = str + "channel_id=" + channel_id;
        str = str + "&";

        str = str + "txt=" + enc(txt);
        str = str + "&";

        int size = pic_url.length;
        for (int i = 0; i < size; i++) {
            str = str + "pic_url=" + pic_url[i];
            str = str + "&";
        }
        str = str.substring(0, str.length() - 1).replace("\n", "");
        HttpUtil.post(Constant.COMMUNTY_ADD + str, Respo);


    }

    /**
     * Same upload pattern as set_MEMBER_UP with only the file field; if the file cannot be opened
     * the trace is printed and the request goes out carrying at most uid.
     */
    public static void set_USER_FILE(String path, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        System.out.println("--------" + path);
        File file = new File(path);
        try {

            params.put("file", file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        HttpUtil.post(Constant.USER_FILE, params, Respo);
    }

    /**
     * This four-string overload sends the person's name under name; the ten-argument overload
     * below posts to the same USER_AUTHSAVE address but uses the key cname.
     */
    public static void set_USER_AUTHSAVE(String name, String hospital, String dept, String duty, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("name", name);
        params.put("hospital", hospital);
        params.put("dept", dept);
        params.put("duty", duty);

        HttpUtil.post(Constant.USER_AUTHSAVE, params, Respo);

    }

    /**
     * Sends avatar, cname, sex, hospital, dept and duty; sex is put as given, with no -1 check
     * like the case methods use.
     */
    public static void set_USER_UPDATE(String avatar, String cname, int sex, String province, String city,
                                       String address, String hospital, String dept, String duty, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("avatar", avatar);
        params.put("cname", cname);
        params.put("sex", sex);
        params.put("hospital", hospital);
        params.put("dept", dept);
        params.put("duty", duty);

        HttpUtil.post(Constant.USER_UPDATE, params, Respo);

    }

    /*修改用户*/
//	USER_AUTHSAVE
//	参数
//	uid
//	cname = 名字
//	hospital = 医院
//	dept	= 科室
//	duty = 职务
    public static void set_USER_AUTHSAVE(String avatar, String cname, int sex, String province, String city,
                                         String address, String hospital, String dept, String duty, AsyncHttpResponseHandler Respo) {

        // Java chooses between the two set_USER_AUTHSAVE overloads by argument count and types;
        // both post to USER_AUTHSAVE.
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("cname", cname);
        params.put("hospital", hospital);
        params.put("dept", dept);
        params.put("duty", duty);

        HttpUtil.post(Constant.USER_AUTHSAVE, params, Respo);

    }

//	CASE_EDITCAT分组修改
//参数
//	id = 分组ID
//	name = 名称

    public static void set_CASE_EDITCAT(int id, String name, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        // The group is named by id and renamed to name; uid is added only while logged in, as
        // elsewhere.
        params.put("id", id);
        params.put("name", name);

        HttpUtil.post(Constant.CASE_EDITCAT, params, Respo);

    }


    /**
     * Posts email and url to the DOCUMENT address.
     */
    public static void set_EMAIL_EDITCAT(String email, String url, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("email", email);
        params.put("url", url);
        HttpUtil.post(Constant.DOCUMENT, params, Respo);

    }

    /**
     * 病历分组删除
     */
    public static void set_CASE_DELCAT(int id, AsyncHttpResponseHandler Respo) {
        // set_CASE_DELCAT and set_CASE_DELCASE send the same id and uid keys and differ only in
        // the address.
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);

        HttpUtil.post(Constant.CASE_DELCAT, params, Respo);
    }

    public static void set_CASE_DELCASE(int id, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);

        HttpUtil.post(Constant.CASE_DELCASE, params, Respo);
    }

    /**
     * type picks one of five list addresses, 1 through 5; any other value matches no case, so the
     * parameters are built but no request is sent and Respo never gets a callback.
     */
    public static void get_FAVORITES(int type, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        switch (type) {
            case 1:
                HttpUtil.post(Constant.USER_FAVORITES_ZIXUN, params, Respo);
                break;
            case 2:
                HttpUtil.post(Constant.USER_FAVORITES_JIANGTANG, params, Respo);
                break;
            case 3:
                HttpUtil.post(Constant.USER_FAVORITES_QIKAN_, params, Respo);
                break;
            case 4:
                HttpUtil.post(Constant.USER_FAVORITES_ZHINAN, params, Respo);
                break;
            case 5:
                HttpUtil.post(Constant.USER_FAVORITES_TUPU, params, Respo);
                break;
        }


    }

    /**
     * Uses the same 1 to 5 numbering as get_FAVORITES, adding the item's id; a type outside that
     * range likewise sends nothing.
     */
    public static void Set_FAVORITES(int type, int id, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);

        switch (type) {
            case 1:
                HttpUtil.post(Constant.SET_FAVORITES_ZIXUN, params, Respo);
                break;
            case 2:
                HttpUtil.post(Constant.SET_FAVORITES_JIANGTANG, params, Respo);
                break;
            case 3:
                HttpUtil.post(Constant.SET_FAVORITES_QIKAN_, params, Respo);
                break;
            case 4:
                HttpUtil.post(Constant.SET_FAVORITES_ZHINAN, params, Respo);
                break;
            case 5:
                HttpUtil.post(Constant.SET_FAVORITES_TUPU, params, Respo);
                break;
        }
    }

    /**
     * Takes no type, so every call goes to CANCEL_FAVORITES_TUPU with just id and the optional
     * uid.
     */
    public static void Calnel_FAVORITES(int id, AsyncHttpResponseHandler Respo) {


        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", id);
        HttpUtil.post(Constant.CANCEL_FAVORITES_TUPU, params, Respo);


    }


    /**
     * Sends the case and the target channel under separate keys, case_id and channel_id.
     */
    public static void CASE_SHARE(int case_id, int channel_id, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("case_id", case_id);
        params.put("channel_id", channel_id);// 频道

        HttpUtil.post(Constant.CASE_SHARE, params, Respo);
    }


    /**
     * Here the case number is sent under the key id, not case_id, together with the target email.
     */
    public static void CASE_EXPORT(int case_id, String email, AsyncHttpResponseHandler Respo) {

        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        params.put("id", case_id);
        params.put("email", email);

        HttpUtil.post(Constant.CASE_EXPORT, params, Respo);
    }

    /**
     * Mixes both transports: scalar fields go into RequestParams, while attachment pairs are
     * appended to the address as a query. visit_date and name are put unconditionally, whereas the
     * remaining fields follow the -1 and empty-string rules of set_CASE_ADD without passing
     * through enc.
     */
    public static void set_CASE_EDIT(int case_id, int type_id, String visit_date, String name, int sex, String birthday,
                                     int Age,
                                     String Patient_id, String Mobile, String Record_no, String diagnosis, String conditions
            , String[] att_path, String[] att_type, AsyncHttpResponseHandler Respo) {
        RequestParams params = new RequestParams();
        if (Constant_new.isLogin()) {
            params.put("uid", Constant_new.getUserId());
        }
        if (case_id != -1) {
            params.put("case_id", case_id);
        }
        if (type_id != -1) {
            params.put("type_id", type_id);
        }

        params.put("visit_date", visit_date);
        params.put("name", name);

        if (sex != -1) {
            params.put("sex", sex);
        }
        if (!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }
        if (Age != -1) {
            params.put("age", Age);
        }
        if (!TextUtils.isEmpty(Patient_id)) {
            params.put("patient_id", Patient_id);
        }

        if (!TextUtils.isEmpty(Mobile)) {
            params.put("mobile", Mobile);
        }
        if (!TextUtils.isEmpty(Record_no)) {
            params.put("record_no", Record_no);
        }

        if (!TextUtils.isEmpty(diagnosis)) {
            params.put("diagnosis", diagnosis);
        }

        if (!TextUtils.isEmpty(conditions)) {
            params.put("conditions", conditions);
        }

        // Attachment values are concatenated as given. With no attachments "?" is cut to an empty
        // string and the plain address is used; with att_path {a.jpg} and att_type {1} the address
        // gains ?att_path=a.jpg&att_type=1.
        String str = "?";
        for (int i = 0; i < att_path.length; i++) {
            str = str + "att_path=" + att_path[i] + "&att_type=" + att_type[i] + "&";
        }
        HttpUtil.post(Constant.CASE_EDIT + str.substring(0, str.length() - 1), params, Respo);
    }


    /**
     * Adds a course entry to the case case_id entirely through the URL query. Unlike set_CASE_ADD,
     * case_id and the three course text fields are always written with no -1 or empty check, so an
     * empty string gives course_type= and a null gives course_type=null after enc. Attachment
     * pairing and the final trimming follow set_CASE_ADD, and att_path must not be null.
     */
    public static void SET_CASE_ADDCOURSE(int case_id, String course_visit_date, String course_type,
                                          String memo, String[] att_path, String[] att_type, AsyncHttpResponseHandler Respo) {

        String str = "?";

        if (Constant_new.isLogin()) {
            str = str + "uid=" + Constant_new.getUserId();
            str = str + "&";
        }
        str = str + "case_id=" + case_id;
        str = str + "&";

        str = str + "course_visit_date=" + enc(course_visit_date);
        str = str + "&";

        str = str + "course_type=" + enc(course_type);
        str = str + "&";

        str = str + "memo=" + enc(memo);
        str = str + "&";

        int size = att_path.length;
        for (int i = 0; i < size; i++) {
            str = str + "att_path=" + att_path[i];
            str = str + "&";
            str = str + "att_type=" + att_type[i];
            str = str + "&";
        }
        str = str.substring(0, str.length() - 1).replace("\n", "");
        // Prints the full request URL to standard output before sending.
        System.out.println("上传0000--》" + Constant.CASE_ADDCOURSE + str);
        HttpUtil.post(Constant.CASE_ADDCOURSE + str, Respo);

    }


    /**
     * Same query layout as SET_CASE_ADDCOURSE, with course_id written after case_id to name the
     * entry being changed. Example: logged out, case 4, course 9, memo "a&b" and no attachments
     * give ?case_id=4&course_id=9&course_visit_date=…&course_type=…&memo=a%26b, the encoded '&'
     * keeping memo in one field.
     */
    public static void SET_CASE_EDITCOURSE(int case_id, int course_id, String course_visit_date, String course_type,
                                           String memo, String[] att_path, String[] att_type, AsyncHttpResponseHandler Respo) {

        String str = "?";

        if (Constant_new.isLogin()) {
            str = str + "uid=" + Constant_new.getUserId();
            str = str + "&";
        }
        str = str + "case_id=" + case_id;
        str = str + "&";

        str = str + "course_id=" + course_id;
        str = str + "&";

        str = str + "course_visit_date=" + enc(course_visit_date);
        str = str + "&";

        str = str + "course_type=" + enc(course_type);
        str = str + "&";

        str = str + "memo=" + enc(memo);
        str = str + "&";

        int size = att_path.length;
        for (int i = 0; i < size; i++) {
            str = str + "att_path=" + att_path[i];
            str = str + "&";
            str = str + "att_type=" + att_type[i];
            str = str + "&";
        }
        str = str.substring(0, str.length() - 1).replace("\n", "");
        System.out.println("上传0000--》" + Constant.CASE_EDITCOURSE + str);
        HttpUtil.post(Constant.CASE_EDITCOURSE + str, Respo);

    }


}
