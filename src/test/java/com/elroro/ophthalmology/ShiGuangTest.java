/*
 * Tests the ShiGuang article list and its detail page. The list has a header row with a banner and
 * four type buttons, is paged by pulling up, and can be searched. The helpers open the list from
 * the home tile and wait for the next matching activity. pullUp calls the list's private refresh
 * listener directly. On the detail page the tests share, comment and reply, and they check that
 * comments need a login, real-name confirmation and non-blank text.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.ShiGuangActivity;
import com.elroro.ophthalmology.activity.ShiGuangDetailsActivity;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.visionly.doctor.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ApiConfig;

/** ShiGuang articles by type, paged and searched; an article, shared and commented on. */
@RunWith(RobolectricTestRunner.class)
public class ShiGuangTest extends NewsScreenTest {
	/** The next started activity of this class, letting the press animations run meanwhile. */
	private static Intent started(Class<?> cls) {
		// Tries up to 100 times, skipping started activities of other classes and idling the main
		// looper 50 ms whenever nothing has started, which gives about five seconds of animation
		// time.
		for (int i = 0; i < 100; i++) {
			Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (in != null && in.getComponent().getClassName().equals(cls.getName())) return in;
			if (in == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		throw new AssertionError(cls.getName() + " not started");
	}

	/** The ShiGuang screen as the home's tile opens it, with its first page loaded. */
	private static ShiGuangActivity shiguang() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(home.findViewById(R.id.layout_shiguang));
		// The first page holds 7 list items, the header row included.
		ShiGuangActivity a = start(started(ShiGuangActivity.class), ShiGuangActivity.class);
		waitFor(() -> items(list(a)).getCount() == 7);
		assertOnScreen(list(a));
		return a;
	}

	private static ListView list(ShiGuangActivity a) {
		// PullToRefreshListView wraps a ListView, and the rows live in that inner view.
		return ((PullToRefreshListView) a.findViewById(R.id.lv_shiguang)).getRefreshableView();
	}

	/** The header row the list shows: the banner and the four type buttons. */
	private static View header(ShiGuangActivity a) {
		ListView lv = list(a);
		// Only rows that are attached can be found, so the header must still be scrolled into
		// view.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i).findViewById(R.id.slideshowView) != null) return lv.getChildAt(i);
		}
		throw new AssertionError("no header shown");
	}

	/** A pull from the bottom, as the list's pull gesture reports it. */
	@SuppressWarnings("unchecked")
	private static void pullUp(ShiGuangActivity a) throws Exception {
		PullToRefreshListView ptr = a.findViewById(R.id.lv_shiguang);
		// The listener is held in a private field, so reflection reaches it and the pull-up is
		// triggered without any gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
	}

	private static String title(ShiGuangActivity a, int i) {
		return text(row(list(a), i), R.id.tv_item_home_title);
	}

	@Test
	public void typesPagesAndSearch() throws Exception {
		loggedIn();
		ShiGuangActivity a = shiguang();
		// Index 0 is the header row, so the first article is at index 1.
		assertEquals("角膜塑形镜验配要点", title(a, 1));
		assertOnScreen(list(a));
		shot(a, "shiguang");

		pullUp(a);
		// The second page adds two articles, bringing the count to 9.
		waitFor(() -> items(list(a)).getCount() == 9);
		assertEquals("双眼视功能检查", title(a, 8));
		pullUp(a);
		// A further pull past the last page adds nothing and shows the no-more-data toast.
		assertEquals("没有更多数据了", waitForToast());
		assertEquals(9, items(list(a)).getCount());

		// Position 4 opens article 3; article() below relies on position id + 1 opening article id
		// in the same way.
		list(a).performItemClick(null, 4, 4);
		assertEquals(3, started(ShiGuangDetailsActivity.class).getIntExtra("id", -1));
		ViewPager banners = header(a).findViewById(R.id.viewPager);
		assertEquals(2, banners.getAdapter().getCount());
		tap(((ViewGroup) banners).getChildAt(0));
		// The first banner page opens article 1.
		assertEquals(1, started(ShiGuangDetailsActivity.class).getIntExtra("id", -1));

		assertOnScreen(header(a).findViewById(R.id.layout_shiguang_2));
		tap(header(a).findViewById(R.id.layout_shiguang_2));
		// Type 2 lists two articles under the header.
		waitFor(() -> items(list(a)).getCount() == 3);
		assertEquals("视光门诊的建立", title(a, 1));
		assertOnScreen(header(a).findViewById(R.id.layout_shiguang_4));
		tap(header(a).findViewById(R.id.layout_shiguang_4));
		assertEquals("敬请期待", waitForToast());
		// Type 4 shows the coming-soon toast and leaves only the header row.
		assertEquals(1, items(list(a)).getCount());

		type(a, R.id.titlesearch_center, "验");
		// Once text is typed, the right-hand button reads 确定 and runs the search.
		assertEquals("确定", ((TextView) a.findViewById(R.id.titlesearch_right)).getText().toString());
		tap(a.findViewById(R.id.titlesearch_right));
		// The search toast gives the number of hits, and the last hit sits at index 4.
		assertEquals("共有4条关键字为'验'的信息", waitForToast());
		assertEquals("验光师培训课程", title(a, 4));
		assertOnScreen(a.findViewById(R.id.titlesearch_del));
		tap(a.findViewById(R.id.titlesearch_del));
		// Deleting clears the search field, and the list goes back to the header row alone.
		waitFor(() -> items(list(a)).getCount() == 1 && ((EditText) a.findViewById(R.id.titlesearch_center)).length() == 0);
	}

	private static ShiGuangDetailsActivity article(int id) {
		ShiGuangActivity a = shiguang();
		list(a).performItemClick(null, id + 1, id + 1);
		ShiGuangDetailsActivity d = start(started(ShiGuangDetailsActivity.class), ShiGuangDetailsActivity.class);
		// The page counts as loaded once LoadingView is gone.
		waitFor(() -> d.findViewById(R.id.LoadingView).getVisibility() == View.GONE);
		assertOnScreen(d.findViewById(R.id.xlist));
		return d;
	}

	@Test
	public void anArticleIsSharedCommentedAndRepliedTo() {
		doctor();
		ShiGuangDetailsActivity d = article(1);
		ListView rows = d.findViewById(R.id.xlist);
		// The article row and the comment-count row come before the comments, so they are
		// subtracted.
		int before = items(rows).getCount() - 2;
		assertEquals(before + "条评论", text(row(rows, 1), R.id.textView));
		assertEquals("很实用的总结", text(row(rows, 2), android.support.v4.R.id.text));
		assertEquals("李明", text(row(rows, 2), R.id.name));
		assertOnScreen(rows);
		shot(d, "shiguang-detail");

		tap(d.findViewById(R.id.titlebar_rightview));
		// Sharing starts a chooser, and the text to send is inside the intent in its EXTRA_INTENT
		// extra.
		Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("角膜塑形镜验配要点\n" + ApiConfig.BASE_URL + "shiguang/page?id=1", send.getStringExtra(Intent.EXTRA_TEXT));

		type(d, R.id.editText, "学习了");
		tap(d.findViewById(R.id.send));
		waitFor(() -> items(rows).getCount() == before + 3);
		View mine = row(rows, before + 2);
		assertEquals("学习了", text(mine, android.support.v4.R.id.text));
		tap(mine.findViewById(R.id.root));
		// Tapping a comment turns the input into a reply to that comment's author, and the hint
		// names them.
		assertEquals("回复:李明#", ((EditText) d.findViewById(R.id.editText)).getHint().toString());
		type(d, R.id.editText, "同感");
		tap(d.findViewById(R.id.send));
		// A reply is nested inside the comment's hv_view, so the number of rows stays the same.
		waitFor(() -> ((LinearLayout) row(rows, before + 2).findViewById(R.id.hv_view)).getChildCount() == 1);
		assertEquals(before + 3, items(rows).getCount());
	}

	@Test
	public void commentingNeedsALoginAConfirmedNameAndAText() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// to_mian enters the app as a guest, with no session.
		tap(login.findViewById(R.id.to_mian));
		ShiGuangDetailsActivity guest = article(2);
		tap(guest.findViewById(R.id.send));
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		assertTrue(byText(dialog, "此操作需要您登录后操作，是否登录？") != null);
		// Choosing to log in opens the login screen and closes the article.
		tap(byText(dialog, "登录"));
		started(LoginActivity.class);
		assertTrue(guest.isFinishing());

		loggedIn();
		ShiGuangDetailsActivity d = article(2);
		tap(d.findViewById(R.id.send));
		// A logged-in user who has not confirmed their real name is refused with a toast.
		assertEquals("请您实名认证后应用", waitForToast());
	}

	@Test
	public void aBlankCommentIsRefused() {
		doctor();
		ShiGuangDetailsActivity d = article(2);
		// A comment made only of spaces counts as blank.
		type(d, R.id.editText, "  ");
		tap(d.findViewById(R.id.send));
		assertEquals("评论内容不可为空", waitForToast());
		// Nothing is stored on the server for article 2 in the shiguang section.
		assertTrue(server.store.find("comments", c -> c.get("section").getAsString().equals("shiguang")
				&& c.get("cid").getAsInt() == 2).isEmpty());
	}
}
