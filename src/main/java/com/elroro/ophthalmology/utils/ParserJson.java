/*
 * Turns reply text into the app's model and bean objects through one shared Gson. Each public
 * method only chooses a target type and passes it with the text to parse. Object replies use a
 * Class, and list replies use an anonymous TypeToken so Gson keeps the element type. Callers must
 * check for null: null or empty text, a JSON null and a reply of the wrong shape all end as null.
 */
package com.elroro.ophthalmology.utils;

import com.elroro.ophthalmology.bean.CaseDetailsBean;
import com.elroro.ophthalmology.bean.CheckEyeBean;
import com.elroro.ophthalmology.bean.CommunityBean;
import com.elroro.ophthalmology.bean.CommunityDetailsBean;
import com.elroro.ophthalmology.bean.DeptBean;
import com.elroro.ophthalmology.bean.DutyBean;
import com.elroro.ophthalmology.bean.JournalBean;
import com.elroro.ophthalmology.bean.JournalContentBean;
import com.elroro.ophthalmology.bean.JournalDetailsBean;
import com.elroro.ophthalmology.bean.MeetBean;
import com.elroro.ophthalmology.bean.NewsBean;
import com.elroro.ophthalmology.bean.SchedulesBean;
import com.elroro.ophthalmology.bean.UserInfo;
import com.elroro.ophthalmology.model.CaseListModel;
import com.elroro.ophthalmology.model.CategoryModel;
import com.elroro.ophthalmology.model.ChannelModel;
import com.elroro.ophthalmology.model.DrugDetailsModel;
import com.elroro.ophthalmology.model.DrugModel;
import com.elroro.ophthalmology.model.FileUpResultModel;
import com.elroro.ophthalmology.model.HospitalCityModel;
import com.elroro.ophthalmology.model.HospitalModel;
import com.elroro.ophthalmology.model.HospitalProvinceModel;
import com.elroro.ophthalmology.model.Info_DetailsModel;
import com.elroro.ophthalmology.model.Info_indexadModel;
import com.elroro.ophthalmology.model.Info_listModel;
import com.elroro.ophthalmology.model.ManualModel;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.model.UserCenterModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the old server's replies into the models: an object reply into its model, a list reply
 * (a JSON array) into a list. Keys are the models' field names. A reply that cannot be read
 * gives null.
 */
public class ParserJson {
	/**
	 * Default settings: unknown keys are ignored, absent keys leave fields at their defaults, and
	 * transient fields are skipped. Gson is thread-safe, so sharing it needs no locking.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Generic in its result, so each caller gets its declared type without a cast. Nothing checks
	 * at run time that the Type passed matches that declared type.
	 */
	private static <T> T parse(String json, Type type) {
		try {
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			Logger.logError(e);
			return null;
		}
	}

	public static ResultModel ResultParser(String json) {
		// Expects a single JSON object; an array reply fails here and yields null, while
		// getResultParser reads arrays.
		return parse(json, ResultModel.class);
	}

	public static List<ResultModel> getResultParser(String json) {
		// The empty anonymous subclass records List<ResultModel> at run time. List.class alone
		// would lose the element type and give maps instead of ResultModel. An empty array gives
		// an empty list, not null.
		return parse(json, new TypeToken<List<ResultModel>>() {}.getType());
	}

	public static UserInfo UserInfoParser(String json) {
		return parse(json, UserInfo.class);
	}

	public static UserCenterModel UserCenterModelParser(String json) {
		return parse(json, UserCenterModel.class);
	}

	public static List<HospitalProvinceModel> HospitalProvinceParser(String json) {
		return parse(json, new TypeToken<List<HospitalProvinceModel>>() {}.getType());
	}

	public static List<HospitalCityModel> HospitalCityParser(String json) {
		return parse(json, new TypeToken<List<HospitalCityModel>>() {}.getType());
	}

	public static List<HospitalModel> HospitalParser(String json) {
		return parse(json, new TypeToken<List<HospitalModel>>() {}.getType());
	}

	public static DutyBean DutyParser(String json) {
		return parse(json, DutyBean.class);
	}

	public static DeptBean DeptParser(String json) {
		return parse(json, DeptBean.class);
	}

	public static List<Info_indexadModel> Info_indexadParser(String json) {
		return parse(json, new TypeToken<List<Info_indexadModel>>() {}.getType());
	}

	public static List<Info_listModel> Info_listParser(String json) {
		// Gson also fills fields inherited from InformationHomeModle, so each entry carries the
		// parent's data plus bgcolor.
		return parse(json, new TypeToken<List<Info_listModel>>() {}.getType());
	}

	public static Info_DetailsModel Info_detailParser(String json) {
		return parse(json, Info_DetailsModel.class);
	}

	public static List<NewsBean> NewsBeanParser(String json) {
		return parse(json, new TypeToken<List<NewsBean>>() {}.getType());
	}

	public static List<ChannelModel> ChannelModelParser(String json) {
		// sublist has the same element type, so nested channel arrays are read at every depth by
		// the same rule.
		return parse(json, new TypeToken<List<ChannelModel>>() {}.getType());
	}

	public static CommunityBean CommunityParser(String json) {
		return parse(json, CommunityBean.class);
	}

	public static CommunityDetailsBean CommunityDetailsParser(String json) {
		return parse(json, CommunityDetailsBean.class);
	}

	public static List<JournalContentBean> JournalContentlsitParser(String json) {
		return parse(json, new TypeToken<List<JournalContentBean>>() {}.getType());
	}

	public static JournalDetailsBean JournalDetailsBeanParser(String json) {
		return parse(json, JournalDetailsBean.class);
	}

	public static ArrayList<JournalBean> journalParser(String json) {
		// Asks for ArrayList rather than List, so the built object matches the declared return
		// type.
		return parse(json, new TypeToken<ArrayList<JournalBean>>() {}.getType());
	}

	public static List<ManualModel> ManualModelParser(String json) {
		return parse(json, new TypeToken<List<ManualModel>>() {}.getType());
	}

	public static List<FileUpResultModel> FileUpResultParser(String json) {
		// FileUpResultModel.bitmap is transient, so it stays null after parsing, and each entry
		// carries only url, path and type.
		return parse(json, new TypeToken<List<FileUpResultModel>>() {}.getType());
	}

	public static List<String> bcTypeParser(String json) {
		// Numbers and booleans are read as their text, while a nested object or array element
		// fails the whole list.
		return parse(json, new TypeToken<List<String>>() {}.getType());
	}

	public static CaseDetailsBean caseDetailsModelParser(String json) {
		return parse(json, CaseDetailsBean.class);
	}

	public static List<CaseListModel> caseListModelParser(String json) {
		return parse(json, new TypeToken<List<CaseListModel>>() {}.getType());
	}

	public static List<CategoryModel> categoryModelParser(String json) {
		return parse(json, new TypeToken<List<CategoryModel>>() {}.getType());
	}

	public static List<CheckEyeBean> checkEyeParser(String json) {
		return parse(json, new TypeToken<List<CheckEyeBean>>() {}.getType());
	}

	public static MeetBean meetParser(String json) {
		return parse(json, MeetBean.class);
	}

	public static List<SchedulesBean> schedulesBeanParser(String json) {
		return parse(json, new TypeToken<List<SchedulesBean>>() {}.getType());
	}

	public static List<DrugModel> toolDrugListParser(String json) {
		return parse(json, new TypeToken<List<DrugModel>>() {}.getType());
	}

	public static List<DrugDetailsModel> toolDrugDetailListParser(String json) {
		return parse(json, new TypeToken<List<DrugDetailsModel>>() {}.getType());
	}
}
