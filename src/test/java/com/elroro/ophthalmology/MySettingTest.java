/*
 * Covers the doctor's settings hub and the screens it opens. The hub, reached from the e-clinic
 * title bar, shows a seven-day grid, an income list and links to profile, fee and clinic hours. A
 * doctor whose flag marks pending review is held back. The fee, clinic-hour, booking and profile
 * screens each load from the test server, and each save is checked against the same user object or
 * the server's store.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.ModifyAvatarMenuActivity;
import com.elroro.ophthalmology.activity.SelectHospitalActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.suifang.setting.ChargesActivity;
import com.elroro.ophthalmology.activity.suifang.setting.FlowLayout;
import com.elroro.ophthalmology.activity.suifang.setting.MyDateDetailListActivity;
import com.elroro.ophthalmology.activity.suifang.setting.MySettingChangeMenzhenActivity;
import com.elroro.ophthalmology.activity.suifang.setting.MySettingHome;
import com.elroro.ophthalmology.activity.suifang.setting.MySettingMenzhenActivity;
import com.elroro.ophthalmology.activity.suifang.setting.PersonalinformationActivity;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiConfig;

/** The settings hub, one day's bookings, the consultation fee, clinic hours, profile and certification. */
@RunWith(RobolectricTestRunner.class)
public class MySettingTest extends FollowUpTest {
	/**
	 * Formats the date fromToday days away in the device's default calendar as yyyy-MM-dd, so
	 * day(1) is tomorrow's date in the form the screens use.
	 */
	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * Opens the hub from the e-clinic title bar and waits until the grid holds all seven days, so
	 * callers can read cells at once.
	 */
	private static MySettingHome settings(MainActivity home) {
		tap(eClinicView(home, R.id.titleactionbar).findViewById(R.id.titlebar_rightview));
		MySettingHome a = follow(home, MySettingHome.class);
		GridView days = a.findViewById(R.id.gv_my_datalist);
		waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 7);
		return a;
	}

	@Test
	public void settingsShowTheWeekAndIncomeAndOpenEachPart() {
		JsonObject u = doctor();
		MySettingHome a = settings(eClinic());
		shot(a, "h1-settings");
		GridView days = a.findViewById(R.id.gv_my_datalist);
		assertOnScreen(days);
		assertEquals(u.get("cname").getAsString() + "医生", text(a, R.id.tv_docter_name));
		assertEquals(3, ((ListView) a.findViewById(R.id.lv_shouru_details)).getAdapter().getCount());
		// Each day cell shows its date, a line break and the day's booking count; tomorrow's cell
		// is expected to end with two people.
		TextView tomorrow = (TextView) days.getAdapter().getView(1, null, days);
		assertTrue(tomorrow.getText().toString().endsWith(day(1) + "\n2人"));

		// Today, position 0, has no bookings and shows an empty-schedule dialog, while tomorrow
		// opens the day list with its date as plusDate.
		days.performItemClick(null, 0, 0);
		assertTrue(byText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "暂无日程") != null);
		days.performItemClick(null, 1, 1);
		Intent date = shadowOf(a).getNextStartedActivity();
		assertEquals(MyDateDetailListActivity.class.getName(), date.getComponent().getClassName());
		assertEquals(day(1), date.getStringExtra("plusDate"));
		tap(a.findViewById(R.id.tv_line_one));
		assertEquals(PersonalinformationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(a.findViewById(R.id.tv_line_two));
		assertEquals(ChargesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(a.findViewById(R.id.tv_line_three));
		assertEquals(MySettingMenzhenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Before verification only the profile opens. */
	@Test
	public void settingsWaitForVerification() {
		JsonObject u = doctor();
		// Flag 2 is the value the profile update at the end of profileIsCompletedAndSentForReview
		// leaves, and here it stands for a doctor under review.
		u.addProperty("flag", 2);
		MySettingHome a = settings(eClinic());
		tap(a.findViewById(R.id.tv_line_two));
		assertEquals("请先通过审核再进行操作", ShadowToast.getTextOfLatestToast());
		((GridView) a.findViewById(R.id.gv_my_datalist)).performItemClick(null, 1, 1);
		assertEquals("请先通过审核再进行操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dayListsItsBookingsByPeriod() {
		doctor();
		MyDateDetailListActivity a = Robolectric.buildActivity(MyDateDetailListActivity.class,
				new Intent().putExtra("plusDate", day(1))).setup().get();
		// The morning count is waited for because the day's bookings load from the server; the
		// afternoon and evening counts are then read directly.
		waitFor(() -> text(a, R.id.tv_am).equals("上午加号 1 条"));
		shot(a, "h1-day");
		assertOnScreen(a.findViewById(R.id.tv_am));
		assertEquals("下午加号 1 条", text(a, R.id.tv_pm));
		assertEquals("晚上加号 0 条", text(a, R.id.tv_nm));
		assertTrue(text(a, R.id.titlebar_centerview).startsWith(day(1)));
	}

	@Test
	public void feeIsChosenAndKept() {
		JsonObject u = doctor();
		ChargesActivity a = Robolectric.buildActivity(ChargesActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_charges);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		shot(a, "h1-fee");
		assertOnScreen(list);
		tap(a.findViewById(R.id.tv_setting_ok));
		// Saving with no row chosen reaches the server and fails, so the failure toast is awaited.
		assertEquals("设置收费额度失败", waitForToast());

		// The third row's radio button is taken from a freshly built row view, and tapping it
		// selects fee option 3.
		RadioButton third = list.getAdapter().getView(2, null, list).findViewById(R.id.radiobutton_isselect);
		tap(third);
		tap(a.findViewById(R.id.tv_setting_ok));
		assertEquals("设置收费额度成功", waitForToast());
		assertTrue(a.isFinishing());
		// The chosen fee is stored on the user as feeId, which is read here as a string.
		assertEquals("3", u.get("feeId").getAsString());

		ChargesActivity again = Robolectric.buildActivity(ChargesActivity.class).setup().get();
		ListView list2 = again.findViewById(R.id.lv_charges);
		waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 4);
		// A new screen preselects the saved fee, so the choice survives leaving the screen.
		assertTrue(((RadioButton) list2.getAdapter().getView(2, null, list2).findViewById(R.id.radiobutton_isselect)).isChecked());
	}

	/** With five fees, the fifth row's fee is the one the server keeps. */
	@Test
	public void aFeePastTheFourthRowIsKept() {
		JsonObject u = doctor();
		JsonObject fifth = new JsonObject();
		fifth.addProperty("desc", "100元/次");
		fifth.addProperty("money", "100");
		fifth.addProperty("type", 1);
		fifth.addProperty("div", 0);
		fifth.addProperty("typeName", "图文咨询");
		// The insert is synchronized on the store, which the server reads from its own thread.
		synchronized (server.store) {
			server.store.insert("fee_options", fifth);
		}
		ChargesActivity a = Robolectric.buildActivity(ChargesActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_charges);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		tap(list.getAdapter().getView(4, null, list).findViewById(R.id.radiobutton_isselect));
		tap(a.findViewById(R.id.tv_setting_ok));
		assertEquals("设置收费额度成功", waitForToast());
		// The fifth option's id comes from the insert; the check shows that a row past the fourth
		// maps to its own option rather than to a fixed list of four.
		assertEquals(fifth.get("id").getAsString(), u.get("feeId").getAsString());
	}

	@Test
	public void clinicHoursShowAndAChangeIsRequested() {
		JsonObject u = doctor();
		MySettingMenzhenActivity a = Robolectric.buildActivity(MySettingMenzhenActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.gridview_menzhen);
		waitFor(() -> grid.getAdapter() != null);
		shot(a, "h1-clinic-hours");
		assertOnScreen(grid);
		// Cells are read by adapter position: two slots carry clinic names and one is empty.
		assertEquals("专家门诊", ((TextView) grid.getAdapter().getView(5, null, grid).findViewById(R.id.tv_menzhen)).getText().toString());
		assertEquals("青光眼专病", ((TextView) grid.getAdapter().getView(14, null, grid).findViewById(R.id.tv_menzhen)).getText().toString());
		assertEquals("", ((TextView) grid.getAdapter().getView(6, null, grid).findViewById(R.id.tv_menzhen)).getText().toString());

		tap(a.findViewById(R.id.tv_menzhen_change));
		MySettingChangeMenzhenActivity change = follow(a, MySettingChangeMenzhenActivity.class);
		tap(change.findViewById(R.id.tv_menzhen_change));
		// An empty change request is refused locally before any dialog appears.
		assertEquals("您未输入内容", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_menzhen_content, "周二下午加开专病门诊");
		tap(change.findViewById(R.id.tv_menzhen_change));
		// The confirmation dialog appears only after the request returns, so the test waits for it
		// to show before tapping confirm.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		tap(byText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "确定"));
		assertTrue(change.isFinishing());
		assertEquals("周二下午加开专病门诊", server.store.first("clinic_requests", o -> o.get("uid").equals(u.get("uid"))).get("content").getAsString());
	}

	@Test
	public void profileIsCompletedAndSentForReview() throws Exception {
		JsonObject u = doctor();
		PersonalinformationActivity a = Robolectric.buildActivity(PersonalinformationActivity.class).setup().get();
		FlowLayout tags = a.findViewById(R.id.gv_tag_list);
		// The seven specialty tags are laid out in a FlowLayout once the profile has loaded.
		waitFor(() -> tags.getChildCount() == 7);
		shot(a, "h1-profile");
		assertOnScreen(a.findViewById(R.id.tv_setting_personnal_01));
		assertEquals("北京同仁医院", text(a, R.id.tv_setting_personnal_01));
		assertEquals(u.get("cname").getAsString() + " 医生", text(a, R.id.tv_docter_name));
		assertEquals("已认证", text(a, R.id.tv_auth));
		assertOnScreen(a.findViewById(R.id.tv_changeinformation));

		tap(a.findViewById(R.id.tv_changeinformation));
		// Saving without a specialty is refused with a toast.
		assertEquals("请至少选择一个您的专长", ShadowToast.getTextOfLatestToast());
		tap(tags.getChildAt(0));
		tap(tags.getChildAt(3));
		tap(a.findViewById(R.id.tv_changeinformation));
		// With tags chosen but the agreement unchecked, a dialog asks the doctor to read the
		// agreement first.
		assertTrue(byText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "请您先阅读使用协议！") != null);

		tap(a.findViewById(R.id.layout_setting_personnal_03));
		SelectHospitalActivity duty = follow(a, SelectHospitalActivity.class);
		tapRow(duty.findViewById(R.id.listview), "主治医师");
		// The picker's result is handed back by hand, since the two activities were built
		// separately and Robolectric does not route results between them.
		shadowOf(a).receiveResult(duty.getIntent(), shadowOf(duty).getResultCode(), shadowOf(duty).getResultIntent());
		assertEquals("主治医师", text(a, R.id.tv_setting_personnal_03));

		tap(a.findViewById(R.id.tv_use_protocol));
		Intent terms = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
		assertTrue(terms.getStringExtra("url").startsWith(ApiConfig.BASE_URL));

		tap(a.findViewById(R.id.iv_docter_picture));
		Intent menu = shadowOf(a).getNextStartedActivity();
		assertEquals(ModifyAvatarMenuActivity.class.getName(), menu.getComponent().getClassName());
		// A 120 by 120 solid PNG is written to the cache, and its path is returned as if the
		// avatar menu had produced it.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff339966);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("path", photo.getAbsolutePath()));
		assertEquals("头像更新", waitForToast());
		String avatar = u.get("avatar").getAsString();
		// The avatar uploads at once, and the stored file on the server has the same length as the
		// local PNG.
		assertEquals(photo.length(), server.upload(avatar).length);

		((CheckBox) a.findViewById(R.id.cb_use_protocol)).setChecked(true);
		tap(a.findViewById(R.id.tv_changeinformation));
		// Uses the dialog's positive button when it is labelled as yes, and otherwise finds the
		// yes text anywhere in the dialog.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE) != null
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("是")
				? ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
				: byText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "是"));
		assertEquals("更新个人信息成功", waitForToast());
		assertTrue(a.isFinishing());
		assertEquals("主治医师", u.get("duty").getAsString());
		// Tags at child positions 0 and 3 are saved as ids 1 and 4.
		assertEquals("[1,4]", u.get("tags").toString());
		// The profile save leaves the avatar uploaded earlier in place.
		assertEquals(avatar, u.get("avatar").getAsString());
		// After the update the flag is 2, so the profile is back under review.
		assertEquals(2, u.get("flag").getAsInt());
	}
}
