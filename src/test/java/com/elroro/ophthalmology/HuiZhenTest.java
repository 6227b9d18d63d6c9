/*
 * Robolectric tests for the consultation screens: the list, its sorting, the detail page, replying
 * with photos, the user's own consultation settings, the list of replied consultations, feedback,
 * and the paths where a commit or request fails. openList reaches the list the way a user does,
 * through the home page's button. openDetail and openMine build on openList: each takes the intent
 * the previous activity recorded and builds the next activity from it. The list helpers work on
 * the inner ListView of a PullToRefreshListView and leave out its header and footer views. What
 * reached the server is checked by reading server.store, and one test writes a reply into it
 * directly.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.ImagePagerActivity;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.huizhen.HuiZhenActivity;
import com.elroro.ophthalmology.activity.huizhen.HuiZhenDetailActivity;
import com.elroro.ophthalmology.activity.huizhen.HuiZhenFankuiActivity;
import com.elroro.ophthalmology.activity.huizhen.MyHuiZhenActivity;
import com.elroro.ophthalmology.activity.huizhen.ReplyHuiZhenActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.visionly.doctor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Consultations (会诊), from the E门诊 tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HuiZhenTest extends AppTest {

	/** Logs in and opens the consultations as the app does: home, tab 3, the consultation button. */
	static HuiZhenActivity openList() {
		// The flag must be set before the home activity is built; otherwise the button is hidden.
		loggedIn().addProperty("flag", 1); // the button shows to a verified doctor (the home data's isShow)
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		slideInTab(home, R.id.home_3);
		// Waits until the button both exists and is shown, because the page fills in after the tab
		// slides in.
		waitFor(() -> home.findViewById(R.id.ib_huizhen) != null && home.findViewById(R.id.ib_huizhen).isShown());
		assertOnScreen(home.findViewById(R.id.ib_huizhen));
		// The press animation runs before it opens.
		home.findViewById(R.id.ib_huizhen).performClick();
		// Idles the main looper for a second so the press animation finishes and the start request
		// is recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent i = waitForStart(home);
		assertEquals(HuiZhenActivity.class.getName(), i.getComponent().getClassName());
		// Robolectric does not launch the started activity by itself, so the test builds it from
		// the recorded intent.
		HuiZhenActivity a = Robolectric.buildActivity(HuiZhenActivity.class, i).setup().get();
		// The list's first load holds 6 consultations.
		waitFor(() -> count(a, R.id.lv_huizhen) == 6);
		return a;
	}

	/** The number of data rows of a pull-to-refresh list. */
	static int count(Activity a, int id) {
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		// getCount includes headers and footers. For example, 8 entries with one header and one
		// footer give 6 data rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The list rows on screen (the pull header left out). */
	static List<View> rows(Activity a, int id) {
		// Idles first so pending adapter and layout work appears among the children.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		List<View> out = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Child i sits at adapter position first-visible + i. Only positions between the
			// headers and the footers are kept, so index 0 of the result is the first data row on
			// screen.
			int pos = lv.getFirstVisiblePosition() + i;
			if (pos >= lv.getHeaderViewsCount() && pos < lv.getCount() - lv.getFooterViewsCount()) out.add(lv.getChildAt(i));
		}
		return out;
	}

	/** The index-th data row, scrolled onto the screen as a user does. */
	static View rowAt(Activity a, int id, int index) {
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		// setSelection scrolls the row to the top. The child index is then taken relative to the
		// new first visible position.
		lv.setSelection(index + lv.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(index + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the index-th data row of a pull-to-refresh list. */
	static void tapRow(Activity a, int id, int index) {
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		int pos = index + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
		// Idles after the click so the row's handler has run, and any start request is recorded,
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a 400x300 JPEG of one solid colour, at quality 90, into the app's cache directory. It
	 * returns the absolute path, the form the picker result carries.
	 */
	static String photo(String name, int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	static HuiZhenDetailActivity openDetail(HuiZhenActivity list, int index) {
		tapRow(list, R.id.lv_huizhen, index);
		Intent i = shadowOf(list).getNextStartedActivity();
		HuiZhenDetailActivity d = Robolectric.buildActivity(HuiZhenDetailActivity.class, i).setup().get();
		// The time label gets its prefix only once the detail has loaded, so it serves as the
		// ready signal.
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_bingli_time).startsWith("请求会诊时间："));
		return d;
	}

	static MyHuiZhenActivity openMine() {
		HuiZhenActivity list = openList();
		// The title bar's right view opens the user's own consultation screen.
		tap(list.findViewById(R.id.titlebar_rightview));
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(MyHuiZhenActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(MyHuiZhenActivity.class, i).setup().get();
	}

	@Test
	public void browseAndSortConsultations() {
		HuiZhenActivity a = openList();
		shot(a, "huizhen-list");
		List<View> rows = rows(a, R.id.lv_huizhen);
		assertOnScreen(rows.get(0));
		assertEquals("右眼视力下降三个月", text(rows.get(0), R.id.tv_item_huizhen_zhusu));
		assertEquals("发起医生：王建国", text(rows.get(0), R.id.tv_item_huizhen_faqiyisheng));
		assertEquals("2016-05-20 09:30", text(rows.get(0), R.id.tv_item_huizhen_time));
		// Row 0 is an open consultation, so its type icon is gone; row 2 has ended and shows it.
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.iv_huizhen_type).getVisibility());
		assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.iv_huizhen_type).getVisibility()); // ended

		assertOnScreen(a.findViewById(R.id.iv_huizhen_select));
		tap(a.findViewById(R.id.iv_huizhen_select));
		tap(a.findViewById(R.id.tv_huizhen_paixu_02));
		waitFor(() -> text(rows(a, R.id.lv_huizhen).get(0), R.id.tv_item_huizhen_faqiyisheng).equals("发起医生：吴涛"));
		assertEquals("按发起人排序", ((TextView) a.findViewById(R.id.tv_huizhen_paixu_show)).getText().toString());
		tap(a.findViewById(R.id.iv_huizhen_select));
		tap(a.findViewById(R.id.tv_huizhen_paixu_02)); // the same option again reverses the order
		waitFor(() -> text(rows(a, R.id.lv_huizhen).get(0), R.id.tv_item_huizhen_faqiyisheng).equals("发起医生：郑红"));

		tapRow(a, R.id.lv_huizhen, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(HuiZhenDetailActivity.class.getName(), detail.getComponent().getClassName());
		// After the reversed sort, row 0 is consultation 6.
		assertEquals(6, detail.getIntExtra("id", -1));
	}

	@Test
	public void viewEndedConsultation() {
		HuiZhenActivity list = openList();
		HuiZhenDetailActivity d = openDetail(list, 2);
		((View) d.findViewById(R.id.tv_bingli_time).getParent().getParent()).scrollBy(0, 200); // the page scrolled down
		shot(d, "huizhen-detail");
		assertOnScreen(d.findViewById(R.id.tv_bingli_time));
		assertEquals("请求会诊时间：2016-05-15 08:45", text(d.getWindow().getDecorView(), R.id.tv_bingli_time));
		assertEquals(server.base + "page/consultation/3", shadowOf((android.webkit.WebView) d.findViewById(R.id.webView_bingli)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_bingli_type).getVisibility());
		// An ended consultation's reply button is not clickable, and the box for the user's own
		// reply stays hidden.
		assertFalse(d.findViewById(R.id.tv_bingli_huifu_show).isClickable());
		assertEquals("回复", text(d.getWindow().getDecorView(), R.id.tv_bingli_huifu_show));
		assertEquals(View.GONE, d.findViewById(R.id.ll_bingli_my_huifu_show).getVisibility());
	}

	@Test
	public void replyWithPhotosAndPageShot() throws Exception {
		HuiZhenActivity list = openList();
		HuiZhenDetailActivity d = openDetail(list, 0);
		tap(d.findViewById(R.id.tv_bingli_huifu_show));
		ViewGroup photos = (ViewGroup) d.findViewById(R.id.layout_photo_list);
		assertOnScreen(photos.getChildAt(0));
		tap(photos.getChildAt(0));
		// The first child of the photo row is the add tile. It opens the multi-image picker with a
		// limit of 3 photos.
		Intent pick = shadowOf(d).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(3, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(photo("a.jpg", 0xffcc3333));
		chosen.add(photo("b.jpg", 0xff33cc33));
		// Hands the picker's result straight to the activity, as if two photos had been chosen.
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
		assertEquals(3, photos.getChildCount()); // two photos and the add tile
		type(d, R.id.et_bingli_huifu, "建议行眼底荧光造影");
		shadowOf(Looper.getMainLooper()).idle();
		shot(d, "huizhen-reply");
		tap(d.findViewById(R.id.tv_bingli_huifu_commit));
		assertEquals("已回复", waitForToast());

		JsonObject reply = server.store.first("consultation_replies", o -> o.get("content").getAsString().equals("建议行眼底荧光造影"));
		// Row 0 of the default order is consultation 1, so the reply is stored under that id.
		assertEquals(1, reply.get("consultationId").getAsInt());
		// The stored image url starts with server.base; stripping it leaves the upload path, which
		// the server must hold.
		assertNotNull(server.upload(reply.get("img").getAsString().substring(server.base.length())));
		JsonArray imgs = reply.getAsJsonArray("imgList");
		assertEquals(2, imgs.size());
		String big = imgs.get(1).getAsJsonObject().get("imgBig").getAsString();
		assertNotNull(server.upload(big.substring(server.base.length())));

		// The reply button turns into 追加回复 once the user has replied, and the new reply heads the
		// reply list.
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_bingli_huifu_show).equals("追加回复"));
		View mine = ((ViewGroup) d.findViewById(R.id.ll_bingli_huifu_list)).getChildAt(0);
		assertEquals("建议行眼底荧光造影", text(mine, R.id.tv_item_huizhen_reply));
		assertTrue(text(mine, R.id.tv_item_huizhen_reply_time).startsWith("回复时间："));
		ViewGroup thumbs = (ViewGroup) mine.findViewById(R.id.ll_item_huizhen_reply_image_list);
		assertEquals(2, thumbs.getChildCount());
		tap(thumbs.getChildAt(1).findViewById(R.id.iv_item_huizhen_reply_img));
		Intent pager = shadowOf(d).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(big, pager.getStringArrayExtra("image_urls")[1]);
		// Tapping the second thumbnail opens the pager at index 1 with every reply image url.
		assertEquals(1, pager.getIntExtra("image_index", -1));
		assertEquals(View.GONE, d.findViewById(R.id.ll_bingli_huifu_dialog_show).getVisibility());
		// After the commit, the reply panel closes and the photo row is reset.
		assertEquals(1, photos.getChildCount()); // reset to the add tile
	}

	@Test
	public void acceptOrRefuseConsultationMessages() {
		MyHuiZhenActivity a = openMine();
		shot(a, "huizhen-mine");
		assertOnScreen(a.findViewById(R.id.iv_huizhen_status));
		// The user's store row is fetched before toggling; the waits below then read consultStatus
		// from this object.
		JsonObject u = server.store.first("users", o -> o.get("uid").getAsString().equals(unnamed.UserSession.getUid()));
		tap(a.findViewById(R.id.iv_huizhen_status));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(byText(dialog, "当前为接受会诊消息状态，是否确定更改状态？"));
		tap(byText(dialog, "确定"));
		// After confirming, the server records status 0, and the button's background switches to
		// the off drawable.
		waitFor(() -> u.has("consultStatus"));
		assertEquals(0, u.get("consultStatus").getAsInt());
		waitFor(() -> shadowOf(a.findViewById(R.id.iv_huizhen_status).getBackground()).getCreatedFromResId() == R.drawable.icon_off_button);

		ShadowDialog.reset();
		tap(a.findViewById(R.id.iv_huizhen_status)); // turning on asks nothing
		assertNull(ShadowDialog.getLatestDialog());
		waitFor(() -> u.get("consultStatus").getAsInt() == 1);
		waitFor(() -> shadowOf(a.findViewById(R.id.iv_huizhen_status).getBackground()).getCreatedFromResId() == R.drawable.icon_on_button);
	}

	@Test
	public void listConsultationsIRepliedTo() {
		MyHuiZhenActivity mine = openMine();
		JsonObject reply = new JsonObject();
		reply.addProperty("consultationId", 4);
		reply.addProperty("uid", unnamed.UserSession.getUid());
		reply.addProperty("content", "建议调整三棱镜");
		reply.add("imgList", new JsonArray());
		// The insert holds the store's monitor, so it cannot interleave with other code that
		// synchronizes on the same store.
		synchronized (server.store) {
			server.store.insert("consultation_replies", reply);
		}
		tap(mine.findViewById(R.id.rl_huizhen_yihuifu));
		Intent i = shadowOf(mine).getNextStartedActivity();
		assertEquals(ReplyHuiZhenActivity.class.getName(), i.getComponent().getClassName());
		ReplyHuiZhenActivity a = Robolectric.buildActivity(ReplyHuiZhenActivity.class, i).setup().get();
		// The inserted reply is this user's only one, so the replied list holds exactly
		// consultation 4.
		waitFor(() -> count(a, R.id.lv_huizhen) == 1);
		shot(a, "huizhen-replied");
		assertOnScreen(rows(a, R.id.lv_huizhen).get(0));
		assertEquals("回复列表", ((TextView) a.findViewById(R.id.titlebar_centerview)).getText().toString());
		// The sort bar is hidden on the replied list, which reuses the list layout under the title
		// 回复列表.
		assertEquals(View.GONE, a.findViewById(R.id.rl_huizhen_paixu).getVisibility());
		assertEquals("儿童斜视术后复查", text(rows(a, R.id.lv_huizhen).get(0), R.id.tv_item_huizhen_zhusu));
		tapRow(a, R.id.lv_huizhen, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(HuiZhenDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("id", -1));
	}

	@Test
	public void sendConsultationFeedback() {
		MyHuiZhenActivity mine = openMine();
		tap(mine.findViewById(R.id.rl_huizhen_fankui));
		Intent i = shadowOf(mine).getNextStartedActivity();
		assertEquals(HuiZhenFankuiActivity.class.getName(), i.getComponent().getClassName());
		HuiZhenFankuiActivity a = Robolectric.buildActivity(HuiZhenFankuiActivity.class, i).setup().get();
		shot(a, "huizhen-feedback");
		assertOnScreen(a.findViewById(R.id.et_huizhen_fankui));
		type(a, R.id.et_huizhen_fankui, "希望能按科室筛选会诊");
		tap(a.findViewById(R.id.tv_huizhen_fankui_commit));
		assertEquals("已发送反馈意见", waitForToast());
		// A successful send closes the feedback screen.
		assertTrue(a.isFinishing());
		JsonObject f = server.store.first("consultation_feedback", o -> o.get("content").getAsString().equals("希望能按科室筛选会诊"));
		assertEquals(unnamed.UserSession.getUid(), f.get("uid").getAsString());
	}

	/** An empty reply is refused on the phone; an upload the server refuses ends the commit, once. */
	@Test
	public void emptyReplyAndRefusedUploadStopTheCommit() throws Exception {
		// Built directly with id 1 and without a login, so the reply commit later fails on the
		// server side.
		HuiZhenDetailActivity d = Robolectric.buildActivity(HuiZhenDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get(); // nobody logged in
		tap(d.findViewById(R.id.tv_bingli_huifu_show));
		// Committing with no text is refused on the phone, and the progress overlay never shows.
		tap(d.findViewById(R.id.tv_bingli_huifu_commit));
		assertEquals("请输入回复内容，再提交~", waitForToast());
		assertEquals(View.GONE, d.findViewById(R.id.rl_progressbar_show).getVisibility());

		assertOnScreen(((ViewGroup) d.findViewById(R.id.layout_photo_list)).getChildAt(0));
		tap(((ViewGroup) d.findViewById(R.id.layout_photo_list)).getChildAt(0));
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(photo("c.jpg", 0xff3333cc));
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
		type(d, R.id.et_bingli_huifu, "请补充眼压");
		int uploads = server.store.table("consultation_replies").size();
		tap(d.findViewById(R.id.tv_bingli_huifu_commit));
		// The commit with a photo and text goes to the server, which answers 请先登录 because nobody
		// is logged in.
		assertEquals("请先登录", waitForToast());
		// After the progress overlay hides, the main looper advances two seconds. The test then
		// sleeps half a second for background work and idles again, so a late second toast would
		// be counted. Exactly one toast and an unchanged reply count show the commit stopped after
		// the refusal.
		waitFor(() -> d.findViewById(R.id.rl_progressbar_show).getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(uploads, server.store.table("consultation_replies").size());
	}

	@Test
	public void failedStatusChangeAndBlankFeedbackAreReported() {
		// Without a login, the status change request fails after confirmation, and the button
		// keeps its on drawable.
		MyHuiZhenActivity m = Robolectric.buildActivity(MyHuiZhenActivity.class).setup().get(); // nobody logged in
		assertOnScreen(m.findViewById(R.id.iv_huizhen_status));
		tap(m.findViewById(R.id.iv_huizhen_status));
		tap(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		assertEquals("发送请求失败，请稍后重试~", waitForToast());
		assertEquals(R.drawable.icon_on_button, shadowOf(m.findViewById(R.id.iv_huizhen_status).getBackground()).getCreatedFromResId());

		loggedIn();
		HuiZhenFankuiActivity f = Robolectric.buildActivity(HuiZhenFankuiActivity.class).setup().get();
		type(f, R.id.et_huizhen_fankui, "  ");
		tap(f.findViewById(R.id.tv_huizhen_fankui_commit));
		// The toast is read without waiting, so this check happens on the tap itself, with no
		// request made.
		assertEquals("反馈内容不可为空", ShadowToast.getTextOfLatestToast());
		type(f, R.id.et_huizhen_fankui, "   "); // sent, and the server refuses it
		tap(f.findViewById(R.id.tv_huizhen_fankui_commit));
		assertEquals("请求失败，请稍后重试~", waitForToast());
		// On a refused send the feedback screen stays open.
		assertFalse(f.isFinishing());
	}
}
