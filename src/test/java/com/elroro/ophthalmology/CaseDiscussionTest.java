/*
 * Tests the case discussion list, a discussion's detail screen, commenting and replying, and
 * search. Rows are read through the adapter's getView, so positions count header views. In the
 * detail list, the row after the headers is the discussion header and the next holds the comment
 * count, with comments after that; comments and commentRow rely on this layout. discussion reads
 * the server's stored record while holding server.store's lock.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.CaseDiscussionActivity;
import com.elroro.ophthalmology.activity.CaseDiscussionDetailsActivity;
import com.elroro.ophthalmology.activity.SearchCaseDiscussionActivity;
import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.utils.Constant;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Case discussions, a discussion with its expert answer, comment and reply, search. */
@RunWith(RobolectricTestRunner.class)
public class CaseDiscussionTest extends AppTest {
	/** The text of a view of the list's row at position. */
	static String rowText(ListView list, int position, int id) {
		// A fresh row comes from getView, so rows off screen can be read too. The position must
		// already include any header views.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static JsonObject discussion(int id) {
		synchronized (server.store) {
			return server.store.byId("discussions", "" + id);
		}
	}

	@Test
	public void listShowsDiscussionsAndOpensOne() {
		loggedIn();
		Intent in = fromGrid("病例讨论");
		CaseDiscussionActivity a = Robolectric.buildActivity(CaseDiscussionActivity.class, in).setup().get();
		ListView list = a.findViewById(R.id.xlist);
		// Once loaded, the list counts more than 12 items, header views included.
		waitFor(() -> list.getAdapter().getCount() > 12);
		assertOnScreen(list);
		shot(a, "case_discussions");
		// Entries start after the header views.
		int first = list.getHeaderViewsCount();
		assertEquals("病例讨论：急性闭角型青光眼大发作", rowText(list, first, R.id.text1));
		assertEquals("2", rowText(list, first, R.id.zan));
		// text2 on the second entry is INVISIBLE, which keeps its space in the row.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(first + 1, null, list).findViewById(R.id.text2).getVisibility());
		tap(list.getAdapter().getView(first, null, list).findViewById(R.id.root));
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CaseDiscussionDetailsActivity.class.getName(), detail.getComponent().getClassName());
		// The first entry's id, 401, goes in ListView_id, and iszhanjia is true for it.
		assertEquals(401, detail.getIntExtra("ListView_id", -1));
		assertTrue(detail.getBooleanExtra("iszhanjia", false));
	}

	/** Opens the discussion at this index of the list from the home grid, and waits for its comments. */
	private static CaseDiscussionDetailsActivity openDiscussion(int index) {
		CaseDiscussionActivity a = Robolectric.buildActivity(CaseDiscussionActivity.class, fromGrid("病例讨论")).setup().get();
		ListView list = a.findViewById(R.id.xlist);
		waitFor(() -> list.getAdapter().getCount() > 12);
		tap(list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list).findViewById(R.id.root));
		return details(shadowOf(a).getNextStartedActivity());
	}

	/** The detail screen that an entry opened, once its content has arrived. */
	static CaseDiscussionDetailsActivity details(Intent opened) {
		CaseDiscussionDetailsActivity d = Robolectric.buildActivity(CaseDiscussionDetailsActivity.class, opened).setup().get();
		ListView rows = d.findViewById(R.id.xlist);
		// More than headers plus one item means at least the discussion header and the count row
		// have arrived.
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 1);
		return d;
	}

	/** The detail list's first row: header picture, title, subhead and expert block. */
	static View header(CaseDiscussionDetailsActivity d) {
		ListView rows = d.findViewById(R.id.xlist);
		return rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
	}

	/** The comment rows of the detail screen: "name:text;" each, its replies after it in brackets. */
	private static String comments(CaseDiscussionDetailsActivity d) {
		ListView rows = d.findViewById(R.id.xlist);
		StringBuilder out = new StringBuilder();
		// Comments run from headers + 2 up to the footers, after the header row and the count row.
		for (int i = rows.getHeaderViewsCount() + 2; i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			out.append(((TextView) row.findViewById(R.id.name)).getText()).append(':')
					.append(((TextView) row.findViewById(R.id.text)).getText()).append(';');
			ViewGroup replies = row.findViewById(R.id.hv_view);
			// Each reply is bracketed as name then text, as in "[王建国:可以，但要注意感染风险。]".
			for (int j = 0; j < replies.getChildCount(); j++) {
				out.append('[').append(((TextView) replies.getChildAt(j).findViewById(R.id.name)).getText())
						.append(((TextView) replies.getChildAt(j).findViewById(R.id.textView)).getText()).append(']');
			}
		}
		return out.toString();
	}

	/** The view of the detail list's comment row at this index (0 = the first comment). */
	private static View commentRow(CaseDiscussionDetailsActivity d, int index) {
		ListView rows = d.findViewById(R.id.xlist);
		// Index 0 sits at headers + 2, the same start that comments uses.
		return rows.getAdapter().getView(rows.getHeaderViewsCount() + 2 + index, null, rows);
	}

	private static void send(CaseDiscussionDetailsActivity d, String text) {
		type(d, R.id.editText, text);
		tap(d.findViewById(R.id.send));
	}

	@Test
	public void discussionShowsTheExpertAnswerAndComments() {
		loggedIn();
		CaseDiscussionDetailsActivity d = openDiscussion(0);
		ListView rows = d.findViewById(R.id.xlist);
		View header = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("病例讨论：急性闭角型青光眼大发作", ((TextView) header.findViewById(R.id.text1)).getText().toString());
		assertEquals("王建国", ((TextView) header.findViewById(R.id.name_zhuanjia)).getText().toString());
		assertEquals("眼压控制后需复查房角，评估对侧眼并尽早预防性处理。", ((TextView) header.findViewById(R.id.zhuanjia_content)).getText().toString());
		// Row headers + 1 holds the count line.
		assertEquals("2条评论", rowText(rows, rows.getHeaderViewsCount() + 1, R.id.textView));
		assertEquals("李明:前房穿刺可以快速降压吗？;[王建国:可以，但要注意感染风险。]张华:对侧眼也做了周切。;", comments(d));
		assertOnScreen(rows);
		shot(d, "case_discussion_detail");
		tap(header.findViewById(R.id.zhuanjia));
		Intent answer = shadowOf(d).getNextStartedActivity();
		assertEquals(WebADActivity.class.getName(), answer.getComponent().getClassName());
		// The expert block opens the answer page in WebADActivity, and the other block opens the
		// discussion page. Both use id 401.
		assertEquals(server.base + "page/answer?id=401", answer.getStringExtra("url"));
		tap(header.findViewById(R.id.nozhuanjia));
		assertEquals(server.base + "page/discussion?id=401", shadowOf(d).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void commentAndReplyShowAfterSending() {
		JsonObject u = newUser();
		// authen 1 is set on the server record before logging in. The plain loggedIn user in the
		// next test is refused with the 实名认证 toast.
		u.addProperty("authen", 1);
		waitForStart(login(u.get("mobile").getAsString(), "123456"));
		CaseDiscussionDetailsActivity d = openDiscussion(3);
		// A lone space counts as empty content.
		send(d, " ");
		assertEquals("请输入评论内容", waitForToast());
		send(d, "建议先查三棱镜度");
		waitFor(() -> comments(d).equals("李明:建议先查三棱镜度;"));
		tap(commentRow(d, 0).findViewById(R.id.root));
		// Tapping a comment turns the input into a reply: its hint becomes 回复:name#.
		assertEquals("回复:李明#", ((TextView) d.findViewById(R.id.editText)).getHint().toString());
		send(d, "已查，33棱镜度");
		waitFor(() -> comments(d).equals("李明:建议先查三棱镜度;[李明:已查，33棱镜度]"));
		// The input is cleared after a reply is sent.
		assertEquals("", ((TextView) d.findViewById(R.id.editText)).getText().toString());
		// openDiscussion(3) opened discussion 404. The reply is stored as a subcomment of its one
		// comment, not as a second comment.
		JsonArray stored = discussion(404).getAsJsonArray("comments");
		assertEquals(1, stored.size());
		assertEquals(u.get("uid").getAsString(), stored.get(0).getAsJsonObject().get("uid").getAsString());
		assertEquals("已查，33棱镜度", stored.get(0).getAsJsonObject().getAsJsonArray("subcomment").get(0).getAsJsonObject().get("txt").getAsString());
	}

	@Test
	public void onlyLoggedInAuthenticatedDoctorsComment() {
		// The screen is opened directly with id 405 and nobody logged in, so the send is refused
		// with the register toast.
		CaseDiscussionDetailsActivity out = Robolectric.buildActivity(CaseDiscussionDetailsActivity.class,
				new Intent().putExtra("ListView_id", 405)).setup().get();
		send(out, "未登录");
		assertEquals("请您注册应用", waitForToast());
		loggedIn();
		CaseDiscussionDetailsActivity d = openDiscussion(4);
		send(d, "未认证");
		assertEquals("请您实名认证后应用", waitForToast());
		// Neither attempt left a comment on the server.
		assertEquals(0, discussion(405).getAsJsonArray("comments").size());
	}

	@Test
	public void searchFindsDiscussionsAndPagesOnPullUp() throws Exception {
		SearchCaseDiscussionActivity a = Robolectric.buildActivity(SearchCaseDiscussionActivity.class).setup().get();
		PullToRefreshListView results = a.findViewById(R.id.xlist);
		ListView list = results.getRefreshableView();
		type(a, R.id.titlesearch_center, "病例讨论");
		tap(a.findViewById(R.id.titlesearch_right));
		// A page holds 10 results, and the count adds the pull-to-refresh list's header and footer
		// views.
		waitFor(() -> list.getAdapter().getCount() == 10 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertOnScreen(list);
		shot(a, "case_discussion_search");
		// The pull-up listener is read from PullToRefreshBase's private field mOnRefreshListener2
		// and called directly, in place of a drag gesture.
		Field pull = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		pull.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) pull.get(results)).onPullUpToRefresh(results);
		// The second page brings 2 more, 12 in all, so the last one sits at headers + 11.
		waitFor(() -> list.getAdapter().getCount() == 12 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals("病例讨论：视神经炎的鉴别诊断", rowText(list, list.getHeaderViewsCount() + 11, R.id.tv_item_case_discussion_title));

		// A new search replaces the results, giving 3 rows for 青光眼.
		type(a, R.id.titlesearch_center, "青光眼");
		tap(a.findViewById(R.id.titlesearch_right));
		waitFor(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals("病例讨论：葡萄膜炎继发青光眼", rowText(list, list.getHeaderViewsCount() + 2, R.id.tv_item_case_discussion_title));
		// The first result opens 401, the same discussion as the first entry of the home-grid
		// list.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CaseDiscussionDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(401, detail.getIntExtra("ListView_id", -1));
		CaseDiscussionDetailsActivity d = details(detail);
		View header = header(d);
		assertEquals(View.VISIBLE, header.findViewById(R.id.zhuanjia).getVisibility());
		assertEquals("专家点评：先降眼压再行激光周切", ((TextView) header.findViewById(R.id.text2)).getText().toString());
		assertEquals(View.VISIBLE, header.findViewById(R.id.text2).getVisibility());
		assertEquals("眼压控制后需复查房角，评估对侧眼并尽早预防性处理。", ((TextView) header.findViewById(R.id.zhuanjia_content)).getText().toString());
		// The loader's key for a view is the URI followed by '_' and the target size, so only its
		// start is compared.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) header.findViewById(R.id.imageView))
				.startsWith(Constant.SERVER_HOST + "img/discussion/401.png_"));
		shot(d, "case_discussion_from_search");
	}
}
