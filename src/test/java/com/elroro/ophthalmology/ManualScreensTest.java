/*
 * Walks the pocket manual from the home grid down to its files. The flow goes from the manual
 * list, to a manual's sections, to a section's files, where a page opens in WebViewActivity and a
 * PDF is first downloaded and then shown in the PDF viewer. Manual search opens a result list or,
 * when nothing matches, a toast and an empty list. The old manual list is started directly and
 * opens a section's server page in a WebView.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elroro.ophthalmology.activity.DocDetailsActivityold;
import com.elroro.ophthalmology.activity.ManualDetailActivity;
import com.elroro.ophthalmology.activity.ManualList_oldActivity;
import com.elroro.ophthalmology.activity.ShouCeActivity;
import com.elroro.ophthalmology.activity.ShouCeActivitySearch;
import com.elroro.ophthalmology.activity.ShouCeActivityThree;
import com.elroro.ophthalmology.activity.ShouCeActivityTwo;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.FileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ShouCeBean;

/** The pocket manual (manuals, sections, files as PDF or page), manual search, the old manual list. */
@RunWith(RobolectricTestRunner.class)
public class ManualScreensTest extends GuideScreensBase {
	/**
	 * Each pull-to-refresh list wraps an inner ListView, and its rows are read through that inner
	 * view.
	 */
	private static ListView rows(android.app.Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	@Test
	public void pocketManualLeadsFromAManualThroughItsSectionsToPagesAndPdfs() {
		ShouCeActivity manuals = open(ShouCeActivity.class, fromHome("诊疗手册"));
		ListView lv = rows(manuals, R.id.lv_meeting);
		waitRows(lv, 5);
		// Entries in the pull-to-refresh lists are read from index 1 onward, while the plain list
		// in the old manual screen starts at 0.
		assertEquals("眼科临床手册", text(row(lv, 1), R.id.tv_item_shouce_title));
		assertEquals("眼科学会", text(row(lv, 1), R.id.tv_item_shouce_zuozhe));
		assertOnScreen(lv);
		shot(manuals, "manuals");
		// The second tab reloads the same list with two rows, and the first tab brings back the
		// five; the tap on row 1 therefore picks from the first tab's data.
		tap(manuals.findViewById(R.id.layout_meeting_zt));
		waitRows(lv, 2);
		assertEquals("Retina Handbook", text(row(lv, 2), R.id.tv_item_shouce_title));
		tap(manuals.findViewById(R.id.layout_meeting_hy));
		waitRows(lv, 5);
		click(lv, 1);

		Intent in = shadowOf(manuals).getNextStartedActivity();
		// The manual passed to the sections screen carries its cover URL, built from the server
		// host.
		assertEquals(Constant.SERVER_HOST + "covers/manual_1.png", ((ShouCeBean) in.getSerializableExtra("mShouCeBean")).getUrl());
		ShouCeActivityTwo sections = open(ShouCeActivityTwo.class, in);
		ListView sv = rows(sections, R.id.lv_shouce_next);
		waitRows(sv, 5);
		assertEquals("眼科临床手册", title(sections));
		assertEquals("2025-09", text(sections.getWindow().getDecorView(), R.id.tv_item_shouce_time));
		assertEquals("眼睑疾病", text(row(sv, 1), R.id.tv_item_shouce_next));
		assertOnScreen(sv);
		shot(sections, "manual-sections");
		click(sv, 1);

		ShouCeActivityThree files = open(ShouCeActivityThree.class, shadowOf(sections).getNextStartedActivity());
		ListView fv = rows(files, R.id.lv_shouce_next);
		waitRows(fv, 5);
		assertEquals("眼睑疾病", title(files));
		assertEquals("眼科临床手册", text(files.getWindow().getDecorView(), R.id.tv_item_shouce_title));
		assertOnScreen(fv);
		shot(files, "manual-files");
		// Row 2 of the files list is a page and row 1 is a PDF, so the two taps take different
		// routes.
		click(fv, 2);
		Intent page = shadowOf(files).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Constant.SERVER_HOST + "manual/page?id=2", page.getStringExtra("url"));
		// Fetching the page URL from the test server confirms that the intent points at real
		// section content.
		assertTrue(fetch(page.getStringExtra("url")).contains("睑板腺囊肿"));

		String pdf = Constant.SERVER_HOST + "pdf/manual_1.pdf";
		// The first tap on the PDF only queues a download, and the toast names the target file.
		startDownload(() -> click(fv, 1));
		assertEquals("已添加下载，在PDF文件下：manual_1.pdf", ShadowToast.getTextOfLatestToast());
		waitDownloaded(files, pdf);
		// Once the file is on disk, the same row opens DocDetailsActivityold with the entry name,
		// the local path under the download folder and the remote URL.
		click(fv, 1);
		Intent viewer = shadowOf(files).getNextStartedActivity();
		assertEquals(DocDetailsActivityold.class.getName(), viewer.getComponent().getClassName());
		assertEquals("睑腺炎", viewer.getStringExtra("name"));
		assertEquals(FileUtils.getDownloadPath() + "manual_1.pdf", viewer.getStringExtra("path"));
		assertEquals(pdf, viewer.getStringExtra("pdf_url"));
	}

	@Test
	public void manualSearchListsMatchingEntriesOrSaysThereAreNone() {
		ShouCeActivity manuals = open(ShouCeActivity.class, fromHome("诊疗手册"));
		type(manuals, R.id.titlesearch_center, "睑");
		// After text is typed, the right title button reads as a confirm button, and tapping it
		// starts the search screen.
		assertEquals("确定", text(manuals.getWindow().getDecorView(), R.id.titlesearch_right));
		tap(manuals.findViewById(R.id.titlesearch_right));
		ShouCeActivitySearch search = open(ShouCeActivitySearch.class, shadowOf(manuals).getNextStartedActivity());
		ListView lv = rows(search, R.id.lv_shouce_next);
		waitRows(lv, 6);
		// The search screen is titled with the keyword itself.
		assertEquals("睑", title(search));
		assertEquals("睑板腺囊肿", text(row(lv, 2), R.id.tv_item_shouce_next));
		assertOnScreen(lv);
		shot(search, "manual-search");
		click(lv, 2);
		assertEquals(Constant.SERVER_HOST + "manual/page?id=2", shadowOf(search).getNextStartedActivity().getStringExtra("url"));

		// A keyword with no matches still opens the search screen; the toast is awaited because it
		// follows the server reply.
		type(manuals, R.id.titlesearch_center, "白内障");
		tap(manuals.findViewById(R.id.titlesearch_right));
		ShouCeActivitySearch none = open(ShouCeActivitySearch.class, shadowOf(manuals).getNextStartedActivity());
		assertEquals("无关键词为白内障的信息", waitForToast());
		assertEquals(0, items(rows(none, R.id.lv_shouce_next)));
	}

	@Test
	public void oldManualListOpensTheServersPageOfTheSectionTapped() {
		// The old list is started with the manual's id and name as extras, the name becoming the
		// title.
		Intent in = new Intent().setClassName("com.visionly.doctor", ManualList_oldActivity.class.getName())
				.putExtra("id", 1).putExtra("name", "眼科临床手册");
		ManualList_oldActivity list = open(ManualList_oldActivity.class, in);
		ListView lv = list.findViewById(R.id.content_list);
		waitRows(lv, 6);
		assertEquals("眼科临床手册", title(list));
		assertEquals("眼睑疾病", text(row(lv, 0), R.id.textView));
		assertOnScreen(lv);
		shot(list, "old-manual-list");
		click(lv, 0);
		ManualDetailActivity detail = open(ManualDetailActivity.class, shadowOf(list).getNextStartedActivity());
		WebView web = detail.findViewById(R.id.webview);
		// Section rows open the server's section page, addressed by the section id, directly in
		// ManualDetailActivity.
		assertEquals(Constant.SERVER_HOST + "manual/section?id=1", web.getUrl());
		assertTrue(fetch(web.getUrl()).contains("睑腺炎"));
		assertOnScreen((View) web.getParent());
		// Robolectric's WebView does not load pages, so the finished callback is called by hand to
		// check that it hides the loading view.
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		assertEquals(View.GONE, detail.findViewById(R.id.LoadingView).getVisibility());
		shot(detail, "manual-detail");
	}
}
