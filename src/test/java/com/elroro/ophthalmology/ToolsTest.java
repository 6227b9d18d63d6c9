/*
 * Robolectric tests that start at the logged-in home, open the tools hub and each tool, and check
 * each screen's title, its list rows, the intents its taps start and the address each web page
 * screen loads. The helpers chain together: hub() builds the home and taps its tools entry, tool()
 * taps a labelled grid cell on the hub, and open() builds whatever screen the last intent names
 * after checking its class. The list helpers wait on the list's adapter before reading or clicking
 * a row. Each test reads started intents with shadowOf(...).getNextStartedActivity(), which
 * removes and returns them in order, so each tap's intent is taken before the next tap's can be
 * read.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.CheckEyeActivity;
import com.elroro.ophthalmology.activity.EyeUseDrugsActivity;
import com.elroro.ophthalmology.activity.EyeUseDrugsDetailsActivity;
import com.elroro.ophthalmology.activity.EyeUseDrugsDetailsWebActivity;
import com.elroro.ophthalmology.activity.EyeUseEnglishActivity;
import com.elroro.ophthalmology.activity.EyeUseNormalValueActivity;
import com.elroro.ophthalmology.activity.EyeUseUseNormalValueDetailsWebActivity;
import com.elroro.ophthalmology.activity.ImagePagerActivity;
import com.elroro.ophthalmology.activity.RenGongJTActivity;
import com.elroro.ophthalmology.activity.RenGongJTListActivity;
import com.elroro.ophthalmology.activity.ToolsActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.utils.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tools hub and its tools: examinations, drugs, drug search, normal values, English, lens lists. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends AppTest {
	/** The screen the intent opens, checked to be of that class. */
	private static <T extends Activity> T open(Intent in, Class<T> screen) {
		// The intent must name exactly the expected screen; if the app starts some other screen,
		// the test fails here rather than building the wrong activity.
		assertEquals(screen.getName(), in.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views exist and are
		// laid out when it is returned.
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	/** Logs in, taps 工具 on the home and opens the tools hub from the intent it builds. */
	private static ToolsActivity hub() {
		loggedIn();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the home's tools entry makes the home start the hub, and waitForStart(home)
		// hands back that intent.
		tap(home.findViewById(R.id.layout_tools));
		ToolsActivity hub = open(waitForStart(home), ToolsActivity.class);
		// Each call removes one started intent from the home, so the empty loop ends once the
		// home's queue is empty.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// drops the home's permission request
		}
		return hub;
	}

	/** The hub's grid cell with this label opens its tool. */
	private static <T extends Activity> T tool(String label, Class<T> screen) {
		ToolsActivity hub = hub();
		// The label text is found first and the tap goes to its parent, the whole grid cell, not
		// to the label view.
		tap((View) byText(hub.findViewById(R.id.list), label).getParent());
		return open(shadowOf(hub).getNextStartedActivity(), screen);
	}

	/** Waits until the list shows the row (counting header rows, not footer rows) and returns that row as drawn. */
	private static View row(ListView list, int position) {
		// When a ListView has header or footer rows, its adapter's count includes both, so footers
		// are subtracted while headers stay in the position. For example, with one header and one
		// footer, position 1 is the first data row and needs a count of at least 3.
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > position);
		// With a null convert view, the adapter builds a fresh row for this position, so its text
		// reflects the adapter's data even if that row is not laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Taps the row of the list as a user does and returns the intent of the screen it opens. */
	private static Intent tapRow(Activity a, ListView list, int position) {
		// The position is also passed as the row id; performItemClick runs the list's item click
		// listener as a real tap would.
		list.performItemClick(row(list, position), position, position);
		// This returns null when the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.titlebar_centerview)).getText().toString();
	}

	/** A web page screen: its title and the address its WebView loads. */
	private static void assertPage(Activity page, String title, String url) {
		shot(page, "tool-page");
		assertOnScreen((View) page.findViewById(R.id.webView).getParent()); // the WebView itself draws nothing under Robolectric
		assertEquals(title, title(page));
		// The shadow WebView records the last address passed to loadUrl, so this checks what the
		// page asked for, not what it drew.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void hubOpensEachToolFromItsCellAndItsRow() {
		ToolsActivity hub = hub();
		shot(hub, "tools");
		assertOnScreen(hub.findViewById(R.id.list));
		assertEquals("工具箱", title(hub));
		ViewGroup grid = hub.findViewById(R.id.list);
		Class<?>[] tools = {CheckEyeActivity.class, RenGongJTActivity.class, EyeUseDrugsActivity.class,
				EyeUseEnglishActivity.class, EyeUseNormalValueActivity.class};
		int[] rows = {R.id.ykjc1, R.id.ykcyjs1, R.id.ykcyyp1, R.id.ykcyyw1, R.id.ykcyzcz1};
		int[] labels = {R.id.ykjc, R.id.ykcyjs, R.id.ykcyyp, R.id.ykcyyw, R.id.ykcyzcz};
		// Cell i sits in grid row i / 3 and column i % 3; for example, i = 4 is row 1, column 1.
		for (int i = 0; i < tools.length; i++) {
			tap(((ViewGroup) grid.getChildAt(i / 3)).getChildAt(i % 3));
			assertEquals(tools[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
			// Even i taps the view whose id ends in 1 and odd i taps the label view, and both must
			// start the same tool as the cell.
			tap(hub.findViewById(i % 2 == 0 ? rows[i] : labels[i]));
			assertEquals(tools[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
		tap(((ViewGroup) grid.getChildAt(1)).getChildAt(2)); // the blank sixth cell
		// Both intents from each loop pass were already taken, so a null here means the blank cell
		// started nothing.
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void examinationsOpenTheirPicturesInThePager() {
		CheckEyeActivity a = tool("眼科检查", CheckEyeActivity.class);
		ListView list = a.findViewById(R.id.list);
		assertEquals("裂隙灯检查", rowText(list, 1, R.id.textView_title));
		assertEquals("眼前节的放大观察", rowText(list, 1, R.id.textView));
		shot(a, "examinations");
		assertOnScreen(list);
		assertEquals("眼科检查", title(a));

		Intent in = tapRow(a, list, 1);
		String[] pictures = {"exam-front", "exam-fundus", "exam-field"};
		for (int i = 0; i < 3; i++) {
			// Each picture's address is SERVER_HOST + "img/tools/" + name + ".png"; index 0, for
			// example, must be SERVER_HOST + "img/tools/exam-front.png".
			assertEquals(Constant.SERVER_HOST + "img/tools/" + pictures[i] + ".png", in.getStringArrayExtra("image_urls")[i]);
		}
		ImagePagerActivity pager = open(in, ImagePagerActivity.class);
		// The pager's first child is read as the ImageView of the first page.
		ImageView picture = (ImageView) ((ViewGroup) pager.findViewById(R.id.pager)).getChildAt(0);
		// The drawable is set only once the picture has loaded, so the screenshot and the
		// on-screen check wait for it.
		waitFor(() -> picture.getDrawable() != null); // the server's picture arrived
		shot(pager, "examination-pictures");
		assertOnScreen(picture);
		// "1/3" means the first of the three pictures passed in the intent.
		assertEquals("1/3", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
	}

	@Test
	public void drugChannelListsItsDrugsAndOpensADrugPage() {
		EyeUseDrugsActivity a = tool("眼科常用药品", EyeUseDrugsActivity.class);
		ListView channels = a.findViewById(R.id.list);
		assertEquals("抗青光眼药", rowText(channels, 1, R.id.textView));
		shot(a, "drug-channels");
		assertOnScreen(channels);

		EyeUseDrugsDetailsActivity drugs = open(tapRow(a, channels, 1), EyeUseDrugsDetailsActivity.class);
		ListView list = drugs.findViewById(R.id.list);
		assertEquals("拉坦前列素滴眼液", rowText(list, 1, R.id.textView));
		// This is the wrapped adapter's total, so any header or footer rows count toward the 3.
		assertEquals(3, list.getAdapter().getCount());
		shot(drugs, "drugs");
		assertOnScreen(list);
		assertEquals("抗青光眼药", title(drugs));

		assertPage(open(tapRow(drugs, list, 1), EyeUseDrugsDetailsWebActivity.class), "拉坦前列素滴眼液", Constant.SERVER_HOST + "page/drug/5");
	}

	@Test
	public void drugSearchFindsByNameAndBackLeavesSearchFirst() {
		EyeUseDrugsActivity a = tool("眼科常用药品", EyeUseDrugsActivity.class);
		ListView list = a.findViewById(R.id.list);
		row(list, 7);
		tap(a.findViewById(R.id.titlebar_rightview));
		assertOnScreen(a.findViewById(R.id.search_et));
		// Opening search through the title bar's right view clears the list before anything has
		// been searched.
		assertEquals(0, list.getAdapter().getCount());
		tap(a.findViewById(R.id.search_button));
		// Searching with an empty box shows only this toast.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		type(a, R.id.search_et, "妥布霉素");
		tap(a.findViewById(R.id.search_button));
		assertEquals("妥布霉素地塞米松滴眼液", rowText(list, 1, R.id.textView));
		assertEquals(2, list.getAdapter().getCount());
		shot(a, "drug-search");
		assertOnScreen(list);
		assertPage(open(tapRow(a, list, 1), EyeUseDrugsDetailsWebActivity.class), "妥布霉素地塞米松滴眼液", Constant.SERVER_HOST + "page/drug/10");

		// The first back press closes the search box and restores the channel list without
		// finishing the screen; the second back press finishes it.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.searchly).getVisibility());
		assertEquals("抗感染药", rowText(list, 0, R.id.textView));
		assertEquals(8, list.getAdapter().getCount());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void normalValuesOpenTheirPages() {
		EyeUseNormalValueActivity a = tool("眼科常用正常值", EyeUseNormalValueActivity.class);
		ListView list = a.findViewById(R.id.list);
		assertEquals("眼压 10-21 mmHg", rowText(list, 0, R.id.textView));
		shot(a, "normal-values");
		assertOnScreen(list);
		assertPage(open(tapRow(a, list, 0), EyeUseUseNormalValueDetailsWebActivity.class), "眼压 10-21 mmHg", Constant.SERVER_HOST + "page/normal/1");
	}

	@Test
	public void englishTermsOpenTheirPages() {
		EyeUseEnglishActivity a = tool("眼科常用英文", EyeUseEnglishActivity.class);
		ListView list = a.findViewById(R.id.list);
		String term = rowText(list, 5, R.id.textView);
		assertEquals("IOL intraocular lens 人工晶体", term);
		shot(a, "english");
		assertOnScreen(list);
		// The row at position 5 opens the page numbered 6, and the page title must be the row's
		// full text.
		assertPage(open(tapRow(a, list, 5), EyeUseDrugsDetailsWebActivity.class), term, Constant.SERVER_HOST + "page/english/6");
	}

	@Test
	public void calculationsShowTheLensTopics() {
		RenGongJTActivity a = tool("眼科常用计算", RenGongJTActivity.class);
		// The pull-to-refresh view wraps a plain ListView, and getRefreshableView returns that
		// inner list, which holds the adapter.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_rengongjt)).getRefreshableView();
		assertEquals("人工晶体参数", rowText(list, 1, R.id.tv_item_home));
		assertEquals("人工晶体计算", rowText(list, 2, R.id.tv_item_home));
		shot(a, "calculations");
		assertOnScreen(list);
		assertEquals("人工晶体", title(a));
	}

	@Test
	public void lensParametersAndCalculationsOpenTheirPages() {
		RenGongJTActivity a = tool("眼科常用计算", RenGongJTActivity.class);
		ListView topics = ((PullToRefreshListView) a.findViewById(R.id.lv_rengongjt)).getRefreshableView();
		String[] titles = {"人工晶体参数", "人工晶体计算"};
		String[] pages = {Constant.SERVER_HOST + "page/lens/2", server.base + "page/lenscalc/2"};
		for (int i = 0; i < 2; i++) {
			// Topics sit at positions 1 and 2, as the previous test checks, so i + 1 picks them in
			// order.
			RenGongJTListActivity l = open(tapRow(a, topics, i + 1), RenGongJTListActivity.class);
			ListView list = ((PullToRefreshListView) l.findViewById(R.id.lv_rengongjt)).getRefreshableView();
			View item = row(list, 2);
			shot(l, "lens-list-" + i);
			assertOnScreen(list);
			assertEquals(titles[i], title(l));
			if (i == 0) {
				assertEquals("ZCB00", ((TextView) item.findViewById(R.id.tv_item_for_canshu_1)).getText().toString());
			} else {
				assertEquals("Holladay 1 公式", ((TextView) item.findViewById(R.id.tv_item_for_jisuan)).getText().toString());
			}
			// The tap goes to the row's select_this view, not the row, and that view starts the
			// WebViewActivity read on the next line.
			tap(item.findViewById(R.id.select_this));
			WebViewActivity page = open(shadowOf(l).getNextStartedActivity(), WebViewActivity.class);
			WebView web = page.findViewById(R.id.webview);
			shot(page, "lens-page");
			assertOnScreen((View) web.getParent());
			assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
		}
	}
}
