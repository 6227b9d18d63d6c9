/*
 * Exercises the e-clinic's patient-management screens against the test server, whose data sits in
 * server.store. A test logs in with doctor() and opens a screen in one of two ways: from the
 * e-clinic home through follow(), or by building the activity with the intent a previous screen
 * recorded. It then waits with waitFor() for the asynchronous replies to fill the views.
 * Robolectric only records started activities and results, so the tests hand results back with
 * receiveResult(), and the receiving screen reloads. Changes are checked both on screen and in the
 * server rows read through row().
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BcListActivity;
import com.elroro.ophthalmology.activity.MrDetailsActivity;
import com.elroro.ophthalmology.activity.MrListActivity;
import com.elroro.ophthalmology.activity.MyMrFolderActivity;
import com.elroro.ophthalmology.activity.NewBcActivity;
import com.elroro.ophthalmology.activity.NewMrActivity;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.suifang.manage.AddPatientCodeActivity;
import com.elroro.ophthalmology.activity.suifang.manage.CaseManageActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientDetailActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientInfoModifyFromDoctorActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientManageDetailsActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientManagementActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientWhichTypeActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.HuanjiaoHomeActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.SuiFangHomeActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.visionly.doctor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PatientInfo;

/** Patients and groups, my QR code, a patient, edit him, his case record, case management. */
@RunWith(RobolectricTestRunner.class)
public class PatientManagementTest extends FollowUpTest {
	/**
	 * Building the page starts its request; the name stays empty until the reply is drawn, so a
	 * non-empty name marks the page as loaded.
	 */
	private static PatientDetailActivity detail(String openId) {
		PatientDetailActivity a = Robolectric.buildActivity(PatientDetailActivity.class, new Intent().putExtra("openId", openId)).setup().get();
		waitFor(() -> text(a, R.id.tv_patient_name).length() > 0);
		return a;
	}

	/**
	 * Depth-first search that returns the first EditText under the view, the view itself included,
	 * or null if there is none; the remark dialog's input is reached this way.
	 */
	private static EditText editIn(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editIn(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}

	/**
	 * Uses the positive button when the latest dialog has a visible one, otherwise a view labelled
	 * 确定 in the dialog's own window, so dialogs with a custom layout are confirmed too.
	 */
	private static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		tap(d.getButton(AlertDialog.BUTTON_POSITIVE) != null && d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE
				? d.getButton(AlertDialog.BUTTON_POSITIVE) : byText(d.getWindow().getDecorView(), "确定"));
	}

	@Test
	public void patientsPageAndGroupsListTheirPatients() {
		doctor();
		MainActivity home = eClinic();
		tapAnimated(eClinicView(home, R.id.layout_huanzheguanli));
		PatientManagementActivity a = follow(home, PatientManagementActivity.class);
		PullToRefreshListView ptr = a.findViewById(R.id.pull_listview);
		ListView patients = ptr.getRefreshableView();
		// The adapter counts two rows beyond the patients, the pull-to-refresh header and footer:
		// the first page holds 15 patients (17 rows), the first pull adds two (19 rows), and the
		// second adds none and shows the no-more-data toast.
		waitFor(() -> patients.getAdapter().getCount() == 15 + 2);
		shot(a, "h1-patients");
		assertOnScreen(ptr);
		pull(ptr, false);
		waitFor(() -> patients.getAdapter().getCount() == 17 + 2);
		pull(ptr, false);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		// Tapping a row passes that patient's openId in the extra openId.
		tapRow(patients, "郭华");
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(PatientDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("op17", in.getStringExtra("openId"));

		// Tapping tv_patient_right shows the group list; a group's label carries its size in
		// parentheses after two spaces, and the group page's title shows the bare name.
		tap(a.findViewById(R.id.tv_patient_right));
		ListView groups = a.findViewById(R.id.lv_patient_typeslist);
		waitFor(() -> groups.getAdapter().getCount() == 3);
		tapRow(groups, "糖网  (5)");
		PatientWhichTypeActivity group = follow(a, PatientWhichTypeActivity.class);
		ListView members = ((PullToRefreshListView) group.findViewById(R.id.pull_listview)).getRefreshableView();
		waitFor(() -> members.getAdapter().getCount() == 5 + 2);
		shot(group, "h1-group");
		assertOnScreen(members);
		assertEquals("糖网", text(group, R.id.titlebar_centerview));
		tapRow(members, "刘洋");
		assertEquals("op03", shadowOf(group).getNextStartedActivity().getStringExtra("openId"));

		assertOnScreen(a.findViewById(R.id.titlebar_rightview));
		tap(a.findViewById(R.id.titlebar_rightview));
		assertEquals(AddPatientCodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qrCodeShowsTheDoctor() {
		JsonObject u = doctor();
		// The name is set after login and the code page still shows it, so the page takes the name
		// from a request made once it opens.
		u.addProperty("cname", "李明");
		MainActivity home = eClinic();
		tapAnimated(eClinicView(home, R.id.bt_addhuanzhe));
		AddPatientCodeActivity a = follow(home, AddPatientCodeActivity.class);
		waitFor(() -> text(a, R.id.tv_name_code).equals("李明"));
		android.widget.ImageView qr = a.findViewById(R.id.iv_add_2code);
		// The QR image is set after its own reply arrives, so its drawable is awaited separately
		// from the name.
		waitFor(() -> qr.getDrawable() != null);
		shot(a, "h1-qrcode");
		assertOnScreen(a.findViewById(R.id.tv_name_code));
		assertEquals("主任医师", text(a, R.id.tv_zhicheng_code));
		assertEquals("北京同仁医院 | 眼科", text(a, R.id.tv_hospital_code));
	}

	@Test
	public void patientShowsHisRecordAndOpensEachPart() {
		JsonObject u = doctor();
		PatientDetailActivity a = detail("op01");
		shot(a, "h1-patient");
		assertOnScreen(a.findViewById(R.id.tv_patient_name));
		assertEquals("王芳", text(a, R.id.tv_patient_nickname));
		assertEquals("青光眼", text(a, R.id.tv_patient_type));
		assertEquals("女", text(a, R.id.tv_patient_sex));
		assertEquals("1952-02-11", text(a, R.id.tv_patient_birthday));
		// Age is asserted as the current calendar year minus the birth year, whether or not the
		// birthday has passed this year.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1952), text(a, R.id.tv_patient_age));
		assertEquals("B1001", text(a, R.id.tv_patient_bingannum));
		assertEquals("急性闭角型青光眼（右眼）", text(a, R.id.tv_patient_two_zdinfo));
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_patient_list)).getAdapter().getCount());
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_shouru_list)).getAdapter().getCount());

		// The chat screen gets the patient's id under the key OpenId; the other screens in this
		// file get it as openId.
		tap(a.findViewById(R.id.tv_to_chatpage));
		assertEquals("op01", shadowOf(a).getNextStartedActivity().getStringExtra("OpenId"));
		tap(a.findViewById(R.id.tv_line_one));
		Intent edu = shadowOf(a).getNextStartedActivity();
		assertEquals(HuanjiaoHomeActivity.class.getName(), edu.getComponent().getClassName());
		assertEquals("op01", edu.getStringExtra("to"));
		tap(a.findViewById(R.id.tv_line_two));
		assertEquals(SuiFangHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Linking a case opens case management with guanlianbingli set; adding a course record
		// passes the patient's case id, which is 1 for op01.
		tap(a.findViewById(R.id.tv_add_bingli));
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(CaseManageActivity.class.getName(), link.getComponent().getClassName());
		assertTrue(link.getBooleanExtra("guanlianbingli", false));
		tap(a.findViewById(R.id.tv_add_jilu));
		Intent course = shadowOf(a).getNextStartedActivity();
		assertEquals(NewBcActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(1, course.getIntExtra("case_id", -1));
		// Asking the patient to complete his data shows a toast and leaves exactly one notice chat
		// for this doctor in the store.
		tap(a.findViewById(R.id.tv_add_information));
		assertEquals("已通知患者完善信息", waitForToast());
		assertEquals(1, server.store.find("chats", n -> n.get("uid").equals(u.get("uid")) && n.get("typeName").getAsString().equals("notice")).size());

		// a new course record brings the page back from the server
		row("cases", u, "op01").addProperty("diagnosis", "青光眼（术后）");
		// The server row changes first, then RESULT_OK is delivered for the course intent, so the
		// new diagnosis can only appear if the page fetches again.
		shadowOf(a).receiveResult(course, Activity.RESULT_OK, null);
		waitFor(() -> text(a, R.id.tv_patient_two_zdinfo).equals("青光眼（术后）"));

		tap(a.findViewById(R.id.tv_patient_remark));
		AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
		tap(remark.getButton(AlertDialog.BUTTON_POSITIVE));
		// An empty remark is refused with a toast and the dialog stays usable for the second tap;
		// the saved remark shows as the nickname and in the row's nickName.
		assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
		editIn(remark.getWindow().getDecorView()).setText("王阿姨");
		tap(remark.getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor(() -> text(a, R.id.tv_patient_nickname).equals("王阿姨"));
		assertEquals("王阿姨", row("patients", u, "op01").get("nickName").getAsString());

		// Deleting the patient goes through the confirm dialog; afterwards the page finishes and
		// his row is gone from the store.
		tap(a.findViewById(R.id.titlebar_rightview));
		confirm();
		waitFor(a::isFinishing);
		assertEquals(null, row("patients", u, "op01"));
	}

	/** The chat and the booking row are tapped while the patient's page is still loading (the server has not replied). */
	@Test
	public void patientTappedBeforeHisPageArrives() {
		doctor();
		PatientDetailActivity a;
		// Holding the store's lock keeps the page empty during the taps: the chat starts nothing,
		// the booking row warns that there is no booking information, and the name is still blank.
		synchronized (server.store) { // the server answers only after the taps
			a = Robolectric.buildActivity(PatientDetailActivity.class, new Intent().putExtra("openId", "op01")).setup().get();
			tap(a.findViewById(R.id.tv_to_chatpage));
			assertEquals(null, shadowOf(a).getNextStartedActivity());
			tap(a.findViewById(R.id.tv_line_three));
			assertEquals("没有加号信息", ShadowToast.getTextOfLatestToast());
			assertEquals("", text(a, R.id.tv_patient_name));
		}
		// Once the lock is released the reply arrives, and the same chat tap now starts the chat
		// with op01.
		waitFor(() -> text(a, R.id.tv_patient_name).length() > 0);
		tap(a.findViewById(R.id.tv_to_chatpage));
		assertEquals("op01", shadowOf(a).getNextStartedActivity().getStringExtra("OpenId"));
	}

	@Test
	public void patientIsEditedAndNeedsAName() {
		JsonObject u = doctor();
		PatientDetailActivity detail = detail("op01");
		tap(detail.findViewById(R.id.layout_information));
		Intent in = shadowOf(detail).getNextStartedActivity();
		// The edit screen is built from the intent the detail page recorded, so it gets the same
		// extras.
		PatientInfoModifyFromDoctorActivity a = Robolectric.buildActivity(PatientInfoModifyFromDoctorActivity.class, in).setup().get();
		shot(a, "h1-edit-patient");
		assertOnScreen(a.findViewById(R.id.name_tv));
		assertEquals("B1001", text(a, R.id.bah_tv));
		tap(a.findViewById(R.id.csrq_tv));
		Dialog date = ShadowDialog.getLatestDialog();
		// Confirming the date picker without changing it keeps today's date, so the birthday
		// becomes today and the age 0; confirming the sex picker leaves 女.
		tap(date.findViewById(R.id.ok));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, text(a, R.id.csrq_tv));
		assertEquals("0", text(a, R.id.age_tv));
		tap(a.findViewById(R.id.sex_tv));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		assertEquals("女", text(a, R.id.sex_tv));

		// An empty name is rejected with a toast.
		type(a, R.id.name_tv, "");
		tap(a.findViewById(R.id.modify_patient_info));
		assertEquals("请填写患者姓名", waitForToast());
		type(a, R.id.name_tv, "王芬");
		type(a, R.id.sjh_tv, "13911112222");
		tap(a.findViewById(R.id.modify_patient_info));
		waitFor(a::isFinishing);
		// Saving finishes the screen with RESULT_OK and leaves the new name, birthday and mobile
		// in the server row; passing that result to the detail page makes it reload the new name.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonObject p = row("patients", u, "op01");
		assertEquals("王芬", p.get("name").getAsString());
		assertEquals(today, p.get("birthday").getAsString());
		assertEquals("13911112222", p.get("mobile").getAsString());
		shadowOf(detail).receiveResult(in, Activity.RESULT_OK, null);
		waitFor(() -> text(detail, R.id.tv_patient_name).equals("王芬"));
	}

	@Test
	public void caseRecordShowsCoursesAndIsModified() {
		JsonObject u = doctor();
		PatientDetailActivity detail = detail("op01");
		// The case record page is built from the intent the detail page recorded; its two courses
		// are child views of mtLayout, each labelled with date, kind and text.
		tap(detail.findViewById(R.id.layout_blxx));
		PatientManageDetailsActivity a = Robolectric.buildActivity(PatientManageDetailsActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		LinearLayout courses = a.findViewById(R.id.mtLayout);
		waitFor(() -> courses.getChildCount() == 2);
		shot(a, "h1-case-record");
		assertOnScreen(a.findViewById(R.id.fl_tv));
		assertEquals("青光眼", text(a, R.id.fl_tv));
		assertEquals("右眼胀痛伴头痛2天，视力下降", text(a, R.id.jbbq_tv));
		assertTrue(byText(courses, "2026-11-05     手术  激光周边虹膜切开") != null);

		tap(a.findViewById(R.id.newBc));
		Intent course = shadowOf(a).getNextStartedActivity();
		assertEquals(NewBcActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(1, course.getIntExtra("case_id", -1));

		tap(a.findViewById(R.id.fl_tv));
		// The category list has three entries; clicking position 2 picks 眼底病, which is saved with
		// type_id 3.
		BcListActivity types = follow(a, BcListActivity.class);
		ListView typeList = types.findViewById(R.id.list);
		assertEquals(3, typeList.getAdapter().getCount());
		typeList.performItemClick(null, 2, 2);
		// The list's result code and intent are copied into the case page by hand.
		shadowOf(a).receiveResult(types.getIntent(), shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("眼底病", text(a, R.id.fl_tv));

		type(a, R.id.zdxx_tv, "视网膜分支静脉阻塞");
		// Saving reports success in a toast, sets RESULT_OK and writes category, type_id and
		// diagnosis to the case row.
		tap(a.findViewById(R.id.titlebar_rightview));
		assertEquals("修改病例成功", waitForToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonObject c = row("cases", u, "op01");
		assertEquals("眼底病", c.get("case_type").getAsString());
		assertEquals(3, c.get("type_id").getAsInt());
		assertEquals("视网膜分支静脉阻塞", c.get("diagnosis").getAsString());
	}

	/** A course without attachments is drawn like the others; the case record needs a visit date. */
	@Test
	public void caseRecordRules() {
		JsonObject u = doctor();
		// Removing course_att from the first course checks that a course without attachments still
		// gets its row, so the count stays at two.
		row("cases", u, "op01").getAsJsonArray("case_courses").get(0).getAsJsonObject().remove("course_att");
		PatientManageDetailsActivity a = Robolectric.buildActivity(PatientManageDetailsActivity.class,
				new Intent().putExtra("openId", "op01")).setup().get();
		LinearLayout courses = a.findViewById(R.id.mtLayout);
		waitFor(() -> courses.getChildCount() == 2);
		((android.widget.TextView) a.findViewById(R.id.jzsj_tv)).setText("");
		tap(a.findViewById(R.id.titlebar_rightview));
		assertEquals("请你先选择就诊时间", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void caseManagementListsCategoriesAndSearches() {
		JsonObject u = doctor();
		MainActivity home = eClinic();
		tapAnimated(eClinicView(home, R.id.layout_bingliguanli));
		CaseManageActivity a = follow(home, CaseManageActivity.class);
		ListView list = a.findViewById(R.id.list);
		// Three categories are listed, each label followed by its case count in brackets; opening
		// one passes its id in id_new and the three category names in bl_type.
		waitFor(() -> list.getAdapter().getCount() == 3);
		shot(a, "h1-case-management");
		assertOnScreen(list);
		tapRow(list, "青光眼 [2]");
		Intent category = shadowOf(a).getNextStartedActivity();
		assertEquals(MrListActivity.class.getName(), category.getComponent().getClassName());
		assertEquals(1, category.getIntExtra("id_new", 0));
		assertEquals(3, category.getStringArrayListExtra("bl_type").size());

		assertOnScreen(a.findViewById(R.id.titlesearch_right));
		// A search with an empty box only toasts; once text is typed, the right button reads 确定
		// and runs the search, which lists two rows.
		tap(a.findViewById(R.id.titlesearch_right));
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		type(a, R.id.titlesearch_center, "白内障");
		assertEquals("确定", ((TextView) a.findViewById(R.id.titlesearch_right)).getText().toString());
		tap(a.findViewById(R.id.titlesearch_right));
		waitFor(() -> list.getAdapter().getCount() == 2);
		// A found case opens its details with its case_id, which is 4 for this row.
		tapRow(list, "张伟");
		Intent found = shadowOf(a).getNextStartedActivity();
		assertEquals(MrDetailsActivity.class.getName(), found.getComponent().getClassName());
		assertEquals(4, found.getIntExtra("case_id", 0));
		shot(a, "h1-case-management-search");
		assertOnScreen(a.findViewById(R.id.bt_to_blj));
		tap(a.findViewById(R.id.bt_to_blj));
		assertEquals(MyMrFolderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opened from the home screen, the add-case button stays hidden; the linking mode used
		// below shows it.
		assertEquals(View.GONE, a.findViewById(R.id.tv_add_newcase).getVisibility());

		PatientDetailActivity detail = detail("op03");
		tap(detail.findViewById(R.id.tv_add_bingli));
		CaseManageActivity linked = follow(detail, CaseManageActivity.class);
		ListView linkedList = linked.findViewById(R.id.list);
		waitFor(() -> linkedList.getAdapter().getCount() == 3);
		// In linking mode the new case is prefilled from the patient with his openId, his
		// PatientInfo and the category names.
		tap(linked.findViewById(R.id.tv_add_newcase));
		Intent add = shadowOf(linked).getNextStartedActivity();
		assertEquals(NewMrActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("op03", add.getStringExtra("openId"));
		assertEquals("刘洋", ((PatientInfo) add.getSerializableExtra("patientInfo")).getName());
		assertEquals(3, add.getStringArrayListExtra("bl_type").size());
		NewMrActivity m = Robolectric.buildActivity(NewMrActivity.class, add).setup().get();
		tap(m.findViewById(R.id.blfl_et));
		BcListActivity types = follow(m, BcListActivity.class);
		((ListView) types.findViewById(R.id.list)).performItemClick(null, 0, 0);
		shadowOf(m).receiveResult(types.getIntent(), shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		type(m, R.id.hzxm_et, "刘洋");
		type(m, R.id.zdxx_et, "视神经炎");
		tap(m.findViewById(R.id.titlebar_rightview));
		waitFor(m::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		// Results are relayed by hand: the new case's result goes to case management, then case
		// management's result code goes to the detail page, which reloads and shows the new
		// diagnosis.
		shadowOf(linked).receiveResult(add, Activity.RESULT_OK, null);
		shadowOf(detail).receiveResult(linked.getIntent(), shadowOf(linked).getResultCode(), null);
		waitFor(() -> text(detail, R.id.tv_patient_two_zdinfo).equals("视神经炎"));
		assertEquals("青光眼", text(detail, R.id.tv_patient_two_bltype));
		shot(detail, "h1-patient-new-case");
		// His category lists only his cases (青光眼 holds two other patients' cases as well).
		tap(detail.findViewById(R.id.tv_add_bingli));
		CaseManageActivity again = follow(detail, CaseManageActivity.class);
		// The category now counts three cases, the new one included, but the list opened from this
		// patient shows only his one case.
		tapRow(again.findViewById(R.id.list), "青光眼 [3]");
		MrListActivity his = follow(again, MrListActivity.class);
		ListView cases = his.findViewById(R.id.list);
		waitFor(() -> cases.getVisibility() == View.VISIBLE);
		assertEquals(1, cases.getAdapter().getCount());
		assertTrue(byText(cases.getAdapter().getView(0, null, cases), "刘洋") != null);
		assertOnScreen(cases);
		shot(his, "h1-patient-cases");
	}
}
