/*
 * Drives the follow-up screens against the test server: the hub's counters and chat list, the
 * gating of its entries by the doctor's verification flag, the paged list of all chats, the
 * booking screen from two entry points and the approval of all bookings at once. Most tests start
 * from doctor(), which copies the seeded doctor's follow-up rows to a fresh verified account, so
 * each test sees the same fixture and can change it without touching another test's rows. After
 * each action the server's state is checked by reading the stored booking rows directly through
 * row and flag.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.suifang.ChatPageActivity;
import com.elroro.ophthalmology.activity.suifang.JiaHaoActivity;
import com.elroro.ophthalmology.activity.suifang.JustLookJiahaoActivity;
import com.elroro.ophthalmology.activity.suifang.MyWeishiActivity;
import com.elroro.ophthalmology.activity.suifang.ViewAllActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientDetailActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientManagementActivity;
import com.elroro.ophthalmology.activity.suifang.setting.MySettingHome;
import com.elroro.ophthalmology.activity.suifang.setting.PersonalinformationActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.ToolBoxHome;
import com.elroro.ophthalmology.model.MyweishiHomeModle_chatList;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.visionly.doctor.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The patient hub, all chats, one extra booking (加号), the bookings and approve all. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpHubTest extends FollowUpTest {
	/**
	 * Reads the flag of this doctor's first booking row for the given openId. The tests expect 1
	 * once the booking is agreed and -1 once it is declined.
	 */
	private static int flag(JsonObject u, String openId) {
		return row("bookings", u, openId).get("flag").getAsInt();
	}

	@Test
	public void hubShowsCountsAndChatsAndOpensEachEntry() {
		JsonObject u = doctor();
		MyWeishiActivity a = Robolectric.buildActivity(MyWeishiActivity.class).setup().get();
		ListView chats = a.findViewById(R.id.lv_myweishi_home);
		// The list only becomes visible after the server answers, and 5 is the number of chat rows
		// the copied fixture gives this doctor.
		waitFor(() -> chats.getVisibility() == View.VISIBLE && chats.getAdapter() != null && chats.getAdapter().getCount() == 5);
		shot(a, "h1-hub");
		assertOnScreen(chats);
		assertEquals(View.GONE, a.findViewById(R.id.titlebar_leftview).getVisibility()); // nothing wires it
		// Both counters read 3, which comes from the fixture rows copied by doctor().
		assertEquals("3", text(a, R.id.tv_docter_contents));
		assertEquals("3", text(a, R.id.tv_havenotread_num));
		assertEquals(u.get("cname").getAsString() + " 医生，您好！", text(a, R.id.tv_docter_name));

		// Rows of the same list start different screens. This row starts the chat page with the
		// patient's openId under OpenId, while the next row starts the booking screen with its
		// whole list item.
		tapRow(chats, "郭华");
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatPageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("op17", chat.getStringExtra("OpenId"));
		tapRow(chats, "张伟");
		Intent plus = shadowOf(a).getNextStartedActivity();
		assertEquals(JiaHaoActivity.class.getName(), plus.getComponent().getClassName());
		assertEquals("op02", ((MyweishiHomeModle_chatList) plus.getSerializableExtra("mList_position")).getOpenId());
		tap(a.findViewById(R.id.tv_line_one));
		assertEquals(PatientManagementActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(a.findViewById(R.id.tv_viewall));
		assertEquals(ViewAllActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(a.findViewById(R.id.tv_line_three));
		assertEquals(ToolBoxHome.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(a.findViewById(R.id.titlebar_rightview));
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(MySettingHome.class.getName(), settings.getComponent().getClassName());
		// The settings intent carries auth 1 for this account, which doctor() marked with flag 1.
		assertEquals(1, settings.getIntExtra("auth", 0));
	}

	/** The entries wait for the doctor's verification: none yet offers the profile, in review only tells. */
	@Test
	public void entriesAreGatedByVerification() {
		// Unlike doctor(), loggedIn() leaves the account without flag 1, so the entry first offers
		// the profile screen in a dialog.
		JsonObject u = loggedIn();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		slideInTab(home, R.id.home_3);
		waitFor(() -> home.findViewById(R.id.lv_home_03) != null && ((ListView) home.findViewById(R.id.lv_home_03)).getAdapter() != null);
		// The button shrinks before it acts, so tapAnimated idles for a second before the dialog
		// is read.
		tapAnimated(eClinicView(home, R.id.layout_huanzheguanli));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		tap(byText(offer.getWindow().getDecorView(), "确定"));
		assertEquals(PersonalinformationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Setting flag 2 on the server's user object makes the next hub load treat the doctor as
		// in review, and the entry then only shows an informing dialog.
		u.addProperty("flag", 2);
		MyWeishiActivity a = Robolectric.buildActivity(MyWeishiActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.lv_myweishi_home).getVisibility() == View.VISIBLE);
		tap(a.findViewById(R.id.tv_viewall));
		assertTrue(byText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "您的信息正在审核中，请耐心等待") != null);
	}

	@Test
	public void allChatsPageByFifteenAndOpenBookings() {
		doctor();
		MainActivity home = eClinic();
		tapAnimated(eClinicView(home, R.id.tv_jiangtang_more));
		ViewAllActivity a = follow(home, ViewAllActivity.class);
		PullToRefreshListView ptr = a.findViewById(R.id.lv_viewall);
		ListView list = ptr.getRefreshableView();
		// The first page holds 15 rows, and the 2 extra entries in the count are views that the
		// pull-to-refresh list adds around its rows.
		waitFor(() -> list.getAdapter().getCount() == 15 + 2);
		shot(a, "h1-all-chats");
		assertOnScreen(ptr);
		// Scrolling to row 10 and idling lets the list lay out, so the recorded first visible
		// position is a real offset to compare against after the next page arrives.
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		int place = list.getFirstVisiblePosition();
		// A pull up loads the next page, adding 5 rows for 20 in all, and appends them without
		// moving the visible position.
		pull(ptr, false);
		waitFor(() -> list.getAdapter().getCount() == 20 + 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals("the next page keeps the list's place", place, list.getFirstVisiblePosition());
		// A pull down reloads from the first page, so the count falls back to 15 rows plus the 2
		// added views.
		pull(ptr, true);
		waitFor(() -> list.getAdapter().getCount() == 15 + 2);

		tapRow(list, "黄强");
		Intent plus = shadowOf(a).getNextStartedActivity();
		assertEquals(JiaHaoActivity.class.getName(), plus.getComponent().getClassName());
		tap(a.findViewById(R.id.titlebar_rightview));
		Intent bookings = shadowOf(a).getNextStartedActivity();
		assertEquals(JustLookJiahaoActivity.class.getName(), bookings.getComponent().getClassName());
		// The bookings screen receives the open bookings as a serializable list, and its 3 entries
		// match the bookings copied for this doctor.
		assertEquals(3, ((java.util.List<?>) bookings.getSerializableExtra("mList_justlookJiahao")).size());
	}

	@Test
	public void bookingIsAgreedOnceFromTheHome() {
		JsonObject u = doctor();
		MainActivity home = eClinic();
		// The home row starts the booking screen. follow checks the started class and builds the
		// screen from that intent, so the screen holds the tapped row's list item.
		tapRow(eClinicView(home, R.id.lv_home_03), "张伟");
		JiaHaoActivity a = follow(home, JiaHaoActivity.class);
		shot(a, "h1-booking");
		assertOnScreen(a.findViewById(R.id.tv_jiahao_yes));
		assertEquals(u.get("cname").getAsString() + "医生，您好", text(a, R.id.tv_docter_name));
		assertTrue(text(a, R.id.tv_jiahao_time).startsWith("加号时间："));
		// Agreeing shows a toast, finishes the screen and sets the booking's server flag to 1.
		tap(a.findViewById(R.id.tv_jiahao_yes));
		assertEquals("已同意该加号", waitForToast());
		assertTrue(a.isFinishing());
		assertEquals(1, flag(u, "op02"));

		// A second screen built from the same intent finds the booking already handled. Declining
		// now only shows the handled toast and the screen stays open, so a booking is decided
		// once.
		JiaHaoActivity again = Robolectric.buildActivity(JiaHaoActivity.class, a.getIntent()).setup().get();
		tap(again.findViewById(R.id.tv_jiahao_no));
		assertEquals("该加号已处理", waitForToast());
		assertFalse(again.isFinishing());
	}

	/** From the patient's page the booking screen has no list item: the patient's open request is decided. */
	@Test
	public void bookingFromThePatientPageIsDeclined() {
		JsonObject u = doctor();
		// The patient page is opened directly with openId op07, so the booking intent it starts
		// has no list item.
		PatientDetailActivity detail = Robolectric.buildActivity(PatientDetailActivity.class,
				new Intent().putExtra("openId", "op07")).setup().get();
		waitFor(() -> text(detail, R.id.tv_patient_nickname).equals("黄强"));
		tap(detail.findViewById(R.id.tv_line_three));
		Intent in = shadowOf(detail).getNextStartedActivity();
		JiaHaoActivity a = Robolectric.buildActivity(JiaHaoActivity.class, in).setup().get();
		// Even without a list item the decline button is shown. Declining returns RESULT_OK to the
		// caller and sets the server flag to -1.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_jiahao_no).getVisibility());
		tap(a.findViewById(R.id.tv_jiahao_no));
		assertEquals("已取消该加号", waitForToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(-1, flag(u, "op07"));
	}

	@Test
	public void bookingListApprovesAllOpenOnes() {
		JsonObject u = doctor();
		JustLookJiahaoActivity a = Robolectric.buildActivity(JustLookJiahaoActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_viewall)).getRefreshableView();
		// The count is the 3 copied bookings plus the 2 views the pull-to-refresh list adds.
		waitFor(() -> list.getAdapter().getCount() == 3 + 2);
		shot(a, "h1-bookings");
		assertOnScreen(a.findViewById(R.id.lv_viewall));
		// The title bar's right button approves every open booking at once, so both patients'
		// flags turn to 1.
		tap(a.findViewById(R.id.titlebar_rightview));
		assertEquals("已同意全部加号", waitForToast());
		assertEquals(1, flag(u, "op02"));
		assertEquals(1, flag(u, "op07"));

		// remove is called again until it reports false, which clears every booking of this doctor
		// before the empty case is tried.
		while (server.store.remove("bookings", b -> b.get("uid").equals(u.get("uid")))) {
		}
		JustLookJiahaoActivity none = Robolectric.buildActivity(JustLookJiahaoActivity.class).setup().get();
		tap(none.findViewById(R.id.titlebar_rightview));
		// With no bookings left, the same button only reports that there are none.
		assertEquals("您没有加号信息", ShadowToast.getTextOfLatestToast());
	}
}
