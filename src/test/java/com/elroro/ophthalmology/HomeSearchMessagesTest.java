/*
 * Robolectric tests of the site search and the in-site message list, run against the fake server's
 * store. Search tests add titled rows to several tables and open the search screen from the first
 * feed's search bar. They check paging: ten rows first, the rest on a pull from the end, a toast
 * when nothing is left, and ten again on a pull from the top. They also check each row's source
 * label and the screen each result type opens. The message test gives a new user copies of the
 * seeded doctor's messages, then checks read marks, opening by tap, swipe-to-delete, and what
 * happens on leaving. Rows added to the store are removed in finally blocks.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.CaseDiscussionDetailsActivity;
import com.elroro.ophthalmology.activity.GuideListActivity;
import com.elroro.ophthalmology.activity.InfoDetailsActivity;
import com.elroro.ophthalmology.activity.LectureDetailsActivity;
import com.elroro.ophthalmology.activity.MessageActivity;
import com.elroro.ophthalmology.activity.ScientificDetailsActivity;
import com.elroro.ophthalmology.activity.SearchHomeActivity;
import com.elroro.ophthalmology.activity.ShiGuangDetailsActivity;
import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.activity.WebViewActivity_meeting;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.yuanzhuo.YuanZhuoDetailsActivity;
import com.elroro.ophthalmology.utils.Constant;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The site search, the in-site messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchMessagesTest extends HomeAreaTest {
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The rows a list shows, without the pull-to-refresh header and footer. */
	private static int rows(ListView list) {
		// The adapter's count includes header and footer views. With one of each, a count of 12
		// means 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of a row, scrolled into sight. */
	private static View row(ListView list, int row) {
		// setSelection uses adapter positions, so the header count is added to the row number.
		list.setSelection(row + list.getHeaderViewsCount());
		pass(100);
		// getChildAt counts only visible children, so the first visible position is subtracted.
		// For example, row 7 with one header and first visible position 3 is child 5.
		return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The search screen as the first home feed's search bar opens it, with the keyword searched for. */
	private SearchHomeActivity search(String keyword) {
		MainActivity home = home(false);
		tap(page(home, 0).findViewById(R.id.bt_home_01_search));
		SearchHomeActivity a = Robolectric.buildActivity(SearchHomeActivity.class, opened(home, SearchHomeActivity.class)).setup().get();
		type(a, R.id.titlesearch_center, keyword);
		// Once text is typed, the right title button must carry the confirm label before the test
		// taps it.
		assertEquals("确定", text(a.getWindow().getDecorView(), R.id.titlesearch_right));
		tap(a.findViewById(R.id.titlesearch_right));
		return a;
	}

	/** A finger moves across a message row from x to x + dx and lets go. */
	private static void swipe(View v, float dx) {
		// The finger goes down at x 200, moves by dx if dx is not zero, and lifts. A dx of 0 acts
		// as a tap on the row's front view, and a negative dx slides the row left to show its
		// delete button.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 20, 0));
		if (dx != 0) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 20, 0));
		pass(300);
	}

	@Test
	public void searchFindsContentAcrossTheSiteAndPages() {
		synchronized (server.store) { // 14 hits in two parts of the site: journals, then round tables
			for (int i = 0; i < 14; i++) {
				JsonObject o = new JsonObject();
				o.addProperty("title", "全站检索" + i);
				// Rows 0 to 6 go to journals and rows 7 to 13 to round tables, so journal hits
				// list first.
				server.store.insert(i < 7 ? "journals" : "roundtables", o);
			}
		}
		try {
			searchPages();
		} finally {
			synchronized (server.store) {
				// remove returns true while it finds a matching row, so the empty loop runs until
				// no search row is left in either table.
				for (String t : new String[] {"journals", "roundtables"}) {
					while (server.store.remove(t, o -> o.has("title") && o.get("title").getAsString().startsWith("全站检索"))) ;
				}
			}
		}
	}

	private void searchPages() {
		SearchHomeActivity a = search("查无此词"); // a search with no hits first: the next one still pages
		waitFor(() -> a.findViewById(R.id.LoadingView).getVisibility() == View.GONE);
		type(a, R.id.titlesearch_center, "全站检索");
		tap(a.findViewById(R.id.titlesearch_right));
		PullToRefreshListView pull = a.findViewById(R.id.lv_type_search);
		ListView list = pull.getRefreshableView();
		// The first page holds 10 of the 14 hits. Row 7 is the first round-table hit, because rows
		// 0 to 6 come from journals.
		waitFor(() -> rows(list) == 10);
		shot(a, "site-search");
		View first = row(list, 0);
		assertOnScreen(first);
		assertEquals("全站检索0", text(first, R.id.tv_item_search_title));
		assertEquals("来自：期刊", text(first, R.id.tv_item_search_type));
		assertEquals("来自：圆桌", text(row(list, 7), R.id.tv_item_search_type));
		// A pull from the end loads the last 4 rows. A second pull finds no more and only shows a
		// toast, and a pull from the top loads the first page again.
		pull(pull, false);
		waitFor(() -> rows(list) == 14);
		pull(pull, false);
		assertEquals("没有更多数据了", waitForToast()); // the second page was the last
		assertEquals(14, rows(list));
		pull(pull, true);
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void eachSearchResultTypeOpensItsScreen() {
		// Each row gives the result type, the table its row is added to, the screen it opens and
		// the extra checked. A null screen means a tap must start nothing, as for community.
		Object[][] types = { // type, its table, the screen, the extra with the row's id (or "url")
				{"news", "info", InfoDetailsActivity.class, "ListView_id"}, {"classroom", "lecture", LectureDetailsActivity.class, "ListView_id"},
				{"handbook", "guide", GuideListActivity.class, "id"}, {"map", "gallery", WebViewActivity.class, "url"},
				{"periodical", "journals", WebADActivity.class, "url"}, {"meeting", "meetings", WebViewActivity_meeting.class, "id"},
				{"round_table", "roundtables", YuanZhuoDetailsActivity.class, "id"},
				{"case_discussion", "discussions", CaseDiscussionDetailsActivity.class, "ListView_id"},
				{"scientific", "research", ScientificDetailsActivity.class, "ListView_id"}, {"community", "posts", null, null},
				{"cure", "manuals", WebViewActivity.class, "url"}, {"stars_news", "shiguang", ShiGuangDetailsActivity.class, "id"},
				{"web_page", "banners", WebADActivity.class, "url"}};
		List<JsonObject> added = new ArrayList<>();
		synchronized (server.store) {
			for (Object[] t : types) {
				JsonObject o = new JsonObject();
				// Every added row holds the keyword followed by its type in its title, and a url
				// of "page/" plus the type. The store gives the row's id on insert.
				o.addProperty("title", "检索路由" + t[0]);
				o.addProperty("url", "page/" + t[0]);
				o.addProperty("position", "");
				added.add(server.store.insert((String) t[1], o));
			}
		}
		try {
			SearchHomeActivity a = search("检索路由");
			PullToRefreshListView pull = a.findViewById(R.id.lv_type_search);
			ListView list = pull.getRefreshableView();
			// The 13 types fill a page of 10, and the pull loads the last 3.
			waitFor(() -> rows(list) == 10);
			pull(pull, false);
			waitFor(() -> rows(list) == types.length);
			for (int i = 0; i < types.length; i++) {
				// performItemClick takes the list's own position, which counts the header views,
				// so the header count is added here.
				int p = i + list.getHeaderViewsCount();
				list.performItemClick(row(list, i), p, p);
				Intent in = shadowOf(a).getNextStartedActivity();
				if (types[i][2] == null) {
					assertNull(in);
					continue;
				}
				assertEquals((String) types[i][0], ((Class<?>) types[i][2]).getName(), in.getComponent().getClassName());
				if (types[i][3].equals("url")) {
					assertEquals("page/" + types[i][0], in.getStringExtra("url"));
				} else {
					// An id screen must get the id the store gave the added row. A url screen must
					// get that row's url.
					assertEquals(added.get(i).get("id").getAsInt(), in.getIntExtra((String) types[i][3], -1));
				}
			}
		} finally {
			// Removal is by identity, so only the rows this test added leave the tables.
			for (int i = 0; i < types.length; i++) {
				JsonObject row = added.get(i);
				server.store.remove((String) types[i][1], o -> o == row);
			}
		}
	}

	@Test
	public void messagesAreReadOpenedAndSwipedAway() {
		home(true);
		// copyRows needs the user set by home(true), and it must run before the message screen
		// loads so the list shows the copies.
		copyRows("messages");
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		PullToRefreshListView pull = a.findViewById(R.id.lv_message);
		ListView list = pull.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		shot(a, "messages");
		assertEquals(View.GONE, a.findViewById(R.id.titlebar_rightview).getVisibility()); // nothing sets it
		View first = row(list, 0);
		assertOnScreen(first);
		assertEquals("青光眼早筛指南已更新", text(first, R.id.tv_item_message_title));
		// The first row shows the unread marker and row 3 the read one. After the list has loaded,
		// the store must hold no copy of the user's with mark 0.
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_item_message_no).getVisibility());
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.tv_item_message_yes).getVisibility());
		assertTrue(server.store.find("messages", o -> o.get("uid").equals(user.get("uid")) && o.get("mark").getAsInt() == 0).isEmpty());
		// A pull from the end loads the 2 remaining messages, making 12.
		pull(pull, false);
		waitFor(() -> rows(list) == 12);

		// A swipe with dx 0 is a tap, and it opens the row's content. Row 0 opens news id 1, row 2
		// opens a web page url, and row 3 opens a case discussion.
		swipe(row(list, 0).findViewById(R.id.conversatinListview_front), 0);
		assertEquals(1, opened(a, InfoDetailsActivity.class).getIntExtra("ListView_id", -1));
		swipe(row(list, 2).findViewById(R.id.conversatinListview_front), 0);
		assertEquals("page/meetings/1", opened(a, WebADActivity.class).getStringExtra("url"));
		swipe(row(list, 3).findViewById(R.id.conversatinListview_front), 0);
		View header = CaseDiscussionTest.header(CaseDiscussionTest.details(opened(a, CaseDiscussionDetailsActivity.class)));
		// the message's picture is empty: the discussion's own one shows
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) header.findViewById(R.id.imageView))
				.startsWith(Constant.SERVER_HOST + "img/discussion/401.png_"));

		// The store id of the user's second message is read before the delete, so the test can
		// check afterwards that the row is gone from the store.
		int id = server.store.find("messages", o -> o.get("uid").equals(user.get("uid"))).get(1).get("id").getAsInt();
		View second = row(list, 1);
		// A 60 px slide to the left shows the row's delete button. After the deletion is confirmed
		// by a toast, 11 rows are left.
		swipe(second.findViewById(R.id.conversatinListview_front), -60);
		tap(second.findViewById(R.id.conversationlist_delete));
		assertEquals("删除成功", waitForToast());
		assertEquals(11, rows(list));
		assertNull(server.store.byId("messages", String.valueOf(id)));

		// Going back sets RESULT_OK, and the first broadcast sent must carry the refresh action
		// checked below.
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("com.toRefrash.qp", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
