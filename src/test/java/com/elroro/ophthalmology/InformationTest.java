/*
 * Robolectric tests for the news screen opened from the grid item: channel pages in a ViewPager,
 * the channel strip, title search, an item's detail with its comments and replies, favouriting,
 * sharing and the rules for commenting. news() builds the screen and waits for its four channel
 * pages. detail(id) builds on news(): it taps row id - 1 of page 0 and starts the detail from the
 * recorded intent. In a detail's list, rows 0 and 1 come before the comments, with row 1 showing
 * the comment count, so the newest comment is row 2; send() waits on that row.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.InfoDetailsActivity;
import com.elroro.ophthalmology.activity.InformationActivity;
import com.elroro.ophthalmology.activity.SearchListActivity;
import com.elroro.ophthalmology.utils.Constant;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** News by channel, news search, a news item, its favourite, sharing it, comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest extends NewsScreenTest {
	/** The news screen as the old home grid opens it, once its channels are loaded. */
	private static InformationActivity news() {
		InformationActivity a = start(fromGrid("惟视资讯"), InformationActivity.class);
		ViewPager pager = a.findViewById(R.id.viewPager);
		// The pager adapter reaching 4 pages means the channels have loaded.
		waitFor(() -> pager.getAdapter().getCount() == 4);
		assertOnScreen(page(pager));
		return a;
	}

	/** Opens news item id (page 0 lists them all, in id order) and waits for its detail. */
	private static InfoDetailsActivity detail(int id) {
		InformationActivity a = news();
		ListView list = page(a.findViewById(R.id.viewPager)).findViewById(R.id.xlist);
		// Page 0 lists items in id order, so item N is row N - 1. For example, detail(2) taps row
		// 1.
		tap(row(list, id - 1).findViewById(R.id.root));
		Intent in = waitForStart(a);
		// The item id travels as ListView_id; the -1 default makes a missing extra fail the check.
		assertEquals(id, in.getIntExtra("ListView_id", -1));
		InfoDetailsActivity d = start(in, InfoDetailsActivity.class);
		ListView rows = d.findViewById(R.id.xlist);
		// Waits until the detail list has rows, meaning the item has loaded.
		waitFor(() -> items(rows).getCount() > 0);
		assertOnScreen(rows);
		return d;
	}

	private static ListView comments(InfoDetailsActivity d) {
		return d.findViewById(R.id.xlist);
	}

	/** Sends the text in the comment box and waits until the reloaded detail shows it. */
	private static void send(InfoDetailsActivity d, String txt) {
		type(d, R.id.editText, txt);
		tap(d.findViewById(R.id.send));
		// Waits for more than two entries and for row 2 to contain the text. Row 2 is where a new
		// top comment, or a reply under it, appears.
		waitFor(() -> items(comments(d)).getCount() > 2 && byText(row(comments(d), 2), txt) != null);
	}

	@Test
	public void channelsArePagesAndTheStripJumpsToOne() {
		loggedIn();
		InformationActivity a = news();
		ViewPager pager = a.findViewById(R.id.viewPager);
		TextView title = a.findViewById(R.id.titlebar_centerview);
		assertEquals("最新", title.getText().toString());
		ListView all = page(pager).findViewById(R.id.xlist);
		// Page 0, titled 最新, lists all 7 news items.
		assertEquals(7, items(all).getCount());
		assertEquals("青光眼早筛指南更新", text(row(all, 0), R.id.title));
		assertOnScreen(all);
		shot(a, "news");

		// The title bar's right view shows the strip of 4 channel labels. Tapping the third label
		// moves the pager to that channel and updates the title.
		tap(a.findViewById(R.id.titlebar_rightview));
		LinearLayout strip = a.findViewById(R.id.id_gallery);
		assertEquals(4, strip.getChildCount());
		tap(strip.getChildAt(2).findViewById(R.id.textView));
		assertEquals("科研", title.getText().toString());
		ListView science = page(pager).findViewById(R.id.xlist);
		assertEquals(2, items(science).getCount());
		assertEquals("人工智能读片研究", text(row(science, 1), R.id.title));
		tap(row(science, 1).findViewById(R.id.root));
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoDetailsActivity.class.getName(), in.getComponent().getClassName());
		// Row 1 of the 科研 channel is item 5.
		assertEquals(5, in.getIntExtra("ListView_id", -1));
	}

	@Test
	public void theLatestPageKeepsAllNewsWhileAChannelIsShown() {
		loggedIn();
		InformationActivity a = news();
		tap(a.findViewById(R.id.titlebar_rightview));
		tap(((LinearLayout) a.findViewById(R.id.id_gallery)).getChildAt(2).findViewById(R.id.textView));
		assertEquals("科研", ((TextView) a.findViewById(R.id.titlebar_centerview)).getText().toString());
		// Page 0's list still holds all 7 items while another channel is shown.
		ListView latest = listOfPage(a.findViewById(R.id.viewPager), 0);
		assertEquals(7, items(latest).getCount());
		assertEquals("青光眼早筛指南更新", text(row(latest, 0), R.id.title));
	}

	@Test
	public void searchFindsNewsByTitleAndOpensTheItem() {
		loggedIn();
		InformationActivity a = news();
		assertOnScreen(a.findViewById(R.id.titlebar_rightview_0));
		tap(a.findViewById(R.id.titlebar_rightview_0));
		SearchListActivity s = start(shadowOf(a).getNextStartedActivity(), SearchListActivity.class);
		tap(s.findViewById(R.id.tv_search));
		// An empty search is refused with a toast.
		assertEquals("搜索条件不能为空", waitForToast());

		type(s, R.id.et_search, "眼科");
		tap(s.findViewById(R.id.tv_search));
		ListView list = s.findViewById(R.id.xlist);
		// The query 眼科 matches 2 titles; the second result is item 7.
		waitFor(() -> items(list).getCount() == 2);
		assertEquals("全国眼科年会开幕", text(row(list, 0), R.id.title));
		assertOnScreen(list);
		shot(s, "news-search");
		tap(row(list, 1).findViewById(R.id.root));
		Intent in = shadowOf(s).getNextStartedActivity();
		assertEquals(InfoDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(7, in.getIntExtra("ListView_id", -1));
	}

	@Test
	public void anItemShowsItsCommentsWithTheirReplies() {
		loggedIn();
		InfoDetailsActivity d = detail(2);
		// Three entries: the two leading rows and a single comment.
		assertEquals(3, items(comments(d)).getCount());
		assertEquals("1条评论", text(row(comments(d), 1), R.id.textView));
		View comment = row(comments(d), 2);
		assertEquals("日间手术的随访很关键", text(comment, R.id.text));
		assertEquals("李明", text(comment, R.id.name));
		LinearLayout replies = comment.findViewById(R.id.hv_view);
		assertEquals(1, replies.getChildCount());
		assertEquals("同意，术后第一天必须复查", text(replies.getChildAt(0), R.id.textView));
		// A reply shows its author's name followed by a colon.
		assertEquals("李明:", text(replies.getChildAt(0), R.id.name));
		assertOnScreen(comments(d));
		shot(d, "news-detail");
	}

	@Test
	public void favouriteTogglesOnTheServer() {
		JsonObject u = loggedIn();
		InfoDetailsActivity d = detail(3);
		assertOnScreen(d.findViewById(R.id.titlebar_rightview_0));
		tap(d.findViewById(R.id.titlebar_rightview_0));
		// The first tap stores a favourite with type zixun and the item id as the string "3"; the
		// second tap removes it.
		assertEquals("收藏成功", waitForToast());
		JsonObject f = server.store.first("favorites", o -> o.get("uid").getAsString().equals(u.get("uid").getAsString()));
		assertEquals("zixun", f.get("type").getAsString());
		assertEquals("3", f.get("item_id").getAsString());
		assertOnScreen(d.findViewById(R.id.titlebar_rightview_0));
		tap(d.findViewById(R.id.titlebar_rightview_0));
		assertEquals("取消收藏", waitForToast());
		assertNull(server.store.first("favorites", o -> o.get("uid").getAsString().equals(u.get("uid").getAsString())));
	}

	@Test
	public void shareSendsTheTitleAndThePage() {
		loggedIn();
		InfoDetailsActivity d = detail(4);
		tap(d.findViewById(R.id.titlebar_rightview));
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing goes through a chooser. The text is the title, a space, then
		// Constant.SERVER_HOST followed by info/page?id=4.
		assertEquals("视网膜基因治疗进展 " + Constant.SERVER_HOST + "info/page?id=4", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aCommentAndRepliesToItAndToAReplyLandUnderIt() {
		doctor();
		InfoDetailsActivity d = detail(5);
		tap(d.findViewById(R.id.send));
		assertEquals("评论内容不能为空", waitForToast());
		send(d, "很有启发");
		View comment = row(comments(d), 2);
		assertEquals("很有启发", text(comment, R.id.text));

		tap(comment.findViewById(R.id.root));
		// Tapping a comment turns the box into a reply, with the comment author's name in the
		// hint.
		assertEquals("回复:李明#", ((EditText) d.findViewById(R.id.editText)).getHint().toString());
		send(d, "谢谢");
		LinearLayout replies = row(comments(d), 2).findViewById(R.id.hv_view);
		assertEquals(1, replies.getChildCount());

		// Tapping an existing reply and sending adds a second reply under the same comment. The
		// list still has 3 entries, while the server holds 3 comment records for item 5.
		tap(replies.getChildAt(0));
		send(d, "再补充一点");
		assertEquals(3, items(comments(d)).getCount());
		replies = row(comments(d), 2).findViewById(R.id.hv_view);
		assertEquals(2, replies.getChildCount());
		assertEquals("再补充一点", text(replies.getChildAt(1), R.id.textView));
		assertEquals(3, server.store.find("comments", c -> c.get("cid").getAsInt() == 5).size());
	}

	@Test
	public void commentingNeedsALoginAndAConfirmedName() {
		// Built directly without a login, so sending is refused before any text is checked.
		InfoDetailsActivity out = Robolectric.buildActivity(InfoDetailsActivity.class,
				new Intent().putExtra("ListView_id", 6)).setup().get();
		tap(out.findViewById(R.id.send));
		assertEquals("请您注册应用", waitForToast());

		loggedIn();
		InfoDetailsActivity d = detail(6);
		type(d, R.id.editText, "未认证");
		tap(d.findViewById(R.id.send));
		assertEquals("请您实名认证后应用", waitForToast());
		// The refused comment never reaches the server's comments for item 6.
		assertTrue(server.store.find("comments", c -> c.get("cid").getAsInt() == 6).isEmpty());
	}
}
