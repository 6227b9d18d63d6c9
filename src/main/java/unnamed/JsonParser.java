package unnamed;

import com.elroro.ophthalmology.bean.CaseBean;
import com.elroro.ophthalmology.bean.MyWeishiHomeBean;
import com.elroro.ophthalmology.bean.RenGongJTIndexBean;
import com.elroro.ophthalmology.bean.RengongJTcanshuBean;
import com.elroro.ophthalmology.bean.ScientificBean;
import com.elroro.ophthalmology.bean.UserInfo;
import com.elroro.ophthalmology.bean.ViewAllBean;
import com.elroro.ophthalmology.model.CaseListModel;
import com.elroro.ophthalmology.model.FileUpResultModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads the replies of ApiClient, {"success":bool,"msg":str,"data":...}, into the beans the
 * screens use. Beans are filled by Gson: a bean's field names are the JSON names. Methods taking
 * "data" are given that part of the reply; the others the whole reply.
 */
public class JsonParser {
    private static final Gson gson = new Gson();

    private static JsonElement data(String reply) {
        return new com.google.gson.JsonParser().parse(reply).getAsJsonObject().get("data");
    }

    private static <T> ArrayList<T> dataList(String reply, Type type) {
        return gson.fromJson(data(reply), type);
    }

    /** The whole reply of ApiClient.fetchHomeData; success comes as the string "true". */
    public static MyWeishiHomeBean parseHomeBean(String reply) {
        return gson.fromJson(reply, MyWeishiHomeBean.class);
    }

    /** The whole reply of ApiClient.getChatList and fetchPlusList. */
    public static ViewAllBean parseViewAll(String reply) {
        return gson.fromJson(reply, ViewAllBean.class);
    }

    /** The whole reply of ApiClient.searchCases: data is the list of cases. */
    public static ArrayList<CaseListModel> parseCaseList(String reply) {
        return dataList(reply, new TypeToken<ArrayList<CaseListModel>>() {}.getType());
    }

    /** The whole reply of ApiClient.getPatients and getPatientsByType. */
    public static PatientPageData parsePatientPage(String reply) {
        return gson.fromJson(data(reply), PatientPageData.class);
    }

    /** One chat message, the data of a chat reply. */
    public static ChatMessage parseMessage(String data) {
        return gson.fromJson(data, ChatMessage.class);
    }

    public static ArrayList<RenGongJTIndexBean> parseRenGongJTIndexList(String reply) {
        return dataList(reply, new TypeToken<ArrayList<RenGongJTIndexBean>>() {}.getType());
    }

    public static ArrayList<RengongJTcanshuBean> parseRenGongJTcanshuList(String reply) {
        return dataList(reply, new TypeToken<ArrayList<RengongJTcanshuBean>>() {}.getType());
    }

    /** The data of ApiClient.getShiGuangList and searchShiGuang. */
    public static ScientificBean parseScientific(String data) {
        return gson.fromJson(data, ScientificBean.class);
    }

    /** The data of ApiClient.searchCaseDiscussions. */
    public static CaseBean parseCaseBean(String data) {
        return gson.fromJson(data, CaseBean.class);
    }

    /** A text field of o; null when absent or null. */
    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The whole reply of ApiClient.getUserInfo; null when it holds no user. */
    public static UserInfo parseUserInfo(String reply) {
        JsonElement data = data(reply);
        if (data == null || !data.isJsonObject()) {
            return null;
        }
        JsonObject o = data.getAsJsonObject();
        UserInfo user = new UserInfo();
        user.setCname(str(o, "userName"));
        user.setAvatar(str(o, "img"));
        user.setFlag(o.has("flag") && !o.get("flag").isJsonNull() ? o.get("flag").getAsInt() : 0);
        user.setHospital(str(o, "hospital"));
        user.setDuty(str(o, "jobTitle"));
        user.setMobile(str(o, "mobile"));
        return user;
    }

    /** The whole reply of ApiClient.uploadFile(type, path): data {path, type, url}. */
    public static FileUpResultModel parseFileUpResult(String reply) {
        return gson.fromJson(data(reply), FileUpResultModel.class);
    }
}
