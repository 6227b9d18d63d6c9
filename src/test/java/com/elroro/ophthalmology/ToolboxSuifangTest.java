/*
 * Robolectric tests of the follow-up plan screens: mine and library lists, a plan's detail,
 * creating and importing plans, and picking a type. They reuse ToolboxHuanjiaoTest's helpers for
 * opening screens, reading rows and seeding patients. Plans are seeded into and read back from the
 * server store under its lock. Results are passed back between screens by hand. When the type
 * screen forwards its result, the create screen's own request intent is used, because the plan
 * list and detail sit in between.
 */
package com.elroro.ophthalmology;

import static com.elroro.ophthalmology.ToolboxHuanjiaoTest.open;
import static com.elroro.ophthalmology.ToolboxHuanjiaoTest.page;
import static com.elroro.ophthalmology.ToolboxHuanjiaoTest.patient;
import static com.elroro.ophthalmology.ToolboxHuanjiaoTest.rows;
import static com.elroro.ophthalmology.ToolboxHuanjiaoTest.settle;
import static com.elroro.ophthalmology.ToolboxHuanjiaoTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.suifang.manage.PatientDetailActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.CreateSuifangActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.SelectTypeActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.SuiFangHomeActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.SuifangDetailActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.SuifangWhichOneTypeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.visionly.doctor.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pick a type, follow-up plans (mine, library), a plan's detail, create or import one, plans of one type. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxSuifangTest extends AppTest {
	/** The user's plans on the server. */
	static List<JsonObject> plans(JsonObject user) {
		synchronized (server.store) {
			// Plans come back in store order, and the tests index them as 0 and 1 to mean first
			// and second inserted.
			return server.store.find("plans", p -> p.get("uid").getAsString().equals(user.get("uid").getAsString()));
		}
	}

	/** A plan of the user, linked to the patient openId (or to none). */
	static void plan(JsonObject user, String name, int type, String openId) {
		synchronized (server.store) {
			// The JSON is built by joining strings, so the name and openId must not hold quotes or
			// backslashes. Each plan gets one step, of 7 days. An empty openId gives a plan linked
			// to no patient.
			server.store.insert("plans", JsonParser.parseString("{\"name\": \"" + name + "\", \"type\": " + type + ", \"uid\": \""
					+ user.get("uid").getAsString() + "\", \"openId\": \"" + openId + "\", \"inTime\": \"2016-05-01\","
					+ " \"plan\": [{\"id\": 1, \"sname\": \"7\", \"sdata\": \"复查\"}]}").getAsJsonObject());
		}
	}

	static String text(Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types the step's days and text into row i of the plan being created. */
	static void step(CreateSuifangActivity a, int i, String days, String info) {
		// The row is rendered fresh and its two EditTexts are filled. The create tests then check
		// that these typed values are the ones stored on submit.
		ListView lv = a.findViewById(R.id.lv_createsf);
		View row = lv.getAdapter().getView(i, null, lv);
		((EditText) row.findViewById(R.id.tv_createsf_time)).setText(days);
		((EditText) row.findViewById(R.id.tv_createsf_info)).setText(info);
	}

	/** Picks the type at position on the type screen started for a result, and hands the choice back. */
	static void pickType(CreateSuifangActivity a, int position) {
		tap(a.findViewById(R.id.layout_select_type));
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		SelectTypeActivity types = open(SelectTypeActivity.class, in);
		ListView lv = types.findViewById(R.id.lv_select_type);
		// The type screen loads its five types itself, so the wait comes before the click.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		lv.performItemClick(null, position, position);
		// The type screen's result is passed back on the create screen's own request intent.
		shadowOf(a).receiveResult(in, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
	}

	@Test
	public void plansMineAndLibrarySearchAndTypeFilter() {
		JsonObject u = loggedIn();
		// One plan is linked to a seeded patient and one to none, so the in-use and not-in-use
		// labels both show.
		plan(u, "眼压随访", 1, patient(u, "郑华", 1));
		plan(u, "晶体随访", 2, "");
		SuiFangHomeActivity a = open(SuiFangHomeActivity.class, ToolboxHuanjiaoTest.fromHomeTab3(R.id.layout_suifangfangan));
		View mine = page(a, 0), library = page(a, 1);
		ListView myList = mine.findViewById(R.id.lv_suifang), libList = library.findViewById(R.id.lv_suifang);
		int at = waitForRow(myList, R.id.tv_suifang_name, "眼压随访");
		settle();
		shot(a, "plans-mine");
		assertOnScreen(myList);
		// There are exactly two rows, so 1 - at is the unlinked plan; with the linked one at 0,
		// the other is at 1.
		assertEquals(2, rows(myList, R.id.tv_suifang_name).size());
		assertEquals("[郑华]", rows(myList, R.id.tv_suifang_mname).get(at));
		assertEquals("已选用", rows(myList, R.id.tv_suifang_time).get(at));
		assertEquals("未选用", rows(myList, R.id.tv_suifang_time).get(1 - at));
		assertEquals("青光眼", rows(myList, R.id.tv_suifang_types).get(at));

		// mine filtered by a type, then a search that finds nothing
		tap(mine.findViewById(R.id.tv_selecttype_button));
		((ListView) mine.findViewById(R.id.lv_suifang_type_selecting)).performItemClick(null, 1, 1);
		// Type position 1 is the second type, and the unlinked plan was stored with type 2.
		waitFor(() -> rows(myList, R.id.tv_suifang_name).equals(List.of("晶体随访")));
		((TextView) mine.findViewById(R.id.et_search_text)).setText("角膜");
		tap(mine.findViewById(R.id.tv_search_button));
		// The search is added to the type filter still set, and nothing matches.
		waitFor(() -> myList.getAdapter().getCount() == 0);

		tap(a.findViewById(R.id.tv_patient_right));
		waitForRow(libList, R.id.tv_suifang_name, "角膜炎治疗随访");
		settle();
		shot(a, "plans-library");
		assertOnScreen(libList);
		// The library holds no plan of the user's own.
		assertFalse(rows(libList, R.id.tv_suifang_name).contains("眼压随访"));
		((TextView) library.findViewById(R.id.et_search_text)).setText("白内障");
		tap(library.findViewById(R.id.tv_search_button));
		waitFor(() -> rows(libList, R.id.tv_suifang_name).equals(List.of("白内障术后随访")));
		assertEquals("白内障", rows(libList, R.id.tv_suifang_types).get(0));
		tap(library.findViewById(R.id.tv_selecttype_button));
		((ListView) library.findViewById(R.id.lv_suifang_type_selecting)).performItemClick(null, 2, 2);
		// A type pick after the search gives just the one library plan of type 3.
		waitFor(() -> rows(libList, R.id.tv_suifang_name).equals(List.of("糖网病激光后随访")));
	}

	@Test
	public void libraryPlanIsChosenAsMine() {
		JsonObject u = loggedIn();
		SuiFangHomeActivity a = open(SuiFangHomeActivity.class, null);
		ListView libList = page(a, 1).findViewById(R.id.lv_suifang);
		int at = waitForRow(libList, R.id.tv_suifang_name, "白内障术后随访");
		libList.performItemClick(null, at, at);
		// The detail is started for a result, and the OK it sets is later passed back on this
		// intent.
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		SuifangDetailActivity d = open(SuifangDetailActivity.class, in);
		ListView steps = d.findViewById(R.id.lv_createsf_detail);
		shot(d, "plan-detail");
		assertOnScreen(steps);
		assertEquals("白内障术后随访", text(d, R.id.tv_suifang_detail_title));
		assertEquals("白内障", text(d, R.id.tv_suifang_detail_type));
		// Each step's day count is shown as text, so a stored sname of "30" reads as the third
		// entry.
		assertEquals(List.of("1天后", "7天后", "30天后"), rows(steps, R.id.tv_createsf_time));
		assertEquals("裂隙灯检查", rows(steps, R.id.tv_createsf_info).get(1));
		assertEquals("选为我的方案", text(d, R.id.tv_select_this_sf));
		tap(d.findViewById(R.id.tv_select_this_sf));
		assertEquals("已添加至我的随访列表", waitForToast());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// Choosing a library plan stores a copy under the user, keeping its type and its steps'
		// day count and text.
		JsonObject mine = plans(u).get(0);
		assertEquals("白内障术后随访", mine.get("name").getAsString());
		assertEquals(2, mine.get("type").getAsInt());
		assertEquals("30", mine.getAsJsonArray("plan").get(2).getAsJsonObject().get("sname").getAsString());
		assertEquals("验光配镜", mine.getAsJsonArray("plan").get(2).getAsJsonObject().get("sdata").getAsString());
		shadowOf(a).receiveResult(in, shadowOf(d).getResultCode(), null);
		// Passing the OK result back closes the plans screen too.
		assertTrue(a.isFinishing());
	}

	@Test
	public void planIsLinkedToAPatientReplacingTheLastOne() {
		JsonObject u = loggedIn();
		String openId = patient(u, "冯雪", 1);
		// The plans screen is reached from a patient's detail, so choosing a plan there links it
		// to that patient.
		PatientDetailActivity patient = open(PatientDetailActivity.class, new Intent().putExtra("openId", openId));
		tap(patient.findViewById(R.id.tv_line_two));
		Intent in = shadowOf(patient).getNextStartedActivityForResult().intent;
		SuiFangHomeActivity a = open(SuiFangHomeActivity.class, in);
		ListView libList = page(a, 1).findViewById(R.id.lv_suifang);
		// Two library plans are linked in turn, and each one needs the dialog's yes.
		for (String name : new String[] {"青光眼术后随访", "青光眼药物治疗随访"}) {
			int at = waitForRow(libList, R.id.tv_suifang_name, name);
			libList.performItemClick(null, at, at);
			SuifangDetailActivity d = open(SuifangDetailActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
			assertEquals("关联随访方案", text(d, R.id.tv_select_this_sf));
			tap(d.findViewById(R.id.tv_select_this_sf));
			tap(byText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "是"));
			assertEquals("关联随访成功", waitForToast());
			assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		}
		List<JsonObject> mine = plans(u);
		assertEquals(2, mine.size());
		// The first plan's openId is cleared when the second is linked, so a patient has only the
		// last plan linked.
		assertEquals("", mine.get(0).get("openId").getAsString());
		assertEquals(openId, mine.get(1).get("openId").getAsString());
		assertEquals("青光眼药物治疗随访", mine.get(1).get("name").getAsString());
	}

	@Test
	public void ownPlanIsDeleted() {
		JsonObject u = loggedIn();
		// The plan is stored with type 5 and no patient, so it shows under mine.
		plan(u, "泪道随访", 5, "");
		SuiFangHomeActivity a = open(SuiFangHomeActivity.class, null);
		ListView myList = page(a, 0).findViewById(R.id.lv_suifang);
		waitForRow(myList, R.id.tv_suifang_name, "泪道随访");
		myList.performItemClick(null, 0, 0);
		SuifangDetailActivity d = open(SuifangDetailActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
		// For an own plan the choose button is hidden and a delete action is offered instead.
		assertEquals(View.GONE, d.findViewById(R.id.tv_select_this_sf).getVisibility());
		tap(byText(d.getWindow().getDecorView(), "删除"));
		assertEquals("已删除随访", waitForToast());
		assertTrue(d.isFinishing());
		assertTrue(plans(u).isEmpty());
		// The deletion also empties the mine list of the still-open plans screen, which does not
		// finish.
		waitFor(() -> myList.getAdapter().getCount() == 0);
		assertFalse(a.isFinishing());
	}

	@Test
	public void planIsCreatedAndShowsInMine() {
		JsonObject u = loggedIn();
		SuiFangHomeActivity home = open(SuiFangHomeActivity.class, null);
		// Waiting for the library makes sure types have loaded before the create screen is opened.
		waitForRow(page(home, 1).<ListView>findViewById(R.id.lv_suifang), R.id.tv_suifang_name, "青光眼术后随访");
		tap(home.findViewById(R.id.titlebar_rightview));
		CreateSuifangActivity a = open(CreateSuifangActivity.class, shadowOf(home).getNextStartedActivity());
		type(a, R.id.et_createsf_line01, "黄斑变性随访");
		pickType(a, 2);
		// Picking position 2 shows that type's name and stores type 3, as checked below.
		assertEquals("眼底病", text(a, R.id.tv_createsf_line02));
		// Each tap adds one empty step row, which step then fills.
		tap(a.findViewById(R.id.layout_add_sf));
		step(a, 0, "14", "OCT检查");
		tap(a.findViewById(R.id.layout_add_sf));
		step(a, 1, "60", "眼底照相");
		settle();
		shot(a, "plan-create");
		assertOnScreen(a.findViewById(R.id.lv_createsf));
		tap(a.findViewById(R.id.tv_comment_create));
		assertEquals("已添加至我的随访列表", waitForToast());
		assertTrue(a.isFinishing());
		JsonObject p = plans(u).get(0);
		assertEquals("黄斑变性随访", p.get("name").getAsString());
		assertEquals(3, p.get("type").getAsInt());
		// Steps are stored in row order, so the second row's text sits at index 1.
		assertEquals("眼底照相", p.getAsJsonArray("plan").get(1).getAsJsonObject().get("sdata").getAsString());
		waitForRow(page(home, 0).<ListView>findViewById(R.id.lv_suifang), R.id.tv_suifang_name, "黄斑变性随访");
	}

	@Test
	public void planIsImportedFromTheLibraryOfAType() {
		JsonObject u = loggedIn();
		CreateSuifangActivity a = open(CreateSuifangActivity.class, null);
		tap(a.findViewById(R.id.layout_importsf_fromlibrary));
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		SelectTypeActivity types = open(SelectTypeActivity.class, in);
		ListView typeList = types.findViewById(R.id.lv_select_type);
		waitFor(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == 5);
		shot(types, "plan-types");
		assertOnScreen(typeList);
		typeList.performItemClick(null, 3, 3);
		// The type screen finishes itself once a type is picked.
		assertTrue(types.isFinishing());
		Intent which = shadowOf(types).getNextStartedActivity();
		// It starts the plan list with FLAG_ACTIVITY_FORWARD_RESULT, so a result set further along
		// goes back to the create screen.
		assertTrue((which.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		SuifangWhichOneTypeActivity list = open(SuifangWhichOneTypeActivity.class, which);
		ListView plans = list.findViewById(R.id.lv_whichon_type);
		waitForRow(plans, R.id.tv_suifang_name, "角膜塑形镜随访");
		shot(list, "plans-of-a-type");
		assertOnScreen(plans);
		// Position 3 gives the fourth type, shown as the list's title; the imported plan is stored
		// with type 4.
		assertEquals("屈光不正", text(list, R.id.titlebar_centerview));
		assertEquals(List.of("角膜塑形镜随访"), rows(plans, R.id.tv_suifang_name));
		plans.performItemClick(null, 0, 0);
		// The list starts the detail with a plain start, since the forwarded result comes from the
		// detail.
		SuifangDetailActivity d = open(SuifangDetailActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("导入随访方案", text(d, R.id.tv_select_this_sf));
		tap(d.findViewById(R.id.tv_select_this_sf));
		// the result skips the two forwarding screens and reaches the create screen
		shadowOf(a).receiveResult(in, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("角膜塑形镜随访", text(a, R.id.et_createsf_line01));
		assertEquals("屈光不正", text(a, R.id.tv_createsf_line02));
		ListView steps = a.findViewById(R.id.lv_createsf);
		// Importing fills the name, the type and every step into the form, where they can still be
		// edited.
		assertEquals("查眼轴", ((EditText) steps.getAdapter().getView(2, null, steps).findViewById(R.id.tv_createsf_info)).getText().toString());
		step(a, 2, "60", "查眼轴和屈光度");
		tap(a.findViewById(R.id.tv_comment_create));
		assertEquals("已添加至我的随访列表", waitForToast());
		JsonObject p = plans(u).get(0);
		assertEquals(4, p.get("type").getAsInt());
		// The first step keeps the library's day count, while step 2 holds the edited text.
		assertEquals("1", p.getAsJsonArray("plan").get(0).getAsJsonObject().get("sname").getAsString());
		assertEquals("查眼轴和屈光度", p.getAsJsonArray("plan").get(2).getAsJsonObject().get("sdata").getAsString());
	}

	@Test
	public void createPlanChecksNameTypeAndSteps() {
		JsonObject u = loggedIn();
		CreateSuifangActivity a = open(CreateSuifangActivity.class, null);
		View submit = a.findViewById(R.id.tv_comment_create);
		tap(submit);
		// Submit checks the fields in order, name then type, then that there is at least one step.
		assertEquals("请您先输入方案名称", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_createsf_line01, "视网膜脱离随访");
		tap(submit);
		assertEquals("请您先选择类型", ShadowToast.getTextOfLatestToast());
		// no types handed in: the type screen loads them
		pickType(a, 2);
		tap(submit);
		assertEquals("请您至少填写一条随访方案", ShadowToast.getTextOfLatestToast());
		tap(a.findViewById(R.id.layout_add_sf));
		step(a, 0, "7", "");
		tap(a.findViewById(R.id.layout_add_sf));
		// A new row can't be added while the last one still lacks its text.
		assertEquals("请完善内容后再行添加", ShadowToast.getTextOfLatestToast());
		tap(submit);
		assertEquals("请您完善随访方案", ShadowToast.getTextOfLatestToast());
		ListView steps = a.findViewById(R.id.lv_createsf);
		// The row's delete icon removes it, leaving no steps.
		tap(steps.getAdapter().getView(0, null, steps).findViewById(R.id.iv_delete_sf));
		assertEquals(0, steps.getAdapter().getCount());
		// None of the refused submits stored a plan.
		assertTrue(plans(u).isEmpty());
	}

	@Test
	public void detailRefusesPlansWithoutStepsAndUnknownPatients() {
		JsonObject u = loggedIn();
		// The openId given is no seeded patient, so linking a plan to it must fail.
		SuiFangHomeActivity a = open(SuiFangHomeActivity.class, new Intent().putExtra("openId", "o-nobody"));
		ListView libList = page(a, 1).findViewById(R.id.lv_suifang);
		int at = waitForRow(libList, R.id.tv_suifang_name, "糖网病激光后随访");
		libList.performItemClick(null, at, at);
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		SuifangDetailActivity d = open(SuifangDetailActivity.class, in);
		tap(d.findViewById(R.id.tv_select_this_sf));
		tap(byText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "是"));
		assertEquals("患者不存在", waitForToast());
		// After the failure the detail stays open.
		assertFalse(d.isFinishing());
		// a plan with no complete step is not sent at all
		((unnamed.SuifangPlanData) in.getSerializableExtra("sfDatas_position")).getPlanList().clear();
		SuifangDetailActivity empty = open(SuifangDetailActivity.class, in);
		tap(empty.findViewById(R.id.tv_select_this_sf));
		tap(byText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "是"));
		// A plan with no steps is refused with a toast before any link is made.
		assertEquals("此随访无效，不可关联", ShadowToast.getTextOfLatestToast());
		// a back from the detail leaves the plans screen open
		shadowOf(a).receiveResult(in, Activity.RESULT_CANCELED, null);
		// A cancelled result leaves the plans screen open.
		assertFalse(a.isFinishing());
	}
}
