/*
 * Drives the journal screens under Robolectric against the test server's store. Each test seeds
 * subscription rows for the signed-in user and opens a screen from the home entry or a hand-built
 * intent. It then waits for lists that load from the server before checking labels, started
 * intents, toasts and the rows the server wrote. myJournals and articlesOfFirstJournal are the
 * shared entry paths, and subscription reads back what subscribe and cancel taps stored. Toasts
 * raised before any request are read straight from ShadowToast, while those that follow a server
 * reply go through waitForToast.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elroro.ophthalmology.activity.DocDetailsActivityold;
import com.elroro.ophthalmology.activity.JournalActivity;
import com.elroro.ophthalmology.activity.JournalAddActivity;
import com.elroro.ophthalmology.activity.JournalContentDetailsActivity;
import com.elroro.ophthalmology.activity.JournalContentListActivity;
import com.elroro.ophthalmology.activity.JournalSearchActivity;
import com.elroro.ophthalmology.activity.JournalSearchContentListActivity;
import com.elroro.ophthalmology.activity.QikanActivityThree;
import com.elroro.ophthalmology.activity.QikanActivityTwo;
import com.elroro.ophthalmology.activity.QikanDetailsActivity;
import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.bean.QikanBean;
import com.elroro.ophthalmology.dialog.DialogEdit;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.FileUtils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My journals, subscriptions, a journal's articles, article search, article detail, journal issues, journal details. */
@RunWith(RobolectricTestRunner.class)
public class JournalScreensTest extends GuideScreensBase {
	/** The journals of the home grid, for a new user (of this authentication state) who follows these journals. */
	private static ActivityController<JournalActivity> myJournals(int authen, int... followed) {
		// Journal ids are stored as strings under magazine_id, matching the string comparison in
		// subscription; authen only reaches the intent fromHome builds.
		Intent in = fromHome("眼科期刊", authen);
		// Inserts hold the store's lock, as subscription does, so they cannot interleave with
		// other code locking the same object.
		synchronized (server.store) {
			for (int j : followed) server.store.insert("subscriptions", com.google.gson.JsonParser.parseString(
					"{\"uid\": \"" + user.get("uid").getAsString() + "\", \"magazine_id\": \"" + j + "\"}").getAsJsonObject());
		}
		// Checking the routed class first makes a wrong home entry fail here instead of inside
		// buildActivity.
		assertEquals(JournalActivity.class.getName(), in.getComponent().getClassName());
		// setup() takes the activity through create, start and resume; the controller is returned
		// so a caller can pause and resume it to force a reload.
		return Robolectric.buildActivity(JournalActivity.class, in).setup();
	}

	/**
	 * Looks up the current user's row for one journal id; the tests read a non-null result as
	 * subscribed and null as cancelled.
	 */
	private static JsonObject subscription(int journal) {
		synchronized (server.store) {
			return server.store.first("subscriptions", o -> o.get("uid").getAsString().equals(user.get("uid").getAsString())
					&& o.get("magazine_id").getAsString().equals(String.valueOf(journal)));
		}
	}

	/**
	 * Follows journal 1 only, so the grid settles at two cells, that journal and the trailing add
	 * cell, and tapping cell 0 opens its article list.
	 */
	private static JournalContentListActivity articlesOfFirstJournal(int authen) {
		JournalActivity journals = myJournals(authen, 1).get();
		GridView grid = journals.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		return open(JournalContentListActivity.class, shadowOf(journals).getNextStartedActivity());
	}

	@Test
	public void myJournalsOpenTheirArticlesTheAddScreenAndTheSearch() {
		// Following journals 1 and 3 gives three cells: the two journals in that order, then the
		// add cell.
		JournalActivity journals = myJournals(0, 1, 3).get();
		GridView grid = journals.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("期刊", title(journals));
		assertEquals("中华眼科杂志", text(grid.getAdapter().getView(0, null, grid), R.id.textView));
		assertEquals("眼科新进展", text(grid.getAdapter().getView(1, null, grid), R.id.textView));
		// The add cell carries no name; tapping it below opens the add screen rather than an
		// article list.
		assertEquals("", text(grid.getAdapter().getView(2, null, grid), R.id.textView));
		assertOnScreen(grid);
		shot(journals, "my-journals");
		// Position 1 is the second followed journal, so the intent carries its id 3, not the
		// position.
		grid.performItemClick(null, 1, 1);
		Intent articles = shadowOf(journals).getNextStartedActivity();
		assertEquals(JournalContentListActivity.class.getName(), articles.getComponent().getClassName());
		assertEquals(3, articles.getIntExtra("id", -1));
		assertOnScreen(grid.getChildAt(2));
		grid.performItemClick(null, 2, 2);
		assertEquals(JournalAddActivity.class.getName(), shadowOf(journals).getNextStartedActivity().getComponent().getClassName());
		assertOnScreen(journals.findViewById(R.id.titlebar_rightview));
		// The title bar's right button on this screen goes to article search, not journal search.
		tap(journals.findViewById(R.id.titlebar_rightview));
		assertEquals(JournalSearchContentListActivity.class.getName(), shadowOf(journals).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void journalsAreSubscribedAndCancelledThenShowInMyJournals() {
		// With nothing followed, only the add cell is present; the controller is kept for the
		// pause and resume below.
		ActivityController<JournalActivity> back = myJournals(0);
		JournalActivity journals = back.get();
		GridView grid = journals.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		JournalAddActivity add = open(JournalAddActivity.class, shadowOf(journals).getNextStartedActivity());
		ListView lv = add.findViewById(R.id.journal_list);
		// Every journal in the store is listed, followed or not.
		waitRows(lv, server.store.table("journals").size());
		assertEquals("中华眼视光学与视觉科学杂志", text(row(lv, 1), R.id.tv_title));
		assertEquals("订阅", text(row(lv, 1), R.id.status));
		assertOnScreen(lv);
		shot(add, "journal-subscribe");

		// Subscribing writes the row for journal 2 and, once the reply arrives, flips the label to
		// 取消.
		tap(row(lv, 1).findViewById(R.id.status));
		assertEquals("订阅成功", waitForToast());
		assertNotNull(subscription(2));
		waitFor(() -> text(row(lv, 1), R.id.status).equals("取消"));
		// After pause and resume the grid shows the new subscription at position 0, ahead of the
		// add cell.
		back.pause().resume();
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("中华眼视光学与视觉科学杂志", text(grid.getAdapter().getView(0, null, grid), R.id.textView));

		// The same control now cancels: the row is deleted and the label returns to 订阅.
		tap(row(lv, 1).findViewById(R.id.status));
		assertEquals("已取消订阅", waitForToast());
		assertNull(subscription(2));
		waitFor(() -> text(row(lv, 1), R.id.status).equals("订阅"));
	}

	@Test
	public void journalSearchFindsJournalsByNameToSubscribe() {
		JournalActivity journals = myJournals(0).get();
		GridView grid = journals.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		JournalAddActivity add = open(JournalAddActivity.class, shadowOf(journals).getNextStartedActivity());
		assertOnScreen(add.findViewById(R.id.titlebar_rightview));
		tap(add.findViewById(R.id.titlebar_rightview));
		JournalSearchActivity search = open(JournalSearchActivity.class, shadowOf(add).getNextStartedActivity());
		// An empty search is refused with a toast before any request, so the latest toast is read
		// directly.
		tap(search.findViewById(R.id.tv_search));
		assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());
		type(search, R.id.et_search, "Ophthalmology");
		tap(search.findViewById(R.id.tv_search));
		ListView lv = search.findViewById(R.id.journal_list);
		// Two rows come back; row 1 is journal 5, which is subscribed to straight from the
		// results.
		waitRows(lv, 2);
		assertEquals("JAMA Ophthalmology", text(row(lv, 1), R.id.tv_title));
		assertOnScreen(lv);
		tap(row(lv, 1).findViewById(R.id.status));
		assertEquals("订阅成功", waitForToast());
		assertNotNull(subscription(5));
		waitFor(() -> text(row(lv, 1), R.id.status).equals("取消"));
	}

	@Test
	public void articlesOfAJournalListNewestFirstAndTheirPdfsOpenForAConfirmedDoctor() {
		// Authentication state 1 allows downloads; in state 0 the same tap only shows the
		// real-name prompt, as a later test checks.
		JournalContentListActivity list = articlesOfFirstJournal(1);
		ListView lv = list.findViewById(R.id.content_list);
		// Seven articles, newest first: row 0 has the magazine_7 PDF, and row 6 is the article
		// with id 1.
		waitRows(lv, 7);
		assertEquals("期刊列表", title(list));
		View latest = row(lv, 0);
		assertEquals("白内障术后干眼的发生", text(latest, R.id.tv_name));
		assertEquals("作者：刘洋", text(latest, R.id.tv_info));
		assertEquals("下载", text(latest, R.id.tv_issue));
		assertOnScreen(lv);
		shot(list, "journal-articles");

		// The toast names the file once the download is queued; waitDownloaded then waits for that
		// URL before the label changes.
		tapDownload(latest.findViewById(R.id.tv_issue));
		assertEquals("已添加下载，在PDF文件下：magazine_7.pdf", ShadowToast.getTextOfLatestToast());
		waitDownloaded(list, Constant.SERVER_HOST + "pdf/magazine_7.pdf");
		// The row is looked up again instead of reusing latest, so the check reads the view the
		// list shows now.
		assertEquals("已下载", text(row(lv, 0), R.id.tv_issue));
		// Once downloaded, the label opens the local viewer, passing the article title and the
		// path under the download directory.
		tap(row(lv, 0).findViewById(R.id.tv_issue));
		Intent viewer = shadowOf(list).getNextStartedActivity();
		assertEquals(DocDetailsActivityold.class.getName(), viewer.getComponent().getClassName());
		assertEquals("白内障术后干眼的发生", viewer.getStringExtra("name"));
		assertEquals(FileUtils.getDownloadPath() + "magazine_7.pdf", viewer.getStringExtra("path"));

		// Tapping the row, not its download label, opens the detail of the oldest article, id 1.
		click(lv, 6);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(JournalContentDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("id", -1));
	}

	@Test
	public void articleSearchFindsArticlesAndOpensTheirDetailAndPdf() {
		// The search button works with nothing followed; state 1 lets the download below proceed.
		JournalActivity journals = myJournals(1).get();
		tap(journals.findViewById(R.id.titlebar_rightview));
		JournalSearchContentListActivity search = open(JournalSearchContentListActivity.class, shadowOf(journals).getNextStartedActivity());
		tap(search.findViewById(R.id.tv_search));
		assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());
		type(search, R.id.et_search, "近视");
		tap(search.findViewById(R.id.tv_search));
		ListView lv = search.findViewById(R.id.content_list);
		waitRows(lv, 1);
		assertEquals("近视防控的循证进展", text(row(lv, 0), R.id.tv_name));
		assertOnScreen(lv);
		shot(search, "article-search");
		click(lv, 0);
		// The only hit is article 2, and that id goes to the detail screen.
		assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("id", -1));

		tapDownload(row(lv, 0).findViewById(R.id.tv_issue));
		waitDownloaded(search, Constant.SERVER_HOST + "pdf/magazine_2.pdf");
		tap(row(lv, 0).findViewById(R.id.tv_issue));
		Intent viewer = shadowOf(search).getNextStartedActivity();
		// Unlike the journal's article list, the viewer opened from search is named after the
		// journal, not the article.
		assertEquals("中华眼科杂志", viewer.getStringExtra("name"));
		assertEquals(FileUtils.getDownloadPath() + "magazine_2.pdf", viewer.getStringExtra("path"));
	}

	@Test
	public void articleDetailIsFavouritedSharedMailedAndOpensTheOriginal() {
		JournalContentListActivity list = articlesOfFirstJournal(0);
		ListView lv = list.findViewById(R.id.content_list);
		waitRows(lv, 7);
		click(lv, 6);
		JournalContentDetailsActivity detail = open(JournalContentDetailsActivity.class, shadowOf(list).getNextStartedActivity());
		// The detail fills in after its request returns, so wait for the title before reading any
		// field.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_name).length() > 0);
		assertEquals("中华眼科杂志 2026年第10期", text(detail.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("中华眼科杂志", text(detail.getWindow().getDecorView(), R.id.tv_info));
		assertEquals("2026-10-01", text(detail.getWindow().getDecorView(), R.id.tv_time));
		// The page URL is built from the article id and is reused by the web view, the share text,
		// the e-mail and the original-link screen.
		String page = Constant.SERVER_HOST + "magazine/page?id=1";
		WebView web = detail.findViewById(R.id.webview);
		assertEquals(page, web.getUrl());
		// Fetching the page checks the server serves content at that URL, not only that the web
		// view points at it.
		assertTrue(fetch(page).contains("编辑部"));
		assertOnScreen(detail.findViewById(R.id.tv_name));
		shot(detail, "article-detail");

		View fav = detail.findViewById(R.id.titlebar_rightview_0);
		assertOnScreen(fav);
		// The button toggles: the first tap stores a qikan favourite for article 1, and the second
		// removes it.
		tap(fav);
		assertEquals("收藏成功", waitForToast());
		assertNotNull(favorite("qikan", 1));
		tap(fav);
		assertEquals("取消收藏", waitForToast());
		assertNull(favorite("qikan", 1));

		tap(detail.findViewById(R.id.titlebar_rightview));
		// Sharing goes through a chooser, so the send intent is unwrapped from EXTRA_INTENT; its
		// text is the title, a space and the page URL.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("中华眼科杂志 2026年第10期 " + page, share.getStringExtra(Intent.EXTRA_TEXT));

		// The download button opens the e-mail dialog; committing stores an emails row for this
		// user carrying the page URL.
		tap(detail.findViewById(R.id.download));
		DialogEdit mail = (DialogEdit) ShadowDialog.getLatestDialog();
		((EditText) mail.findViewById(R.id.tv_content)).setText("doctor@hospital.cn");
		tap(mail.findViewById(R.id.btn_commit));
		assertEquals("已发送到邮箱", waitForToast());
		JsonObject sent = server.store.first("emails", o -> o.get("uid").getAsString().equals(user.get("uid").getAsString()));
		assertEquals(page, sent.get("url").getAsString());

		tap(detail.findViewById(R.id.to_webview));
		Intent original = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebADActivity.class.getName(), original.getComponent().getClassName());
		assertEquals(page, original.getStringExtra("url"));
	}

	@Test
	public void articlePdfNeedsAConfirmedDoctorAndAnArticleWithoutAnOriginalSaysSo() {
		JournalContentListActivity list = articlesOfFirstJournal(0);
		ListView lv = list.findViewById(R.id.content_list);
		waitRows(lv, 7);
		// In state 0, row 3's download is refused with the real-name prompt, and its label stays
		// 下载.
		tap(row(lv, 3).findViewById(R.id.tv_issue));
		assertEquals("请您实名认证后应用", ShadowToast.getTextOfLatestToast());
		assertEquals("下载", text(row(lv, 3), R.id.tv_issue));
		// Row 0, the newest article, has no original link, so to_webview only toasts and starts no
		// activity.
		click(lv, 0);
		JournalContentDetailsActivity detail = open(JournalContentDetailsActivity.class, shadowOf(list).getNextStartedActivity());
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_name).length() > 0);
		tap(detail.findViewById(R.id.to_webview));
		assertEquals("原文连接数据！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void journalIssuesPageAndAnIssueListsItsArticles() {
		// As the journals tab of the home (HomeFragment_Four) hands on the journal tapped
		loggedIn();
		// The bean carries only id, title and factor text: the title becomes the screen title and
		// the factor fills tv_item_shouce_time.
		QikanBean journal = new QikanBean();
		journal.setId(1);
		journal.setTitle("中华眼科杂志");
		journal.setFactor("影响因子 1.8");
		// The intent names the package explicitly and passes the bean as the mQikanBean extra.
		QikanActivityTwo issues = open(QikanActivityTwo.class, new Intent().setClassName("com.visionly.doctor",
				QikanActivityTwo.class.getName()).putExtra("mQikanBean", journal));
		PullToRefreshListView ptr = issues.findViewById(R.id.lv_qikan_next);
		ListView lv = ptr.getRefreshableView();
		// The first page holds five issues; one pull adds the 2026年第5期 issue, and a second pull
		// adds nothing and toasts instead.
		waitRows(lv, 5);
		assertEquals("中华眼科杂志", title(issues));
		assertEquals("影响因子 1.8", text(issues.getWindow().getDecorView(), R.id.tv_item_shouce_time));
		assertOnScreen(ptr);
		shot(issues, "journal-issues");
		pull(ptr, true);
		waitRows(lv, 6);
		assertEquals("2026年第5期", text(row(lv, 6), R.id.tv_item_shouce_next));
		pull(ptr, true);
		assertEquals("没有更多数据了", waitForToast());
		assertEquals(6, items(lv));

		// Tapping an issue passes the journal's id 1 as typeId to that issue's article list.
		click(lv, 1);
		Intent in = shadowOf(issues).getNextStartedActivity();
		assertEquals(1, in.getIntExtra("typeId", -1));
		QikanActivityThree articles = open(QikanActivityThree.class, in);
		ListView rows = ((PullToRefreshListView) articles.findViewById(R.id.lv_qikan_next)).getRefreshableView();
		waitRows(rows, 5);
		assertEquals("2026年第10期", title(articles));
		// The issue becomes the screen title, and each row joins the journal name with the issue.
		assertEquals("中华眼科杂志 2026年第10期", text(row(rows, 1), R.id.tv_item_shouce_next));
		assertOnScreen(rows);
		shot(articles, "issue-articles");
		click(rows, 2);
		Intent page = shadowOf(articles).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// Rows here open the plain WebViewActivity with the article's page URL, whose served HTML
		// contains the article title.
		assertEquals(Constant.SERVER_HOST + "magazine/page?id=2", page.getStringExtra("url"));
		assertTrue(fetch(page.getStringExtra("url")).contains("近视防控的循证进展"));
	}

	@Test
	public void journalDetailsScreenOpensFromTheHost() {
		// Opened with no extras: the checks are only that the title bar renders and that back
		// finishes the screen.
		QikanDetailsActivity details = open(QikanDetailsActivity.class, new Intent().setClassName("com.visionly.doctor",
				QikanDetailsActivity.class.getName()));
		assertEquals("期刊详情", title(details));
		assertOnScreen(details.findViewById(R.id.titleactionbar));
		tap(details.findViewById(R.id.titlebar_leftview));
		assertTrue(details.isFinishing());
	}
}
