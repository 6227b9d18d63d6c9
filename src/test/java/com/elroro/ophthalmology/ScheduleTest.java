/*
 * Tests the schedule feature: picking a case for a reminder, the month calendar with its day list,
 * and adding a new reminder. Fixtures from CaseFolderTest seed a doctor whose folder holds cases
 * and schedules. Results between screens go back through CaseDetailsTest.returnTo. The assertions
 * read what the app stored with row() on the schedules and cases tables. fill() drives the date
 * dialogs in the same order a user would.
 */
package com.elroro.ophthalmology;

import static com.elroro.ophthalmology.CaseDetailsTest.returnTo;
import static com.elroro.ophthalmology.CaseDetailsTest.text;
import static com.elroro.ophthalmology.CaseFolderTest.caseDetails;
import static com.elroro.ophthalmology.CaseFolderTest.doctorWithFolder;
import static com.elroro.ophthalmology.CaseFolderTest.row;
import static com.elroro.ophthalmology.CaseFolderTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.AddMrActivity;
import com.elroro.ophthalmology.activity.MrDetailsActivity;
import com.elroro.ophthalmology.activity.MyScheduleActivity;
import com.elroro.ophthalmology.activity.NewScheduleActivity;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A case for a reminder, my schedule (calendar and list), a new reminder. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTest {
	/**
	 * Opens my schedule from the home grid tile and runs it through setup().
	 */
	private static ActivityController<MyScheduleActivity> schedule() {
		return Robolectric.buildActivity(MyScheduleActivity.class, fromGrid("我的日程")).setup();
	}

	/** Fills the title and picks today as start and end, as the user does on the reminder screen. */
	private static void fill(NewScheduleActivity a, String title) {
		// The title goes in first, then each date dialog is confirmed with ok, which leaves
		// today's date chosen.
		type(a, R.id.bt, title);
		tap(a.findViewById(R.id.select_start_time_ly));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		tap(a.findViewById(R.id.select_end_time_ly));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
	}

	@Test
	public void reminderFromACaseTakesThePickedCase() {
		// Folder 0 of the seed data holds the cases and schedules used below.
		JsonObject u = doctorWithFolder(0);
		// Case 0 of that folder is the patient 王芳, the name the new reminder shows first.
		MrDetailsActivity details = caseDetails(0, 0).get();
		tap(details.findViewById(R.id.addTx));
		ActivityController<NewScheduleActivity> c = Robolectric.buildActivity(NewScheduleActivity.class,
				shadowOf(details).getNextStartedActivity()).setup();
		NewScheduleActivity a = c.get();
		assertEquals("王芳", text(a, R.id.bl));
		// bll_lay opens the case picker, whose result replaces the linked case.
		tap(a.findViewById(R.id.bll_lay));
		Intent pick = shadowOf(a).getNextStartedActivity();
		AddMrActivity cases = Robolectric.buildActivity(AddMrActivity.class, pick).setup().get();
		type(cases, R.id.search_et, "赵");
		tap(cases.findViewById(R.id.search_button));
		ListView list = cases.findViewById(R.id.list);
		// Searching for 赵 narrows the picker to exactly one case.
		waitFor(() -> rows(list, R.id.textView).equals("赵强;"));
		assertOnScreen(list);
		shot(cases, "reminder_case_pick");
		list.performItemClick(null, 0, 0);
		// The picker's result code and intent are delivered to the reminder screen as if the
		// picker had returned.
		returnTo(c, pick, shadowOf(cases).getResultCode(), shadowOf(cases).getResultIntent());
		assertEquals("赵强", text(a, R.id.bl));
		fill(a, "赵强复查视野");
		tap(a.findViewById(R.id.titlebar_rightview));
		waitFor(a::isFinishing);
		// The saved reminder's case_id is the id of the case that was picked, not the case the
		// screen was opened from.
		assertEquals(row("cases", u, "name", "赵强").get("id").getAsInt(), row("schedules", u, "name", "赵强复查视野").get("case_id").getAsInt());

		// Backing out of the picker without choosing simply closes it.
		AddMrActivity back = Robolectric.buildActivity(AddMrActivity.class, pick).setup().get();
		back.onBackPressed();
		assertTrue(back.isFinishing());
	}

	@Test
	public void scheduleListsRemindersByDateAndTheCalendarMarksTheirDays() {
		doctorWithFolder(0);
		MyScheduleActivity a = schedule().get();
		ListView list = a.findViewById(R.id.list);
		// The seeded folder has three reminders.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// textView shows each reminder as begin-end, and the rows are sorted by date.
		assertEquals("2026-11-24-2026-11-24;2026-11-26-2026-11-26;2026-12-10-2026-12-12;", rows(list, R.id.textView));
		assertEquals("青光眼专病门诊;王芳复查眼压;全国眼科年会;", rows(list, R.id.textView1));

		GridView days = a.findViewById(R.id.gv_days);
		assertOnScreen(days);
		Calendar now = Calendar.getInstance();
		// Counts months from November 2026 to now; for example, January 2027 gives 12 + 0 - 10 = 2
		// taps on prev, and October 2026 gives -1, which means one tap on next.
		int back = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.NOVEMBER;
		for (int i = 0; i < Math.abs(back); i++) tap(a.findViewById(back > 0 ? R.id.tv_prev : R.id.tv_next));
		assertEquals("2026-11", text(a, R.id.tv_month));
		Calendar nov = Calendar.getInstance();
		nov.set(2026, Calendar.NOVEMBER, 1);
		// Calendar numbers Sunday as 1, and 1 November 2026 is a Sunday, so first is 6 and day 1
		// is cell 7, just after the seven weekday headers.
		int first = 7 + nov.get(Calendar.DAY_OF_WEEK) - 2; // the cell of day d is first + d, after the week row
		// Day 26 holds a reminder, so its cell turns blue once the month's data loads, while day
		// 25 stays black.
		waitFor(() -> ((TextView) days.getAdapter().getView(first + 26, null, days)).getCurrentTextColor() == Color.BLUE);
		assertEquals(Color.BLACK, ((TextView) days.getAdapter().getView(first + 25, null, days)).getCurrentTextColor());
		// Tapping a day lists that day's reminders below the grid.
		days.performItemClick(null, first + 26, 0);
		ListView day = a.findViewById(R.id.lv_day);
		waitFor(() -> day.getAdapter().getCount() == 1);
		assertEquals("2026-11-26 - 2026-11-26  王芳复查眼压", day.getAdapter().getItem(0));
		shot(a, "schedule_calendar");
		// The title tab switches the pager from the calendar to the list.
		tap(a.findViewById(R.id.title_textView_mid_1));
		// the pager scrolls to the list as frames are drawn
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		}
		assertOnScreen(list);
		shot(a, "schedule_list");
	}

	@Test
	public void newReminderNeedsTitleStartAndEndThenShowsInTheSchedule() {
		JsonObject u = loggedIn();
		ActivityController<MyScheduleActivity> c = schedule();
		MyScheduleActivity s = c.get();
		ListView list = s.findViewById(R.id.list);
		// An empty schedule may either show the list or hide jrsj, so the test waits for whichever
		// happens first.
		waitFor(() -> list.isShown() || s.findViewById(R.id.jrsj).getVisibility() == View.GONE);
		assertOnScreen(s.findViewById(R.id.title_imageView_right));
		tap(s.findViewById(R.id.title_imageView_right));
		Intent add = shadowOf(s).getNextStartedActivity();
		NewScheduleActivity a = Robolectric.buildActivity(NewScheduleActivity.class, add).setup().get();
		// A reminder not started from a case hides the case row.
		assertEquals(View.GONE, a.findViewById(R.id.bll_lay).getVisibility());
		assertOnScreen(a.findViewById(R.id.bt));
		shot(a, "new_reminder");
		tap(a.findViewById(R.id.titlebar_rightview));
		// Saving checks the title, then the start time, then the end time, one toast at a time.
		assertEquals("请输入标题", waitForToast());
		type(a, R.id.bt, "科室病例讨论会");
		tap(a.findViewById(R.id.titlebar_rightview));
		assertEquals("请选择开始时间", waitForToast());
		tap(a.findViewById(R.id.select_start_time_ly));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		tap(a.findViewById(R.id.titlebar_rightview));
		assertEquals("请选择结束时间", waitForToast());
		fill(a, "科室病例讨论会");
		type(a, R.id.bz, "带上本周病例");
		tap(a.findViewById(R.id.titlebar_rightview));
		assertEquals("成功", waitForToast());
		assertTrue(a.isFinishing());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// begin_time is stored as a yyyy-MM-dd date, which here is today's because the dialogs
		// were confirmed unchanged.
		assertEquals(today, row("schedules", u, "name", "科室病例讨论会").get("begin_time").getAsString());

		// On return, the schedule screen reloads and shows the new reminder, and jrsj becomes
		// visible.
		returnTo(c, add, 0, null);
		waitFor(() -> rows(list, R.id.textView1).equals("科室病例讨论会;"));
		assertEquals(View.VISIBLE, s.findViewById(R.id.jrsj).getVisibility());
		assertEquals(today + "-" + today + ";", rows(list, R.id.textView));
	}
}
