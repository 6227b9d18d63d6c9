/*
 * Tests the eye-meeting screens: the expandable month list, the month picker, adding and removing
 * a meeting in the user's schedule, and the paged topic list with its web page. Group views are
 * built straight from the adapter, so each read reflects the list's current data. The schedule is
 * checked in the server's schedules table. One test holds the store's lock and watches the HTTP
 * client's thread pool. That lets it tap a meeting in the gap between a month's response arriving
 * and that month being shown.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.EyeMeetingActivity;
import com.elroro.ophthalmology.activity.EyeMeetingZTActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.WebViewActivity_meeting;
import com.elroro.ophthalmology.view.WheelView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kll.asynchttp.HttpUtil;
import com.visionly.doctor.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiConfig;

/** Eye meetings by month, a meeting added to and removed from my schedule, topic meetings. */
@RunWith(RobolectricTestRunner.class)
public class EyeMeetingTest extends NewsScreenTest {
	private static EyeMeetingActivity meetings() {
		EyeMeetingActivity a = start(fromGrid("眼科会议"), EyeMeetingActivity.class);
		// A group count above zero means the first month's meetings have loaded.
		waitFor(() -> groups(a).getGroupCount() > 0);
		assertOnScreen(a.findViewById(R.id.listView));
		return a;
	}

	private static ExpandableListAdapter groups(EyeMeetingActivity a) {
		return ((ExpandableListView) a.findViewById(R.id.listView)).getExpandableListAdapter();
	}

	private static View group(EyeMeetingActivity a, int i) {
		// Builds the group view afresh from the adapter, so its button text follows the latest
		// data.
		return groups(a).getGroupView(i, false, null, a.findViewById(R.id.listView));
	}

	private static String button(EyeMeetingActivity a, int i) {
		return text(group(a, i), R.id.tx_bu);
	}

	/** Opens the month picker and turns its wheel on to the second month; returns the picker. */
	private static Dialog secondMonth(EyeMeetingActivity a) {
		tap(a.findViewById(R.id.select_yf));
		Dialog months = ShadowDialog.getLatestDialog();
		WheelView wheel = months.findViewById(R.id.wheelViewNewLeft);
		// Idling lets the wheel lay out before its row height is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The wheel's first child holds its rows, and one row's height is the distance to the next
		// month.
		int rowHeight = ((LinearLayout) wheel.getChildAt(0)).getChildAt(0).getHeight();
		wheel.scrollTo(0, rowHeight);
		long t = SystemClock.uptimeMillis();
		// Scrolling exactly one row and releasing makes the wheel settle on the second month; the
		// 500 ms idle lets the settling finish.
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return months;
	}

	@Test
	public void meetingsWithTheirSessionsThenOneMonth() {
		loggedIn();
		EyeMeetingActivity a = meetings();
		// The first month holds eight meetings.
		assertEquals(8, groups(a).getGroupCount());
		View first = group(a, 0);
		assertEquals("全国眼科学术大会", text(first, R.id.text_name));
		assertEquals("时间：2026-11-12——2026-11-15", text(first, R.id.text_time));
		ExpandableListView list = a.findViewById(R.id.listView);
		// Expanding group 0 shows one child whose session layout holds two views, the second
		// naming a session.
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, groups(a).getChildrenCount(0));
		LinearLayout sessions = groups(a).getChildView(0, 0, true, null, list).findViewById(R.id.hyxq_layout);
		assertEquals(2, sessions.getChildCount());
		assertEquals("青光眼分会场", text(sessions.getChildAt(1), R.id.name));
		assertOnScreen(list);
		shot(a, "meetings");

		Dialog months = secondMonth(a);
		assertEquals(View.GONE, months.findViewById(R.id.datePicker).getVisibility()); // no dialog of this layout reads it
		tap(months.findViewById(R.id.ok));
		// Confirming the wheel choice sets the month label and reloads the list for that month,
		// which holds three meetings.
		assertEquals("2026-12", ((TextView) a.findViewById(R.id.yf_tv)).getText().toString());
		waitFor(() -> groups(a).getGroupCount() == 3);
		assertEquals("白内障与屈光手术高峰会", text(group(a, 0), R.id.text_name));
	}

	@Test
	public void aMeetingIsAddedToMyScheduleAndRemoved() {
		JsonObject u = doctor();
		String uid = u.get("uid").getAsString();
		EyeMeetingActivity a = meetings();
		// Group 1 starts unscheduled.
		assertEquals("添加", button(a, 1));
		tap(group(a, 1).findViewById(R.id.tx_bu));
		// The server stores the meeting's id, name and start date for this user.
		waitFor(() -> server.store.first("schedules", o -> o.get("uid").getAsString().equals(uid)) != null);
		JsonObject s = server.store.first("schedules", o -> o.get("uid").getAsString().equals(uid));
		assertEquals("2", s.get("meeting_id").getAsString());
		assertEquals("眼底病论坛", s.get("name").getAsString());
		assertEquals("2026-11-20", s.get("begin_time").getAsString());
		waitFor(() -> "已添加".equals(button(a, 1)));

		// A second tap on the same button removes the schedule row, and the label returns.
		tap(group(a, 1).findViewById(R.id.tx_bu));
		waitFor(() -> server.store.first("schedules", o -> o.get("uid").getAsString().equals(uid)) == null);
		waitFor(() -> "添加".equals(button(a, 1)));
		// A freshly opened screen also shows the meeting unscheduled.
		EyeMeetingActivity again = meetings();
		assertEquals("添加", button(again, 1));
	}

	/** A month is chosen and, before its list is shown, a meeting still shown is added: that meeting is the one marked. */
	@Test
	public void aMeetingAddedWhileAnotherMonthLoadsMarksOnlyItself() throws Exception {
		String uid = doctor().get("uid").getAsString();
		EyeMeetingActivity a = meetings();
		// The HTTP client's thread pool lets the test tell when the month's response has been
		// received.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) client(HttpUtil.class).getThreadPool();
		waitFor(() -> requests.getActiveCount() == 0);
		// Waits for loading to finish, then records how many requests have been answered.
		long answered = requests.getCompletedTaskCount();
		Dialog months = secondMonth(a);
		synchronized (server.store) { // the server answers the month only after the tap
			tap(months.findViewById(R.id.ok));
		}
		// Sleeps in 20 ms steps until the completed count rises; the main looper is not idled
		// meanwhile.
		while (requests.getCompletedTaskCount() == answered) {
			Thread.sleep(20); // the month's list has come back but is not shown yet
		}
		// Group 1 still shows the first month's meeting.
		assertEquals("眼底病论坛", text(group(a, 1), R.id.text_name));
		tap(group(a, 1).findViewById(R.id.tx_bu));
		// Waits until the latest dialog is no longer showing, so the add request has been
		// answered.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The schedule row names meeting 2, the one tapped, not whatever now sits at group 1.
		assertEquals("2", server.store.first("schedules", o -> o.get("uid").getAsString().equals(uid)).get("meeting_id").getAsString());
		assertEquals("小儿眼科与斜视年会", text(group(a, 1), R.id.text_name));
		// Once the new month is shown, group 1 holds a different meeting and it stays unmarked.
		assertEquals("添加", button(a, 1));
	}

	@Test
	public void schedulingNeedsAnAccountAndAConfirmedName() {
		// Entering through to_mian leaves no account, so scheduling asks the guest to register.
		tap(Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.to_mian));
		EyeMeetingActivity guest = meetings();
		tap(group(guest, 0).findViewById(R.id.tx_bu));
		assertEquals("请您注册应用", waitForToast());

		JsonObject u = loggedIn();
		EyeMeetingActivity a = meetings();
		tap(group(a, 0).findViewById(R.id.tx_bu));
		assertEquals("请您实名认证后应用", waitForToast());
		// Neither refused tap stores a schedule row.
		assertNull(server.store.first("schedules", o -> o.get("uid").getAsString().equals(u.get("uid").getAsString())));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void topicMeetingsPageAndOpenTheirPage() throws Exception {
		EyeMeetingZTActivity a = Robolectric.buildActivity(EyeMeetingZTActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EyeMeetingZTActivity.class)).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.xlist);
		ListView list = ptr.getRefreshableView();
		// The first page holds six meetings.
		waitFor(() -> items(list).getCount() == 6);
		assertEquals("全国眼科学术大会", text(row(list, 0), R.id.tv_item_meetings_title));
		assertEquals("2026-11-12 - 2026-11-15", text(row(list, 0), R.id.tv_item_meetings_time));
		assertOnScreen(list);
		shot(a, "topic-meetings");

		// The pull listener is a private field of the pull-to-refresh view, so reflection fetches
		// it to trigger a pull-up load directly.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> pull = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
		pull.onPullUpToRefresh(ptr);
		// One pull-up adds the remaining two meetings.
		waitFor(() -> items(list).getCount() == 8);
		pull.onPullUpToRefresh(ptr);
		// A further pull-up finds nothing more: a toast appears and the count stays at eight.
		assertEquals("没有更多数据了", waitForToast());
		assertEquals(8, items(list).getCount());

		// Clicking position 8 starts the meeting page with id 8.
		list.performItemClick(null, 8, 8);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(8, in.getIntExtra("id", -1));
		WebViewActivity_meeting page = start(in, WebViewActivity_meeting.class);
		assertOnScreen(page.findViewById(R.id.titleactionbar));
		shot(page, "meeting-page");
		// The web view loads the detail URL built from ApiConfig.BASE_URL, the id and os=android.
		assertEquals(ApiConfig.BASE_URL + "meeting/detail?id=8&os=android",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
