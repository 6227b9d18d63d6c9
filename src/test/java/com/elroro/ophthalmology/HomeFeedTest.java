/*
 * Robolectric tests of the first two home pages and their slideshows, checked against the fake
 * server's store. Each test opens the home with home(), takes a page's view by its position, and
 * compares the rows shown with the store's tables. It then taps rows, grid buttons or slideshow
 * pages and checks the class of the next started screen and the id or url it carries. Arrays of
 * view id and screen, or of banner type, screen, extra and field, let one tap-and-check step cover
 * many routes. Rows a test adds to the store are removed in a finally block, so later tests still
 * see the seed data.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.CaseDiscussionActivity;
import com.elroro.ophthalmology.activity.CaseDiscussionDetailsActivity;
import com.elroro.ophthalmology.activity.EyeMeetingActivity;
import com.elroro.ophthalmology.activity.GraphActivity;
import com.elroro.ophthalmology.activity.GuideActivity;
import com.elroro.ophthalmology.activity.InfoDetailsActivity;
import com.elroro.ophthalmology.activity.InformationActivity;
import com.elroro.ophthalmology.activity.JournalContentDetailsActivity;
import com.elroro.ophthalmology.activity.LectureActivity;
import com.elroro.ophthalmology.activity.LectureDetailsActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.ScientificActivity;
import com.elroro.ophthalmology.activity.ScientificDetailsActivity;
import com.elroro.ophthalmology.activity.ShiGuangActivity;
import com.elroro.ophthalmology.activity.ShiGuangDetailsActivity;
import com.elroro.ophthalmology.activity.ShouCeActivity;
import com.elroro.ophthalmology.activity.ToolsActivity;
import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.activity.WebViewActivity_meeting;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.talent.TalentActivity;
import com.elroro.ophthalmology.activity.talent.TalentAnsweredActivity;
import com.elroro.ophthalmology.activity.talent.TalentDetailActivity;
import com.elroro.ophthalmology.adapter.LunBoViewPagerAdapter;
import com.elroro.ophthalmology.bean.ShiGuangLunBoBean;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first home feed, its banners, the second home feed, the ShiGuang banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends HomeAreaTest {
	/**
	 * Casts the view found under the given id to TextView, so the id must name a text view in that
	 * row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The page a slideshow shows now. */
	private static View shown(ViewPager pager, int position) {
		// The slideshow slides on by itself every 3 s; a slide that comes in between is undone by showing the page again.
		for (int tries = 0; tries < 3; tries++) {
			// Passing false jumps to the page with no smooth scroll. After pass(50) the page's
			// left edge sits at the pager's scrollX, unless the automatic slide moved the pager in
			// between.
			pager.setCurrentItem(position, false);
			pass(50);
			for (int i = 0; i < pager.getChildCount(); i++) {
				// The page is found by comparing its left edge with scrollX, not by child index,
				// because the order of the pager's children need not follow adapter positions.
				if (pager.getCurrentItem() == position && pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
			}
		}
		// This is reached only when three tries in a row were each spoiled by an automatic slide,
		// or the position has no page.
		throw new AssertionError("no page " + position);
	}

	@Test
	public void firstFeedShowsNewsAndMeetingsAndItsButtonsOpenTheirScreens() {
		MainActivity a = home(false);
		View one = page(a, 0);
		ViewGroup news = one.findViewById(R.id.layout_zixun_list), meetings = one.findViewById(R.id.layout_meeting_list);
		// Rows come from server replies after setup, so the test first waits until the meeting
		// rows match the meetings table.
		waitFor(() -> meetings.getChildCount() == server.store.table("meetings").size());
		shot(a, "home-feed-1");
		assertOnScreen(one.findViewById(R.id.slideshowView));
		assertEquals(server.store.table("info").size(), news.getChildCount());
		assertEquals("青光眼早筛指南更新", text(child(news, 0), R.id.tv_item_home_title));
		assertEquals("全国眼科学术大会", text(child(meetings, 0), R.id.tv_item_meetings_title));
		assertEquals("2026-11-12--2026-11-15", text(child(meetings, 0), R.id.tv_item_meetings_time));
		tap(child(news, 0));
		// The first news row opens its details screen with the row's id, 1, in ListView_id. Below,
		// the second meeting row opens its page with id 2.
		assertEquals(1, opened(a, InfoDetailsActivity.class).getIntExtra("ListView_id", -1));
		tap(child(meetings, 1));
		assertEquals(2, opened(a, WebViewActivity_meeting.class).getIntExtra("id", -1));

		// Each pair is a view id and the screen its tap must open. opened() takes each intent
		// before the next tap, so every tap is checked against its own pair.
		Object[][] buttons = {{R.id.layout_zixun, InformationActivity.class}, {R.id.layout_bingli, CaseDiscussionActivity.class},
				{R.id.layout_meeting, EyeMeetingActivity.class}, {R.id.layout_keyan, ScientificActivity.class},
				{R.id.layout_tools, ToolsActivity.class}, {R.id.layout_shiguang, ShiGuangActivity.class},
				{R.id.tv_zixun_more, InformationActivity.class}, {R.id.tv_meeting_more, EyeMeetingActivity.class}};
		for (Object[] b : buttons) {
			tap(one.findViewById((Integer) b[0]));
			opened(a, (Class<?>) b[1]);
		}
		tap(one.findViewById(R.id.layout_zixun));
		// The news list opened from the grid button is built and set up, so the test can read its
		// title bar.
		InformationActivity newsList = Robolectric.buildActivity(InformationActivity.class, opened(a, InformationActivity.class)).setup().get();
		assertEquals(View.GONE, newsList.findViewById(R.id.titlebar_leftview).getVisibility()); // no menu outside the grid's modules
		tap(one.findViewById(R.id.layout_zhuanjiajieshuo));
		assertEquals("page/expert", opened(a, WebADActivity.class).getStringExtra("url"));

		// The copy of the first info row goes to the end of the table, so after a pull down from
		// the top it must show as the last news row, under its new title. The finally block
		// removes by identity (o == added), so only this copy is removed, though its other fields
		// equal the first row's.
		JsonObject added = server.store.insert("info", server.store.table("info").get(0).getAsJsonObject().deepCopy());
		try {
			added.addProperty("title", "角膜移植新进展");
			pull(one.findViewById(R.id.pull_refresh_scrollview), true);
			waitFor(() -> news.getChildCount() == server.store.table("info").size());
			assertEquals("角膜移植新进展", text(child(news, news.getChildCount() - 1), R.id.tv_item_home_title));
		} finally {
			server.store.remove("info", o -> o == added);
		}
	}

	@Test
	public void eachBannerTypeOpensItsScreen() {
		MainActivity a = home(false);
		View slideshow = page(a, 0).findViewById(R.id.slideshowView);
		// Only banners whose position is "1" belong to the first feed's slideshow, and the pager
		// must hold exactly that many pages.
		List<JsonObject> banners = server.store.find("banners", o -> o.get("position").getAsString().equals("1"));
		waitFor(() -> slideshow.findViewById(R.id.viewPager) != null);
		ViewPager pager = slideshow.findViewById(R.id.viewPager);
		assertEquals(banners.size(), pager.getAdapter().getCount());
		// Worked case: a banner of type "2" with contentId "9" must open
		// CaseDiscussionDetailsActivity with ListView_id 9. The int extra is turned into "9" by
		// String.valueOf before the comparison.
		Object[][] routes = { // type, screen, extra, the banner's field it carries
				{"2", CaseDiscussionDetailsActivity.class, "ListView_id", "contentId"}, {"3", JournalContentDetailsActivity.class, "id", "contentId"},
				{"5", LectureDetailsActivity.class, "ListView_id", "contentId"}, {"6", WebViewActivity.class, "url", "url"},
				{"8", ScientificDetailsActivity.class, "ListView_id", "contentId"}, {"10", WebViewActivity_meeting.class, "id", "id"},
				{"11", ShiGuangDetailsActivity.class, "id", "contentId"}, {"12", WebADActivity.class, "url", "url"},
				{"14", InfoDetailsActivity.class, "ListView_id", "contentId"}, {"15", TalentAnsweredActivity.class, "id", "contentId"},
				{"16", TalentAnsweredActivity.class, "data", "url"}, {"17", TalentDetailActivity.class, "qAUid", "contentUid"}};
		for (int i = 0; i < banners.size(); i++) {
			JsonObject banner = banners.get(i);
			Object[] route = null;
			// The last matching row wins. A type with no row leaves route null, and the test fails
			// at the opened() call below.
			for (Object[] r : routes) {
				if (r[0].equals(banner.get("type").getAsString())) route = r;
			}
			tap(shown(pager, i));
			Intent in = opened(a, (Class<?>) route[1]);
			Object expected = banner.get((String) route[3]).getAsString();
			// Type "16" carries its value in the intent's data, so its extra key is marked "data"
			// and the data string is compared instead.
			Object got = route[2].equals("data") ? in.getDataString() : in.getExtras().get((String) route[2]);
			assertEquals((String) route[0], expected, String.valueOf(got));
		}
	}

	@Test
	public void secondFeedShowsLecturesAndQuestionsAndItsButtonsOpenTheirScreens() {
		MainActivity a = home(false);
		// Tapping the second tab shows page 1, which the rest of the test reads.
		tap(a.findViewById(R.id.home_2));
		View two = page(a, 1);
		ViewGroup lectures = two.findViewById(R.id.layout_jiangtang_list), questions = two.findViewById(R.id.layout_yuanzhuo_list);
		waitFor(() -> questions.getChildCount() == server.store.table("questions").size());
		// pass(400) plus computeScroll lets the pager finish moving, so the screenshot shows page
		// two in place.
		pass(400);
		((ViewPager) a.findViewById(R.id.viewpager)).computeScroll();
		shot(a, "home-feed-2");
		assertOnScreen(two.findViewById(R.id.slideshowView));
		assertEquals(server.store.table("lecture").size(), lectures.getChildCount());
		assertEquals("高度近视患者做ICL手术需要注意什么？", text(child(questions, 0), R.id.tv_item_home02_talent_question));
		assertEquals("王建华", text(child(questions, 0), R.id.tv_item_home02_talent_name));
		tap(child(lectures, 0));
		assertEquals(1, opened(a, LectureDetailsActivity.class).getIntExtra("ListView_id", -1));
		tap(child(questions, 1));
		assertEquals(2, opened(a, TalentAnsweredActivity.class).getIntExtra("id", -1));
		Object[][] buttons = {{R.id.layout_jiangtang, LectureActivity.class}, {R.id.tv_jiangtang_more, LectureActivity.class},
				{R.id.layout_shouce, ShouCeActivity.class}, {R.id.layout_zhinan, GuideActivity.class}, {R.id.layout_tupu, GraphActivity.class}};
		for (Object[] b : buttons) {
			tap(two.findViewById((Integer) b[0]));
			opened(a, (Class<?>) b[1]);
		}

		// As a guest, this button brings up a dialog. Its login button opens the login screen and
		// finishes the home.
		tap(two.findViewById(R.id.bt_yuanzhuo));
		pass(500);
		tap(byText(dialog(), "登录"));
		opened(a, LoginActivity.class);
		assertTrue(a.isFinishing());
		// After a login the "more" row of the round table is shown, and its link opens the talent
		// list.
		MainActivity b = home(true);
		tap(b.findViewById(R.id.home_2));
		waitFor(() -> page(b, 1).findViewById(R.id.rl_yuanzhuo_more).getVisibility() == View.VISIBLE);
		tap(page(b, 1).findViewById(R.id.tv_yuanzhuo_more));
		opened(b, TalentActivity.class);
	}

	@Test
	public void shiGuangBannerOpensTheArticleOfItsPage() {
		// The slideshow view is hosted in a bare activity and fed two beans with ids 4 and 7.
		// Tapping page 1 must open id 7, so the tap has to use the bean of the page that was
		// tapped.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LunBoViewPagerAdapter banner = new LunBoViewPagerAdapter(host);
		host.setContentView(banner);
		ShiGuangLunBoBean[] pages = {new ShiGuangLunBoBean(), new ShiGuangLunBoBean()};
		pages[0].setId(4);
		pages[1].setId(7);
		banner.setData(pages);
		pass(100);
		tap(shown(banner.findViewById(R.id.viewPager), 1));
		assertEquals(7, opened(host, ShiGuangDetailsActivity.class).getIntExtra("id", -1));
	}
}
