/*
 * Exercises the clinical-guide screens against the test server: the channel tree, a channel's
 * guide list with its download buttons, the PDF viewer, a guide's web detail with its favourite
 * toggle, guide search, and the offline and logged-out cases. Most tests reach a guide list
 * through dryEyeGuides, which logs in a new user from the home grid and taps a child of the first
 * channel group. Downloads go through tapDownload and waitDownloaded, so a file is on the device
 * before the test taps a row that opens it.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.elroro.ophthalmology.activity.DocDetailsActivityold;
import com.elroro.ophthalmology.activity.GuideActivity;
import com.elroro.ophthalmology.activity.GuideDetailActivity;
import com.elroro.ophthalmology.activity.GuideListActivity;
import com.elroro.ophthalmology.activity.GuideListActivitySearch;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.FileUtils;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Guide channels, a guide list with its PDFs, the guide detail, guide search, the PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest extends GuideScreensBase {
	/** From the home grid to the guide list of the channel 干眼. */
	private static GuideListActivity dryEyeGuides() {
		GuideActivity channels = open(GuideActivity.class, fromHome("临床指南"));
		ExpandableListView lv = channels.findViewById(R.id.expandablelist);
		// The channels load asynchronously, and the fixture provides 3 groups.
		waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 3);
		lv.expandGroup(0);
		// With only group 0 expanded, flat position 0 is that group and position 1 is its first
		// child, so this tap opens that child's guide list.
		lv.performItemClick(null, 1, 0);
		return open(GuideListActivity.class, shadowOf(channels).getNextStartedActivity());
	}

	@Test
	public void channelsOpenTheGuideListOfTheChannelTapped() {
		GuideActivity channels = open(GuideActivity.class, fromHome("临床指南"));
		ExpandableListView lv = channels.findViewById(R.id.expandablelist);
		waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 3);
		// Only group 1 is expanded, so the flat positions are group 0 at 0, group 1 at 1 and its
		// children from 2 on. Position 3 below is therefore group 1's second child.
		lv.expandGroup(1);
		assertEquals("临床指南", title(channels));
		assertEquals("眼底病", text(lv.getExpandableListAdapter().getGroupView(1, true, null, lv), R.id.textView));
		assertOnScreen(lv);
		shot(channels, "guide-channels");
		lv.performItemClick(null, 3, 0);
		Intent in = shadowOf(channels).getNextStartedActivity();
		assertEquals(GuideListActivity.class.getName(), in.getComponent().getClassName());
		// The started list receives the tapped child's id and name as extras.
		assertEquals(22, in.getIntExtra("id", -1));
		assertEquals("黄斑变性", in.getStringExtra("name"));
	}

	@Test
	public void guideListDownloadsAPdfThenOpensIt() {
		GuideListActivity list = dryEyeGuides();
		ListView lv = list.findViewById(R.id.content_list);
		waitRows(lv, 3);
		assertEquals("干眼", title(list));
		View guide = row(lv, 1);
		assertEquals("干眼诊断与治疗指南", text(guide, R.id.info_name));
		assertEquals("下载", text(guide, R.id.bt_download));
		// Row 0 is the guide without a PDF, so its download button is invisible, and a later test
		// opens that row as a web detail.
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.bt_download).getVisibility());
		assertOnScreen(lv);
		shot(list, "guide-list");

		// tapLater first waits past the button's half-second tap guard, and startDownload absorbs
		// the one broadcast error the test host may throw.
		tapDownload(guide.findViewById(R.id.bt_download));
		assertEquals("已添加下载，在PDF文件下：guide_2.pdf", ShadowToast.getTextOfLatestToast());
		waitDownloaded(list, Constant.SERVER_HOST + "pdf/guide_2.pdf");
		// Each call redraws the row from the adapter, so the button shows the downloaded label
		// once the file exists and the download manager reports it done.
		waitFor(() -> text(row(lv, 1), R.id.bt_download).equals("已下载"));
		tap(row(lv, 1).findViewById(R.id.bt_download));
		Intent in = shadowOf(list).getNextStartedActivity();
		assertEquals("干眼诊断与治疗指南", in.getStringExtra("name"));
		// The viewer gets the local path, built from the download folder plus the file name taken
		// from the end of the URL.
		assertEquals(FileUtils.getDownloadPath() + "guide_2.pdf", in.getStringExtra("path"));
		DocDetailsActivityold viewer = open(DocDetailsActivityold.class, in);
		assertEquals("干眼诊断与治疗指南", title(viewer));
	}

	@Test
	public void viewerShowsTheDownloadedPdfAndTurnsItsPages() {
		GuideListActivity list = dryEyeGuides();
		ListView lv = list.findViewById(R.id.content_list);
		waitRows(lv, 3);
		// Tapping the row body before the PDF is downloaded only asks the user to download it
		// first.
		row(lv, 2).performClick();
		assertEquals("请下载完成后浏览！", ShadowToast.getTextOfLatestToast());
		tapDownload(row(lv, 2).findViewById(R.id.bt_download));
		waitDownloaded(list, Constant.SERVER_HOST + "pdf/guide_3.pdf");
		row(lv, 2).performClick();
		Intent in = shadowOf(list).getNextStartedActivity();
		// After the download, a row tap starts the viewer with the guide's id, its relative PDF
		// URL and its name.
		assertEquals(3, in.getIntExtra("id", -1));
		assertEquals("pdf/guide_3.pdf", in.getStringExtra("pdf_url"));
		assertEquals("睑板腺功能障碍诊疗共识", in.getStringExtra("name"));

		DocDetailsActivityold viewer = open(DocDetailsActivityold.class, in);
		View pdf = viewer.findViewById(R.id.pdfView);
		// The title shows the current page over the page count, here page 1 of 2.
		assertEquals(" 1 / 2", viewer.getTitle().toString());
		assertOnScreen(pdf);
		shot(viewer, "pdf-viewer");
		// A single ACTION_UP at 90 percent of the view's width, near its right edge, turns to the
		// next page.
		pdf.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, pdf.getWidth() * 0.9f, 50, 0));
		assertEquals(" 2 / 2", viewer.getTitle().toString());
	}

	@Test
	public void guideWithoutPdfOpensItsDetailWhereItIsFavourited() {
		GuideListActivity list = dryEyeGuides();
		ListView lv = list.findViewById(R.id.content_list);
		waitRows(lv, 3);
		row(lv, 0).performClick();
		GuideDetailActivity detail = open(GuideDetailActivity.class, shadowOf(list).getNextStartedActivity());
		WebView web = detail.findViewById(R.id.webview);
		// The web view gets its URL only after the detail loads, and the page is then fetched
		// separately to check its text.
		waitFor(() -> web.getUrl() != null);
		assertEquals(Constant.SERVER_HOST + "guide/page?id=1", web.getUrl());
		assertTrue(fetch(web.getUrl()).contains("干眼临床诊疗专家共识"));
		assertOnScreen((View) web.getParent());
		shot(detail, "guide-detail");

		View fav = detail.findViewById(R.id.titlebar_rightview_0);
		assertOnScreen(fav);
		// The same title-bar button toggles the favourite: the first tap stores a server favourite
		// of type zhinan for item 1, and the second tap removes it.
		tap(fav);
		assertEquals("收藏成功", waitForToast());
		assertEquals(1, favorite("zhinan", 1).get("item_id").getAsInt());
		tap(fav);
		assertEquals("取消收藏", waitForToast());
		assertNull(favorite("zhinan", 1));
	}

	@Test
	public void searchListsMatchingGuidesAndDownloadsOnlyForAUserLoggedIn() {
		// The search screen is built directly with a search term and no login, so the first tap on
		// the matching row only asks the user to log in.
		Intent in = new Intent().setClassName("com.visionly.doctor", GuideListActivitySearch.class.getName()).putExtra("name", "角膜炎");
		GuideListActivitySearch search = open(GuideListActivitySearch.class, in);
		ListView lv = search.findViewById(R.id.content_list);
		waitRows(lv, 1);
		assertEquals("角膜炎", title(search));
		assertEquals("感染性角膜炎诊疗专家共识", text(row(lv, 0), R.id.info_name));
		assertOnScreen(lv);
		shot(search, "guide-search");
		tapLater(row(lv, 0));
		assertEquals("请登录后下载！", ShadowToast.getTextOfLatestToast());

		// After logging in, a tap on the same row starts the download, and once the file is
		// present a further tap opens the viewer on the local file.
		loggedIn();
		tapDownload(row(lv, 0));
		assertEquals("已添加下载，在PDF文件下：guide_4.pdf", ShadowToast.getTextOfLatestToast());
		waitDownloaded(search, Constant.SERVER_HOST + "pdf/guide_4.pdf");
		tapLater(row(lv, 0));
		Intent viewer = shadowOf(search).getNextStartedActivity();
		assertEquals(DocDetailsActivityold.class.getName(), viewer.getComponent().getClassName());
		assertEquals("感染性角膜炎诊疗专家共识", viewer.getStringExtra("name"));
		assertEquals(FileUtils.getDownloadPath() + "guide_4.pdf", viewer.getStringExtra("path"));
	}

	@Test
	public void offlineChannelsShowTheNetworkErrorAndGuidePdfsNeedALogin() {
		Intent channels = fromHome("临床指南");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the channel screen shows its network error view and an empty
		// group list.
		shadowOf(cm).setActiveNetworkInfo(null);
		GuideActivity offline = open(GuideActivity.class, channels);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.network_erro).getVisibility());
		assertEquals(0, ((ExpandableListView) offline.findViewById(R.id.expandablelist)).getExpandableListAdapter().getGroupCount());

		// After freshProcess, the guide list is opened directly with channel id 11 and its name.
		// Its download button then only asks for a login and keeps its label.
		freshProcess();
		GuideListActivity list = open(GuideListActivity.class, new Intent().setClassName("com.visionly.doctor",
				GuideListActivity.class.getName()).putExtra("id", 11).putExtra("name", "干眼"));
		ListView lv = list.findViewById(R.id.content_list);
		waitRows(lv, 3);
		tap(row(lv, 1).findViewById(R.id.bt_download));
		assertEquals("请登录后下载！", ShadowToast.getTextOfLatestToast());
		assertEquals("下载", text(row(lv, 1), R.id.bt_download));
	}
}
