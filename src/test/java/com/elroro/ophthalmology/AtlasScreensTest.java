/*
 * Drives the atlas from the home grid to a full-screen picture in one test, so its steps must run
 * in order. Each screen is built from the intent the previous one started: the channel groups, a
 * channel's picture list, the picture's web page and the image pager. The favourite button is
 * checked through the favorite("tupu", 2) record, and the share button through the text of the
 * intent nested inside the chooser. The page's picture tap is replayed by calling the JavaScript
 * interface that the page-finished step registers.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.elroro.ophthalmology.activity.GraphActivity;
import com.elroro.ophthalmology.activity.GraphDetailActivity;
import com.elroro.ophthalmology.activity.GraphListActivity;
import com.elroro.ophthalmology.activity.ImagePagerActivity;
import com.elroro.ophthalmology.utils.Constant;
import com.visionly.doctor.R;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The atlas: channels, a channel's pictures, a picture's page with its favourite, share and full-screen image. */
@RunWith(RobolectricTestRunner.class)
public class AtlasScreensTest extends GuideScreensBase {
	@Test
	public void atlasPageIsFavouritedSharedAndItsPictureOpensFullScreen() throws Exception {
		GraphActivity channels = open(GraphActivity.class, fromHome("图谱"));
		ExpandableListView groups = channels.findViewById(R.id.expandablelist);
		// The channel list fills in later, so a group count of 2 is the sign that the data has
		// arrived before any group is expanded or clicked.
		waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("图谱", title(channels));
		groups.expandGroup(0);
		assertOnScreen(groups);
		shot(channels, "atlas-channels");
		// Flat position 1 is group 0's first child, because position 0 is the group header itself.
		// The group must be expanded first for that child to exist.
		groups.performItemClick(null, 1, 0);

		// getNextStartedActivity takes the intent that the click started, so the list screen gets
		// the extras the channel row put on it.
		GraphListActivity list = open(GraphListActivity.class, shadowOf(channels).getNextStartedActivity());
		ListView lv = list.findViewById(R.id.content_list);
		waitRows(lv, 2);
		assertEquals("视网膜血管病", title(list));
		assertEquals("视网膜静脉阻塞图谱", text(row(lv, 1), R.id.info_name));
		assertOnScreen(lv);
		shot(list, "atlas-list");
		// Row 1 is the 视网膜静脉阻塞图谱 row checked above. Opening it leads to page id 2.
		click(lv, 1);

		GraphDetailActivity detail = open(GraphDetailActivity.class, shadowOf(list).getNextStartedActivity());
		WebView web = detail.findViewById(R.id.webview);
		// The URL is only set once the detail screen has its page address. Comparing it before
		// then would read null.
		waitFor(() -> web.getUrl() != null);
		// Id 2 is the same id that the favourite checks below look up.
		String page = Constant.SERVER_HOST + "gallery/page?id=2";
		assertEquals(page, web.getUrl());
		assertOnScreen((View) web.getParent());
		shot(detail, "atlas-detail");

		View fav = detail.findViewById(R.id.titlebar_rightview_0);
		assertOnScreen(fav);
		// Two taps toggle the favourite. The first stores a record whose item_id is 2, and the
		// second removes it, so favorite then returns null.
		tap(fav);
		assertEquals("收藏成功", waitForToast());
		assertEquals(2, favorite("tupu", 2).get("item_id").getAsInt());
		tap(fav);
		assertEquals("取消收藏", waitForToast());
		assertNull(favorite("tupu", 2));

		tap(detail.findViewById(R.id.titlebar_rightview));
		// The share button starts a chooser, and the intent that is actually sent travels inside
		// it as EXTRA_INTENT. Its text ends with the page URL.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(page));

		// The page finishes loading: its pictures get the tap handler, and a tap hands the picture on
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		// The shadow WebView records what is loaded. After onPageFinished, the last loaded URL is
		// the script that sends each image's click to imagelistner.openImage.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.imagelistner.openImage(this.src)"));
		// The first img src in the served page, resolved under gallery/, gives the same address a
		// real tap on that picture would pass.
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(fetch(page));
		assertTrue(img.find());
		String picture = Constant.SERVER_HOST + "gallery/" + img.group(1);
		Object js = shadowOf(web).getJavascriptInterface("imagelistner");
		Method open = js.getClass().getMethod("openImage", String.class);
		// setAccessible lets reflection call openImage even when the interface object's class is
		// not public.
		open.setAccessible(true);
		open.invoke(js, picture);
		ImagePagerActivity pager = open(ImagePagerActivity.class, shadowOf(detail).getNextStartedActivity());
		// One picture gives a one-item array, so the indicator reads 1/1.
		assertArrayEquals(new String[] {picture}, pager.getIntent().getStringArrayExtra("image_urls"));
		assertEquals("1/1", text(pager.getWindow().getDecorView(), R.id.indicator));
	}
}
