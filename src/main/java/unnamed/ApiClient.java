/*
 * Turns each server action into a one-line static call that passes a path and alternating
 * name/value arguments to post, or to upload when a file goes along. Both helpers build loopj
 * RequestParams from the pairs, add the session uid, and hand them with the caller's handler to
 * the single shared client, then return at once; results arrive only through the handler. Nothing
 * else is stored between calls. Some overloads only turn an int id into text or pass null for an
 * optional field, then delegate.
 */
package unnamed;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The new family's server calls. Each posts its parameters to ApiConfig.BASE_URL + "api/..." and
 * hands the reply, {"success":bool,"msg":str,"data":...}, to the caller's handler. A logged-in
 * user's uid goes with every request.
 */
public class ApiClient {
    /**
     * loopj runs every request in one shared HttpContext, where HttpClient's proxy-authentication
     * step reads "the" connection: a request sent beside another could read the other's connection,
     * already released, and fail with "Connection has been shut down". Each request gets its own.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        // Only the context changes; the client, request, content type, handler and Android context
        // pass through as given.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient c, HttpContext shared, HttpUriRequest request,
                String contentType, ResponseHandlerInterface handler, Context context) {
            // A BasicHttpContext built on a parent reads through to the parent for attributes it
            // lacks but keeps its own writes, so shared settings still reach the request while the
            // connection it stores stays with this request alone.
            return super.newAsyncHttpRequest(c, new BasicHttpContext(shared), request, contentType, handler, context);
        }
    };

    /** params: name, value, name, value ...; a null value is left out. */
    private static void post(String path, AsyncHttpResponseHandler handler, Object... params) {
        RequestParams rp = new RequestParams();
        // params must come in name/value pairs with String names: an odd count reads one past the
        // end and throws, and a non-String name fails the cast.
        for (int i = 0; i < params.length; i += 2) {
            // Skipping null values makes optional fields work: getSuifangRecordsByType passes a
            // null keyword, so no keyword field is sent at all. Other values become text through
            // String.valueOf, so 5 is sent as "5" and true as "true".
            if (params[i + 1] != null) {
                rp.put((String) params[i], String.valueOf(params[i + 1]));
            }
        }
        // Checked on each call, so a request built while logged out carries no uid, and the server
        // then sees only the listed fields.
        if (UserSession.isLoggedIn()) {
            rp.put("uid", UserSession.getUid());
        }
        // Returns before the reply arrives; loopj calls the handler later with the reply or the
        // failure.
        client.post(ApiConfig.BASE_URL + path, rp, handler);
    }

    /** Sends the file at filePath as the part "file" with the other params. */
    private static void upload(String path, String filePath, AsyncHttpResponseHandler handler, Object... params) {
        // Unlike post, no value is skipped here; each pair is put as its String.valueOf text.
        RequestParams rp = new RequestParams();
        for (int i = 0; i < params.length; i += 2) {
            rp.put((String) params[i], String.valueOf(params[i + 1]));
        }
        if (UserSession.isLoggedIn()) {
            rp.put("uid", UserSession.getUid());
        }
        // loopj checks the file up front and throws FileNotFoundException when it does not exist,
        // before any request is built.
        try {
            rp.put("file", new File(filePath));
        } catch (FileNotFoundException e) {
            // Status 0 with no headers or body goes through the handler's normal failure path, so
            // callers treat a missing file like a failed request, and nothing is posted.
            handler.sendFailureMessage(0, null, null, e);
            return;
        }
        // The file part makes loopj send the body as multipart rather than as URL-encoded form
        // fields.
        client.post(ApiConfig.BASE_URL + path, rp, handler);
    }

    // App and home
    public static void checkVersion(String version, AsyncHttpResponseHandler h) { post("api/app/version", h, "version", version); }
    /**
     * Calls that take no arguments send a body holding only the uid when logged in, and an empty
     * body otherwise.
     */
    public static void getHomeData(AsyncHttpResponseHandler h) { post("api/app/home", h); }
    /**
     * Sends the same empty-or-uid body as getHomeData; only the path differs.
     */
    public static void loadHomePage(AsyncHttpResponseHandler h) { post("api/app/home2", h); }
    /**
     * Paged by offset; a null keyword leaves offset as the only named field.
     */
    public static void search(String keyword, int offset, AsyncHttpResponseHandler h) { post("api/search", h, "keyword", keyword, "offset", offset); }

    // The user and in-site messages
    public static void getUserInfo(AsyncHttpResponseHandler h) { post("api/user/info", h); }
    /**
     * Which user's count comes back rests only on the uid that post appends; when logged out,
     * nothing in the request names a user.
     */
    public static void getMessageCount(AsyncHttpResponseHandler h) { post("api/message/count", h); }
    /**
     * offset is an int, so it is always sent, even when it is 0.
     */
    public static void getUserMessages(int offset, AsyncHttpResponseHandler h) { post("api/message/list", h, "offset", offset); }
    /**
     * The id is always sent; as in the other per-user calls, the owner is named only by the
     * session uid.
     */
    public static void deleteUserMessage(int id, AsyncHttpResponseHandler h) { post("api/message/delete", h, "id", id); }
    public static void searchHospitals(String keyword, AsyncHttpResponseHandler h) { post("api/hospital/search", h, "keyword", keyword); }

    // Content
    public static void getQikanList(int type, int offset, AsyncHttpResponseHandler h) { post("api/qikan/list", h, "type", type, "offset", offset); }
    /**
     * Sends id here but typeId in getQikanFiles; both are ints and both calls are paged by offset.
     */
    public static void getQikanTypeList(int id, int offset, AsyncHttpResponseHandler h) { post("api/qikan/types", h, "id", id, "offset", offset); }
    public static void getQikanFiles(int typeId, int offset, AsyncHttpResponseHandler h) { post("api/qikan/files", h, "typeId", typeId, "offset", offset); }
    /**
     * Has the same type-plus-offset shape as getQikanList, on its own path.
     */
    public static void getShiGuangList(int type, int offset, AsyncHttpResponseHandler h) { post("api/shiguang/list", h, "type", type, "offset", offset); }
    public static void searchShiGuang(String keyword, AsyncHttpResponseHandler h) { post("api/shiguang/search", h, "keyword", keyword); }
    public static void getLectureDetail(int id, AsyncHttpResponseHandler h) { post("api/lecture/detail", h, "id", id); }
    /**
     * replyId is an int and is always sent, whatever value the caller picks; txt is dropped when
     * null.
     */
    public static void postComment(int id, int replyId, String txt, AsyncHttpResponseHandler h) { post("api/lecture/comment", h, "id", id, "replyId", replyId, "txt", txt); }
    public static void getTopicMeetings(int typeId, int offset, AsyncHttpResponseHandler h) { post("api/meeting/topic", h, "typeId", typeId, "offset", offset); }
    public static void searchCaseDiscussions(String keyword, int offset, AsyncHttpResponseHandler h) { post("api/casediscussion/search", h, "keyword", keyword, "offset", offset); }
    public static void searchGuides(String keyword, AsyncHttpResponseHandler h) { post("api/guide/search", h, "keyword", keyword); }
    public static void getShouCeList(int lang, int offset, AsyncHttpResponseHandler h) { post("api/shouce/list", h, "lang", lang, "offset", offset); }
    public static void searchShouCe(String keyword, AsyncHttpResponseHandler h) { post("api/shouce/search", h, "keyword", keyword); }
    /**
     * Follows the same types-then-files pairing as the qikan calls: id for the types, typeId for
     * the files.
     */
    public static void getShouCeTypes(int id, int offset, AsyncHttpResponseHandler h) { post("api/shouce/types", h, "id", id, "offset", offset); }
    public static void getShouCeFiles(int typeId, int offset, AsyncHttpResponseHandler h) { post("api/shouce/files", h, "typeId", typeId, "offset", offset); }
    /**
     * The three rengongjt calls take no arguments and differ only in path.
     */
    public static void getRenGongJTIndexList(AsyncHttpResponseHandler h) { post("api/rengongjt/index", h); }
    public static void getRenGongJTCanshuList(AsyncHttpResponseHandler h) { post("api/rengongjt/params", h); }
    public static void getRenGongJTJisuanList(AsyncHttpResponseHandler h) { post("api/rengongjt/calcs", h); }

    // Talent questions (paid Q&A)
    public static void loadQaUsers(int offset, AsyncHttpResponseHandler h) { post("api/talent/users", h, "offset", offset); }
    /**
     * Takes a keyword plus an offset, like search; a null keyword still leaves offset and uid in
     * the body.
     */
    public static void searchQaUsers(String keyword, int offset, AsyncHttpResponseHandler h) { post("api/talent/search", h, "keyword", keyword, "offset", offset); }
    /** The user's own talent profile. */
    public static void getQaUserInfo(AsyncHttpResponseHandler h) { post("api/talent/info", h); }
    /**
     * Uses the same path as the no-argument overload and adds qAUid; a null qAUid is dropped,
     * which makes the request identical to the no-argument one.
     */
    public static void getQaUserInfo(String qAUid, AsyncHttpResponseHandler h) { post("api/talent/info", h, "qAUid", qAUid); }
    /**
     * Turns the int into its decimal text and delegates, so 42 and "42" send the same request.
     */
    public static void getQaUserInfo(int qAUid, AsyncHttpResponseHandler h) { getQaUserInfo(String.valueOf(qAUid), h); }
    public static void updateResume(String resume, AsyncHttpResponseHandler h) { post("api/talent/resume", h, "resume", resume); }
    public static void applyForTalent(String intro, AsyncHttpResponseHandler h) { post("api/talent/apply", h, "intro", intro); }
    public static void getQuestionDetail(int id, AsyncHttpResponseHandler h) { post("api/talent/question", h, "id", id); }
    public static void getPendingQuestions(String qAUid, int offset, AsyncHttpResponseHandler h) { post("api/talent/pending", h, "qAUid", qAUid, "offset", offset); }
    /**
     * Uses the same int-to-text delegation as getQaUserInfo(int).
     */
    public static void getPendingQuestions(int qAUid, int offset, AsyncHttpResponseHandler h) { getPendingQuestions(String.valueOf(qAUid), offset, h); }
    public static void getAnsweredQuestions(String qAUid, int offset, AsyncHttpResponseHandler h) { post("api/talent/answered", h, "qAUid", qAUid, "offset", offset); }
    public static void getAnsweredQuestions(int qAUid, int offset, AsyncHttpResponseHandler h) { getAnsweredQuestions(String.valueOf(qAUid), offset, h); }
    /**
     * Takes no qAUid, so the asker is named only by the session uid.
     */
    public static void getMyQuestions(int offset, AsyncHttpResponseHandler h) { post("api/talent/asked", h, "offset", offset); }
    /**
     * Keyed by the mobile text rather than by a qAUid.
     */
    public static void getQuestionsToAnswer(String mobile, int offset, AsyncHttpResponseHandler h) { post("api/talent/toanswer", h, "mobile", mobile, "offset", offset); }
    public static void getMineQuestions(int offset, AsyncHttpResponseHandler h) { post("api/talent/eavesdropped", h, "offset", offset); }
    /**
     * points and qAUid are text and are dropped when null, while anonymous is an int and is always
     * sent.
     */
    public static void submitQuestion(String content, String points, String qAUid, int anonymous, AsyncHttpResponseHandler h) { post("api/talent/ask", h, "content", content, "points", points, "qAUid", qAUid, "anonymous", anonymous); }
    /**
     * Has the same shape as submitQuestion plus the question id, which is always sent.
     */
    public static void addReward(String points, String qAUid, int id, int anonymous, AsyncHttpResponseHandler h) { post("api/talent/reward", h, "points", points, "qAUid", qAUid, "id", id, "anonymous", anonymous); }
    /** Pays to hear an answer; the server decides the price and whether access is granted. */
    public static void payQuestion(String qAUid, int questionId, AsyncHttpResponseHandler h) { post("api/talent/pay", h, "qAUid", qAUid, "questionId", questionId); }
    /**
     * Posts only the url text and the int length; no file goes with this call.
     */
    public static void answerQuestion(int id, String url, int length, AsyncHttpResponseHandler h) { post("api/talent/answer", h, "id", id, "url", url, "length", length); }

    // Consultations
    public static void getHuizhenList(int sort, int page, int size, AsyncHttpResponseHandler h) { post("api/huizhen/list", h, "sort", sort, "page", page, "size", size); }
    /**
     * Paged by page and size, not by offset as in most content lists.
     */
    public static void getReplyHuizhenList(int page, int size, AsyncHttpResponseHandler h) { post("api/huizhen/replied", h, "page", page, "size", size); }
    public static void getHuizhenDetail(int id, AsyncHttpResponseHandler h) { post("api/huizhen/detail", h, "id", id); }
    /**
     * img and imgList are separate text fields, and either one is left out when null.
     */
    public static void replyHuizhen(int id, String content, String img, String imgList, AsyncHttpResponseHandler h) { post("api/huizhen/reply", h, "id", id, "content", content, "img", img, "imgList", imgList); }
    public static void submitHuizhenFeedback(String content, AsyncHttpResponseHandler h) { post("api/huizhen/feedback", h, "content", content); }
    /**
     * Sends a single int status with no id; the session uid is the only other field.
     */
    public static void setHuizhenStatus(int status, AsyncHttpResponseHandler h) { post("api/huizhen/status", h, "status", status); }

    // Round tables
    public static void getRoundTables(int offset, AsyncHttpResponseHandler h) { post("api/yuanzhuo/list", h, "offset", offset); }
    public static void searchRoundTables(String keyword, AsyncHttpResponseHandler h) { post("api/yuanzhuo/search", h, "keyword", keyword); }
    public static void applyYuanZhuo(String title, String summary, String uids, String files, AsyncHttpResponseHandler h) { post("api/yuanzhuo/apply", h, "title", title, "summary", summary, "uids", uids, "files", files); }
    /**
     * Takes offset before id, the reverse of most calls here; both are ints, so swapped arguments
     * still compile and send the wrong values.
     */
    public static void getRoundTableReplies(int offset, int id, AsyncHttpResponseHandler h) { post("api/yuanzhuo/answers", h, "offset", offset, "id", id); }
    public static void submitRoundTableAnswer(int roundTableId, String content, String images, AsyncHttpResponseHandler h) { post("api/yuanzhuo/answer", h, "roundTableId", roundTableId, "content", content, "images", images); }
    /**
     * Uses the same offset-first order as getRoundTableReplies, with replyId second.
     */
    public static void getRoundTableComments(int offset, int replyId, AsyncHttpResponseHandler h) { post("api/yuanzhuo/comments", h, "offset", offset, "replyId", replyId); }
    /**
     * fid is an int and is always sent, unlike the text fields, which drop out when null.
     */
    public static void submitRoundTableReply(int replyId, String content, String images, int fid, AsyncHttpResponseHandler h) { post("api/yuanzhuo/comment", h, "replyId", replyId, "content", content, "images", images, "fid", fid); }
    /**
     * Answers and comments are praised on separate paths, each by its own id.
     */
    public static void praiseReply(int id, AsyncHttpResponseHandler h) { post("api/yuanzhuo/praise/answer", h, "id", id); }
    public static void praiseComment(int id, AsyncHttpResponseHandler h) { post("api/yuanzhuo/praise/comment", h, "id", id); }
    public static void getInviteUsers(int id, AsyncHttpResponseHandler h) { post("api/yuanzhuo/invitees", h, "id", id); }
    /**
     * invitee is text and is dropped when null, leaving only id.
     */
    public static void inviteUser(int id, String invitee, AsyncHttpResponseHandler h) { post("api/yuanzhuo/invite", h, "id", id, "invitee", invitee); }

    // Uploads; the reply's data names where the server keeps the file
    /** image is a Base64 JPEG (BitmapUtil.encode). */
    public static void uploadImage(String image, AsyncHttpResponseHandler h) { post("api/upload/image", h, "image", image); }
    /** type 0 image, 2 video. */
    public static void uploadFile(int type, String path, AsyncHttpResponseHandler h) { upload("api/upload/file", path, h, "type", type); }
    /** A chat or education file: typeCode "0003" with typeName "image" ... */
    public static void uploadFile(String typeCode, String typeName, String path, AsyncHttpResponseHandler h) { upload("api/upload/media", path, h, "typeCode", typeCode, "typeName", typeName); }
    /**
     * Sends no named fields: the body is the file part plus the uid when logged in.
     */
    public static void uploadAudio(String path, AsyncHttpResponseHandler h) { upload("api/upload/audio", path, h); }
    /**
     * Does the same file-only upload as uploadAudio, on the avatar path.
     */
    public static void uploadAvatar(String path, AsyncHttpResponseHandler h) { upload("api/upload/avatar", path, h); }

    // Follow-up: the doctor's hub, chat and extra bookings
    public static void fetchHomeData(AsyncHttpResponseHandler h) { post("api/weishi/home", h); }
    /**
     * Paged by page and size.
     */
    public static void getChatList(int page, int size, AsyncHttpResponseHandler h) { post("api/weishi/chats", h, "page", page, "size", size); }
    /**
     * Keyed by an openId string rather than a numeric id, like the other chat and patient calls.
     */
    public static void getNewMessages(String openId, AsyncHttpResponseHandler h) { post("api/chat/new", h, "openId", openId); }
    /**
     * typeCode and typeName go as a pair, as in uploadFile(String, String, String, ...).
     */
    public static void sendMessage(String openId, String typeCode, String typeName, String content, AsyncHttpResponseHandler h) { post("api/chat/send", h, "openId", openId, "typeCode", typeCode, "typeName", typeName, "content", content); }
    /** A notice to count patients (openIds "a,b,"; openId when there is one) with a text and a picture url. */
    public static void sendMessage(int count, String openIds, String openId, boolean template, String content, String url, AsyncHttpResponseHandler h) { post("api/chat/notice", h, "count", count, "openIds", openIds, "openId", openId, "template", template, "content", content, "url", url); }
    public static void getVisitPlan(String openId, AsyncHttpResponseHandler h) { post("api/chat/visitplan", h, "openId", openId); }
    public static void fetchPlusList(AsyncHttpResponseHandler h) { post("api/plus/list", h); }
    /**
     * verdict is an int sent as its decimal text, together with id and openId.
     */
    public static void sendVerdict(String openId, int id, int verdict, AsyncHttpResponseHandler h) { post("api/plus/verdict", h, "openId", openId, "id", id, "verdict", verdict); }
    /**
     * Takes many openIds in one text field, unlike sendVerdict, which takes a single openId.
     */
    public static void approveAll(String openIds, AsyncHttpResponseHandler h) { post("api/plus/approveall", h, "openIds", openIds); }
    public static void getPlusDateDetail(String date, AsyncHttpResponseHandler h) { post("api/plus/date", h, "date", date); }

    // Patients and their cases
    public static void getQrCode(AsyncHttpResponseHandler h) { post("api/patient/qrcode", h); }
    /**
     * Paged by page and size, while getPatientsByType takes no paging at all.
     */
    public static void getPatients(int page, int size, AsyncHttpResponseHandler h) { post("api/patient/list", h, "page", page, "size", size); }
    public static void getPatientsByType(int typeId, AsyncHttpResponseHandler h) { post("api/patient/bytype", h, "typeId", typeId); }
    public static void getPatientTypes(AsyncHttpResponseHandler h) { post("api/patient/types", h); }
    public static void getPatientList(AsyncHttpResponseHandler h) { post("api/patient/groups", h); }
    /**
     * Each openId call from here on sends the openId as given; a null openId is dropped, leaving
     * only the uid.
     */
    public static void getPatientDetail(String openId, AsyncHttpResponseHandler h) { post("api/patient/detail", h, "openId", openId); }
    public static void deletePatient(String openId, AsyncHttpResponseHandler h) { post("api/patient/delete", h, "openId", openId); }
    public static void updateRemark(String openId, String remark, AsyncHttpResponseHandler h) { post("api/patient/remark", h, "openId", openId, "remark", remark); }
    /**
     * All fields are text, and any null one is left out rather than sent empty.
     */
    public static void modifyPatientInfo(String openId, String name, String sex, String birthday, String mobile, AsyncHttpResponseHandler h) { post("api/patient/modify", h, "openId", openId, "name", name, "sex", sex, "birthday", birthday, "mobile", mobile); }
    public static void getCaseDetails(String openId, AsyncHttpResponseHandler h) { post("api/case/detail", h, "openId", openId); }
    /**
     * Follows the same rule as modifyPatientInfo: null fields are omitted.
     */
    public static void modifyCase(String openId, String type, String date, String diagnosis, String history, AsyncHttpResponseHandler h) { post("api/case/modify", h, "openId", openId, "type", type, "date", date, "diagnosis", diagnosis, "history", history); }
    public static void getLinkedCategories(AsyncHttpResponseHandler h) { post("api/case/linkedcategories", h); }
    public static void getCategories(AsyncHttpResponseHandler h) { post("api/case/categories", h); }
    public static void searchCases(String keyword, AsyncHttpResponseHandler h) { post("api/case/search", h, "keyword", keyword); }

    // Follow-up settings
    public static void getSettingHome(AsyncHttpResponseHandler h) { post("api/setting/home", h); }
    public static void getChargeList(AsyncHttpResponseHandler h) { post("api/setting/charges", h); }
    /**
     * id and flag are ints and are always sent.
     */
    public static void setChargeAmount(int id, int flag, AsyncHttpResponseHandler h) { post("api/setting/charge", h, "id", id, "flag", flag); }
    public static void getSlots(AsyncHttpResponseHandler h) { post("api/setting/clinictime", h); }
    public static void submitClinicTime(String content, AsyncHttpResponseHandler h) { post("api/setting/clinictime/apply", h, "content", content); }
    public static void getPersonalInfo(AsyncHttpResponseHandler h) { post("api/setting/profile", h); }
    /**
     * zyzs and zgzs are booleans and are always sent as "true" or "false"; the text fields drop
     * out when null.
     */
    public static void updatePersonalInfo(String hospital, String officeId, String intro, String tags, String avatar, boolean zyzs, boolean zgzs, AsyncHttpResponseHandler h) { post("api/setting/profile/update", h, "hospital", hospital, "officeId", officeId, "intro", intro, "tags", tags, "avatar", avatar, "zyzs", zyzs, "zgzs", zgzs); }

    // Follow-up toolbox: patient education and follow-up plans
    public static void getHuanjiaoList(boolean all, boolean self, int page, int size, int typeId, String keyword, AsyncHttpResponseHandler h) { post("api/huanjiao/list", h, "all", all, "self", self, "page", page, "size", size, "typeId", typeId, "keyword", keyword); }
    /**
     * collect and uncollect are separate paths that take the same id.
     */
    public static void collectHuanjiao(int id, AsyncHttpResponseHandler h) { post("api/huanjiao/collect", h, "id", id); }
    public static void uncollectHuanjiao(int id, AsyncHttpResponseHandler h) { post("api/huanjiao/uncollect", h, "id", id); }
    /**
     * shared is a boolean sent as "true" or "false"; userId is text and is dropped when null.
     */
    public static void createHuanjiao(String title, String userId, int typeId, boolean shared, String content, String images, AsyncHttpResponseHandler h) { post("api/huanjiao/create", h, "title", title, "userId", userId, "typeId", typeId, "shared", shared, "content", content, "images", images); }
    public static void getSuifangTypes(AsyncHttpResponseHandler h) { post("api/suifang/types", h); }
    /**
     * The create call sends typeId and the add call sends type, each to a different path.
     */
    public static void createSuifangPlan(String name, int typeId, String content, AsyncHttpResponseHandler h) { post("api/suifang/plan/create", h, "name", name, "typeId", typeId, "content", content); }
    public static void addSuifangPlan(String name, int type, String content, AsyncHttpResponseHandler h) { post("api/suifang/plan/add", h, "name", name, "type", type, "content", content); }
    /**
     * Takes the plan id as text, while linkSuifangPlan takes it as an int.
     */
    public static void deleteSuifangPlan(String id, AsyncHttpResponseHandler h) { post("api/suifang/plan/delete", h, "id", id); }
    public static void linkSuifangPlan(String openId, int id, AsyncHttpResponseHandler h) { post("api/suifang/plan/link", h, "openId", openId, "id", id); }
    /**
     * Paged by offset and limit, a third paging style beside offset alone and page with size.
     */
    public static void getSuifangPlans(int flag, int offset, int limit, int type, AsyncHttpResponseHandler h) { post("api/suifang/plans", h, "flag", flag, "offset", offset, "limit", limit, "type", type); }
    public static void getSuifangRecords(int flag, String keyword, int offset, int limit, int type, AsyncHttpResponseHandler h) { post("api/suifang/records", h, "flag", flag, "keyword", keyword, "offset", offset, "limit", limit, "type", type); }
    /**
     * Passes a null keyword, which post drops, so the request is getSuifangRecords without a
     * keyword field.
     */
    public static void getSuifangRecordsByType(int flag, int offset, int limit, int type, AsyncHttpResponseHandler h) { getSuifangRecords(flag, null, offset, limit, type, h); }
    /**
     * Paged by page and count.
     */
    public static void getMySuifang(int flag, String keyword, int type, int page, int count, AsyncHttpResponseHandler h) { post("api/suifang/mine", h, "flag", flag, "keyword", keyword, "type", type, "page", page, "count", count); }
    /**
     * Uses the same null-keyword delegation as getSuifangRecordsByType, this time onto
     * getMySuifang.
     */
    public static void getMySuifangByType(int flag, int type, int page, int count, AsyncHttpResponseHandler h) { getMySuifang(flag, null, type, page, count, h); }
}
