/*
 * Drives the round table screens against the test server and then reads the server's store to
 * check what was sent. The screens covered are the list (with paging and keyword search), the
 * apply form (with guests, a picture and a video), inviting guests, answers (with paging, sharing
 * and praise) and comments with replies. openList, openDetails and openAnswer chain together, and
 * each waits for its rows to load before returning. next() builds the screen named by the last
 * started intent, and a screen's result goes back to its caller through receiveResult, as
 * onActivityResult would deliver it. count, rows, rowAt, tapRow, text and photo are borrowed from
 * HuiZhenTest.
 */
package com.elroro.ophthalmology;

import static com.elroro.ophthalmology.HuiZhenTest.count;
import static com.elroro.ophthalmology.HuiZhenTest.photo;
import static com.elroro.ophthalmology.HuiZhenTest.rowAt;
import static com.elroro.ophthalmology.HuiZhenTest.rows;
import static com.elroro.ophthalmology.HuiZhenTest.tapRow;
import static com.elroro.ophthalmology.HuiZhenTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.elroro.ophthalmology.activity.ImgFileListActivity;
import com.elroro.ophthalmology.activity.yuanzhuo.YuanZhuoActivity;
import com.elroro.ophthalmology.activity.yuanzhuo.YuanZhuoApplyActivity;
import com.elroro.ophthalmology.activity.yuanzhuo.YuanZhuoApplyThreeActivity;
import com.elroro.ophthalmology.activity.yuanzhuo.YuanZhuoApplyTwoActivity;
import com.elroro.ophthalmology.activity.yuanzhuo.YuanZhuoDetailsActivity;
import com.elroro.ophthalmology.activity.yuanzhuo.YuanZhuoDetailsNextActivity;
import com.elroro.ophthalmology.activity.yuanzhuo.YuanZhuoInviteActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.visionly.doctor.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserSession;

/**
 * Round tables (圆桌). Nothing in the app starts the list, so the host starts it.
 * Round table 1 is read (its answers page, answer 1's comments); round table 2 takes the invites,
 * new answers and comments.
 */
@RunWith(RobolectricTestRunner.class)
public class YuanZhuoTest extends AppTest {

	static YuanZhuoActivity openList() {
		loggedIn();
		YuanZhuoActivity a = Robolectric.buildActivity(YuanZhuoActivity.class).setup().get();
		// After the first load the list holds exactly 10 rows; later tests count from here, for
		// example 10 rising to 12 after a pull up.
		waitFor(() -> count(a, R.id.lv_yuanzhuo) == 10);
		return a;
	}

	/** A pull on the list, as the pull-to-refresh view reports a finished drag to the screen. */
	@SuppressWarnings("unchecked")
	static void pull(Activity a, int id, boolean up) throws Exception {
		PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) a.findViewById(id);
		// mOnRefreshListener2 is a private field of PullToRefreshBase, read by reflection so the
		// screen's own listener runs without faking a drag. If the library renames it,
		// getDeclaredField throws NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
		// Toasts recorded so far are cleared, so later toast checks see only what follows this
		// pull.
		ShadowToast.reset();
		// In these tests a pull up loads more rows, for example 10 list rows becoming 12, and a
		// pull down goes to the refresh callback.
		if (up) {
			l.onPullUpToRefresh(ptr);
		} else {
			l.onPullDownToRefresh(ptr);
		}
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** The round table at index of the list, with its answers loaded. */
	static YuanZhuoDetailsActivity openDetails(int index) {
		YuanZhuoActivity list = openList();
		tapRow(list, R.id.lv_yuanzhuo, index);
		YuanZhuoDetailsActivity d = next(list, YuanZhuoDetailsActivity.class);
		// The count includes the head row, so more than 1 means at least one answer has loaded.
		waitFor(() -> count(d, R.id.lv_yuanzhuo_details) > 1);
		return d;
	}

	static YuanZhuoDetailsNextActivity openAnswer(YuanZhuoDetailsActivity d, int index) {
		tapRow(d, R.id.lv_yuanzhuo_details, index);
		YuanZhuoDetailsNextActivity n = next(d, YuanZhuoDetailsNextActivity.class);
		// The comment label reads 评论( followed by a count, such as 评论(3), only once the answer has
		// loaded.
		waitFor(() -> text(n.getWindow().getDecorView(), R.id.tv_yuanzhuo_comment).startsWith("评论("));
		return n;
	}

	static String title(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.titlebar_centerview);
	}

	/** Picks pictures for an attachment grid through its add tile and the gallery picker. */
	static void addPictures(Activity form, String... paths) {
		GridView grid = (GridView) form.findViewById(R.id.gv_yuanzhuo_apply);
		// The looper is idled so the grid has laid out its children before its last child is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The grid's last child is the add tile, whose photo view opens the choice dialog.
		tap(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_item_photos));
		tap(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(ImgFileListActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> files = new ArrayList<>();
		for (String p : paths) files.add(p);
		// This hands back what the gallery picker would return: the chosen paths as a string list
		// under "files".
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The invite list's row showing this name. */
	static View guest(Activity invite, String name) {
		ListView lv = (ListView) invite.findViewById(R.id.lv_yuanzhuo_invite);
		// Only rows laid out on screen are searched, so a guest outside the visible rows causes
		// the AssertionError below.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (text(lv.getChildAt(i), R.id.tv_item_invite_name).equals(name)) return lv.getChildAt(i);
		}
		throw new AssertionError("no guest " + name);
	}

	static int icon(View row) {
		// getCreatedFromResId gives the drawable the background was built from, so tests can tell
		// the marked icon from the plain one.
		return shadowOf(row.findViewById(R.id.iv_item_invite).getBackground()).getCreatedFromResId();
	}

	static JsonObject row(String table, String key, String value) {
		// The store's monitor is held while searching, so this read cannot overlap any write that
		// takes the same lock.
		synchronized (server.store) {
			return server.store.first(table, o -> o.has(key) && o.get(key).getAsString().equals(value));
		}
	}

	@Test
	public void browseAndSearchRoundTables() throws Exception {
		YuanZhuoActivity a = openList();
		shot(a, "yuanzhuo-list");
		View first = rows(a, R.id.lv_yuanzhuo).get(0);
		assertOnScreen(first);
		assertEquals("李明", text(first, R.id.tv_item_yuanzhuo_zhujiangren));
		assertEquals("北京同仁医院", text(first, R.id.tv_item_yuanzhuo_where));
		// Each guest gets its own line, with the name and hospital separated by two spaces.
		assertEquals("张华  北京协和医院\n陈静  复旦大学附属眼耳鼻喉科医院", text(first, R.id.tv_item_yuanzhuo_jiabin));
		pull(a, R.id.lv_yuanzhuo, true);
		waitFor(() -> count(a, R.id.lv_yuanzhuo) == 12);

		type(a, R.id.et_yuanzhuo_search, "青光眼");
		assertEquals("确定", text(a.getWindow().getDecorView(), R.id.tv_yuanzhuo_search));
		tap(a.findViewById(R.id.tv_yuanzhuo_search));
		// The toast reports the number of matches and the keyword, and the list then holds only
		// those matches.
		assertEquals("共有1条关键字为'青光眼'的圆桌", waitForToast());
		assertEquals(1, count(a, R.id.lv_yuanzhuo));
		assertEquals("张华", text(rows(a, R.id.lv_yuanzhuo).get(0), R.id.tv_item_yuanzhuo_zhujiangren));
		// Clearing the box brings back the first page of 10 without tapping the button.
		type(a, R.id.et_yuanzhuo_search, "");
		waitFor(() -> count(a, R.id.lv_yuanzhuo) == 10);
		pull(a, R.id.lv_yuanzhuo, true); // paging works again after a search
		waitFor(() -> count(a, R.id.lv_yuanzhuo) == 12);

		tapRow(a, R.id.lv_yuanzhuo, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(YuanZhuoDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details intent carries both the table's id and its page address, so the share text
		// checked later can come from the intent.
		assertEquals(1, details.getIntExtra("id", -1));
		assertEquals(server.base + "page/roundtable/1", details.getStringExtra("url"));
		tap(a.findViewById(R.id.titlebar_rightview));
		assertEquals(YuanZhuoApplyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void applyForRoundTableWithGuestsAndPicture() throws Exception {
		YuanZhuoActivity list = openList();
		tap(list.findViewById(R.id.titlebar_rightview));
		YuanZhuoApplyActivity a = next(list, YuanZhuoApplyActivity.class);
		type(a, R.id.et_yuanzhuo_apply_title, "黄斑裂孔的手术技巧");
		type(a, R.id.et_yuanzhuo_apply_zhaiyao, "内界膜翻转与填塞的对比");

		assertOnScreen(a.findViewById(R.id.iv_yuanzhuo_yaoqingjiabin));
		tap(a.findViewById(R.id.iv_yuanzhuo_yaoqingjiabin));
		Intent pickGuests = shadowOf(a).getNextStartedActivity();
		YuanZhuoInviteActivity invite = Robolectric.buildActivity(YuanZhuoInviteActivity.class, pickGuests).setup().get();
		waitFor(() -> ((ListView) invite.findViewById(R.id.lv_yuanzhuo_invite)).getCount() >= 4);
		shadowOf(Looper.getMainLooper()).idle();
		shot(invite, "yuanzhuo-pick-guests");
		assertEquals(View.GONE, invite.findViewById(R.id.titlebar_rightview).getVisibility()); // nothing sets it
		assertOnScreen(guest(invite, "张华").findViewById(R.id.iv_item_invite));
		tap(guest(invite, "张华").findViewById(R.id.iv_item_invite));
		tap(guest(invite, "刘洋").findViewById(R.id.iv_item_invite));
		tap(guest(invite, "刘洋").findViewById(R.id.iv_item_invite)); // a second tap unmarks
		assertEquals(R.drawable.icon_yuanzhuo_invite_have, icon(guest(invite, "张华")));
		assertEquals(R.drawable.icon_yuanzhuo_invite, icon(guest(invite, "刘洋")));
		tap(invite.findViewById(R.id.tv_yuanzhuo_invite_ok));
		shadowOf(a).receiveResult(pickGuests, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
		// Only 张华 is still marked, so the form shows one guest entry.
		assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.layout_jiabin_list)).getChildCount());

		addPictures(a, photo("apply.jpg", 0xff2266aa));
		// A picked video: its thumbnail is written to the camera folder (there on a device) and uploaded.
		File clip = new File(a.getCacheDir(), "clip.mp4");
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		// The shadow retriever reports a 64 by 48 clip lasting 2000 ms, with one frame at
		// 1,000,000 microseconds (1 s), so the form has a frame to make its thumbnail from.
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		File thumb = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/suoluetu1.jpg");
		thumb.getParentFile().mkdirs();
		GridView grid = (GridView) a.findViewById(R.id.gv_yuanzhuo_apply);
		tap(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_item_photos));
		tap(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "视频"));
		// The video result carries the clip's path and its duration under "path" and "dur".
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", clip.getPath()).putExtra("dur", 2000));
		// The 3 grid entries are the picture, the video and the add tile.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		shadowOf(Looper.getMainLooper()).idle();
		shot(a, "yuanzhuo-apply");
		assertOnScreen(a.findViewById(R.id.et_yuanzhuo_apply_title));
		tap(a.findViewById(R.id.titlebar_rightview));
		// A successful submit shows this toast and closes the form.
		assertEquals("已添加成功，请耐心等待审核", waitForToast());
		assertTrue(a.isFinishing());
		JsonObject t = row("roundtables", "title", "黄斑裂孔的手术技巧");
		assertEquals("内界膜翻转与填塞的对比", t.get("summary").getAsString());
		assertEquals(UserSession.getUid(), t.get("uid").getAsString());
		assertEquals(0, t.get("verify").getAsInt());
		// Only one guest id is stored, because the second guest was unmarked before confirming.
		assertEquals("[\"10002\"]", t.get("guests").toString());
		String url = t.getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString();
		// Removing server.base from the address gives the key the test server stored the upload
		// under; a non-empty result means the picture bytes arrived.
		assertTrue(server.upload(url.substring(server.base.length())).length > 0);
		// The first uploaded file also becomes the table's title image.
		assertEquals(url, t.get("titleImg").getAsString());
		JsonObject video = t.getAsJsonArray("files").get(1).getAsJsonObject();
		assertEquals("video", video.get("type").getAsString());
		assertArrayEquals(Files.readAllBytes(clip.toPath()), server.upload(video.get("url").getAsString().substring(server.base.length())));
		// The stored thumbnail must match, byte for byte, the file written to the camera folder.
		assertArrayEquals(Files.readAllBytes(thumb.toPath()), server.upload(video.get("thumbnailUrl").getAsString().substring(server.base.length())));
	}

	@Test
	public void inviteGuestsToARoundTable() {
		YuanZhuoDetailsActivity d = openDetails(1);
		// The invite button sits in the details list's head row (row 0).
		tap(rows(d, R.id.lv_yuanzhuo_details).get(0).findViewById(R.id.layout_yuanzhuo_details_yaoqinghuida));
		YuanZhuoInviteActivity a = next(d, YuanZhuoInviteActivity.class);
		waitFor(() -> ((ListView) a.findViewById(R.id.lv_yuanzhuo_invite)).getCount() >= 4);
		shadowOf(Looper.getMainLooper()).idle();
		shot(a, "yuanzhuo-invite");
		assertOnScreen(guest(a, "李明"));
		// When guests are invited to an existing table, the confirm button stays hidden, because
		// each tap sends its invite at once.
		assertEquals(View.GONE, a.findViewById(R.id.tv_yuanzhuo_invite_ok).getVisibility());
		assertEquals(R.drawable.icon_yuanzhuo_invite_have, icon(guest(a, "刘洋"))); // already a guest of table 2
		assertOnScreen(guest(a, "陈静").findViewById(R.id.iv_item_invite));
		tap(guest(a, "陈静").findViewById(R.id.iv_item_invite));
		assertEquals("已发送邀请", waitForToast());
		assertEquals(R.drawable.icon_yuanzhuo_invite_have, icon(guest(a, "陈静")));
		// The invite is saved on table 2 as soon as the toast shows.
		assertTrue(row("roundtables", "id", "2").get("guests").toString().contains("10003"));
		tap(guest(a, "陈静").findViewById(R.id.iv_item_invite));
		// A second tap on a guest already invited shows this toast straight away and adds nothing.
		assertEquals("已邀请，无需重复操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void roundTableShowsItsAnswersAndShares() throws Exception {
		YuanZhuoDetailsActivity d = openDetails(0);
		shot(d, "yuanzhuo-details");
		assertOnScreen(rows(d, R.id.lv_yuanzhuo_details).get(0));
		assertEquals(11, count(d, R.id.lv_yuanzhuo_details)); // the head row and a page of 10 answers
		assertEquals("10个回答", title(d));
		View answer = rows(d, R.id.lv_yuanzhuo_details).get(1);
		assertEquals("张华", text(answer, R.id.tv_item_yuanzhuo_details_repley_name));
		assertEquals("北京协和医院", text(answer, R.id.tv_item_yuanzhuo_details_repley_hospital));
		assertEquals("早期规范注射效果最好，建议每月一次连续三次后按需。", text(answer, R.id.tv_item_yuanzhuo_details_repley_information));
		pull(d, R.id.lv_yuanzhuo_details, true);
		// A pull up adds one answer, so the rows go from 11 to 12 and the title from 10 to 11
		// answers.
		waitFor(() -> count(d, R.id.lv_yuanzhuo_details) == 12);
		assertEquals("11个回答", title(d));

		tap(d.findViewById(R.id.titlebar_rightview));
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the send intent, whose text must end with the table's page address.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.base + "page/roundtable/1"));

		tapRow(d, R.id.lv_yuanzhuo_details, 0); // the head row opens nothing
		org.junit.Assert.assertNull(shadowOf(d).getNextStartedActivity());
		tapRow(d, R.id.lv_yuanzhuo_details, 1);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(YuanZhuoDetailsNextActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("id", -1));
	}

	@Test
	public void addAnAnswerWithAPicture() throws Exception {
		YuanZhuoDetailsActivity d = openDetails(1);
		// One is subtracted for the head row, leaving only the answers.
		int answers = count(d, R.id.lv_yuanzhuo_details) - 1;
		tap(rows(d, R.id.lv_yuanzhuo_details).get(0).findViewById(R.id.layout_yuanzhuo_details_tianjiadaan));
		Intent form = shadowOf(d).getNextStartedActivity();
		// The table opened at list index 1 has id 2, and the form gets that id.
		assertEquals(2, form.getIntExtra("roundTableId", -1));
		YuanZhuoApplyTwoActivity a = Robolectric.buildActivity(YuanZhuoApplyTwoActivity.class, form).setup().get();
		assertEquals("添加答案", title(a));
		// The answer form reuses the apply layout but hides the title field and the guest invite
		// section.
		assertEquals(View.GONE, a.findViewById(R.id.et_yuanzhuo_apply_title).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_invite).getVisibility());
		type(a, R.id.et_yuanzhuo_apply_zhaiyao, "先做UBM评估房角");
		addPictures(a, photo("answer.jpg", 0xff88aa22));
		shot(a, "yuanzhuo-answer");
		assertOnScreen(a.findViewById(R.id.et_yuanzhuo_apply_zhaiyao));
		tap(a.findViewById(R.id.titlebar_rightview));
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonObject answer = row("roundtable_answers", "content", "先做UBM评估房角");
		assertEquals(2, answer.get("roundTableId").getAsInt());
		assertEquals("image", answer.getAsJsonArray("files").get(0).getAsJsonObject().get("type").getAsString());

		// Returning RESULT_OK with no data makes the details screen reload; it should then show
		// the head row plus one more answer, and its title should count that extra answer.
		shadowOf(d).receiveResult(form, Activity.RESULT_OK, null);
		waitFor(() -> count(d, R.id.lv_yuanzhuo_details) == answers + 2);
		assertEquals((answers + 1) + "个回答", title(d));
	}

	@Test
	public void readAnAnswerAndPraiseIt() {
		YuanZhuoDetailsNextActivity n = openAnswer(openDetails(0), 1);
		// The four rows are the head row and three comments, matching 评论(3).
		waitFor(() -> count(n, R.id.lv_yuanzhuo_details) == 4);
		shot(n, "yuanzhuo-answer-comments");
		assertOnScreen(rows(n, R.id.lv_yuanzhuo_details).get(1));
		assertEquals("3个回答", title(n));
		assertEquals("评论(3)", text(n.getWindow().getDecorView(), R.id.tv_yuanzhuo_comment));
		assertEquals("点赞", text(n.getWindow().getDecorView(), R.id.tv_yuanzhuo_zan));
		assertOnScreen(n.findViewById(R.id.iv_yuanzhuo_zan));
		View reply = rowAt(n, R.id.lv_yuanzhuo_details, 2);
		assertEquals("刘洋", text(reply, R.id.tv_item_user_name));
		// A reply row shows the replier and time, a blank line, then the reply text.
		assertEquals("陈静  2016-05-29 08:10\n\n每月一次的频率患者很难坚持。", text(reply, R.id.tv_reply));

		tap(n.findViewById(R.id.layout_yuanzhuo_zan));
		waitFor(() -> text(n.getWindow().getDecorView(), R.id.tv_yuanzhuo_zan).equals("已点赞"));
		// After the first tap the stored answer lists the current user in praisedBy; the second
		// tap brings the label back to 点赞.
		assertTrue(row("roundtable_answers", "id", "1").get("praisedBy").toString().contains(UserSession.getUid()));
		tap(n.findViewById(R.id.layout_yuanzhuo_zan));
		waitFor(() -> text(n.getWindow().getDecorView(), R.id.tv_yuanzhuo_zan).equals("点赞"));

		View comment = rowAt(n, R.id.lv_yuanzhuo_details, 3);
		assertOnScreen(comment.findViewById(R.id.iv_item_theme_zan));
		tap(comment.findViewById(R.id.iv_item_theme_zan));
		// The comment's like icon changes at once on tap, while the server write is awaited
		// separately on the next line.
		assertEquals(R.drawable.icon_like_tag, shadowOf(comment.findViewById(R.id.iv_item_theme_zan).getBackground()).getCreatedFromResId());
		waitFor(() -> row("roundtable_comments", "id", "3").get("praisedBy").toString().contains(UserSession.getUid()));
	}

	@Test
	public void commentOnAnAnswerAndReplyToAComment() {
		YuanZhuoDetailsNextActivity n = openAnswer(openDetails(1), 1);
		// One is subtracted for the head row, leaving only the comments.
		int comments = count(n, R.id.lv_yuanzhuo_details) - 1;
		assertOnScreen(n.findViewById(R.id.layout_yuanzhuo_comment));
		tap(n.findViewById(R.id.layout_yuanzhuo_comment));
		Intent form = shadowOf(n).getNextStartedActivity();
		YuanZhuoApplyThreeActivity a = Robolectric.buildActivity(YuanZhuoApplyThreeActivity.class, form).setup().get();
		shot(a, "yuanzhuo-comment");
		assertOnScreen(a.findViewById(R.id.et_yuanzhuo_apply_zhaiyao));
		type(a, R.id.et_yuanzhuo_apply_zhaiyao, "周切后还要随访眼压");
		tap(a.findViewById(R.id.titlebar_rightview));
		waitFor(a::isFinishing);
		JsonObject c = row("roundtable_comments", "content", "周切后还要随访眼压");
		// A comment on the answer itself is stored against answer 12 with fid -1.
		assertEquals(12, c.get("roundTableReplyId").getAsInt());
		assertEquals(-1, c.get("fid").getAsInt());
		shadowOf(n).receiveResult(form, Activity.RESULT_OK, null);
		waitFor(() -> count(n, R.id.lv_yuanzhuo_details) == comments + 2);

		// After the head row and the earlier comments, the new comment sits at position comments +
		// 1.
		View mine = rowAt(n, R.id.lv_yuanzhuo_details, comments + 1);
		assertEquals("周切后还要随访眼压", text(mine, R.id.tv_item_lou_content));
		assertOnScreen(mine.findViewById(R.id.iv_item_theme_comment));
		tap(mine.findViewById(R.id.iv_item_theme_comment));
		Intent answerForm = shadowOf(n).getNextStartedActivity();
		// Replying to a comment opens the same form, with that comment's id passed as fid.
		assertEquals(c.get("id").getAsInt(), answerForm.getIntExtra("fid", 0));
		YuanZhuoApplyThreeActivity b = Robolectric.buildActivity(YuanZhuoApplyThreeActivity.class, answerForm).setup().get();
		type(b, R.id.et_yuanzhuo_apply_zhaiyao, "每三个月一次");
		tap(b.findViewById(R.id.titlebar_rightview));
		waitFor(b::isFinishing);
		assertEquals(c.get("id").getAsInt(), row("roundtable_comments", "content", "每三个月一次").get("fid").getAsInt());
		shadowOf(n).receiveResult(answerForm, Activity.RESULT_OK, null);
		// The stored reply adds one more row under the answer.
		waitFor(() -> count(n, R.id.lv_yuanzhuo_details) == comments + 3);
	}

	/** More than six attachments are refused, and the form keeps all of them and its add tile. */
	@Test
	public void tooManyAttachmentsKeepTheForm() throws Exception {
		loggedIn();
		YuanZhuoApplyActivity a = Robolectric.buildActivity(YuanZhuoApplyActivity.class).setup().get();
		String[] seven = new String[7];
		// Each picture gets a different colour: i * 0x203040 with the alpha byte set to full.
		for (int i = 0; i < 7; i++) seven[i] = photo("many" + i + ".jpg", 0xff000000 | (i * 0x203040));
		addPictures(a, seven);
		GridView grid = (GridView) a.findViewById(R.id.gv_yuanzhuo_apply);
		// The 8 entries are the seven pictures plus the add tile.
		assertEquals(8, grid.getAdapter().getCount());
		tap(a.findViewById(R.id.titlebar_rightview));
		// The limit is enforced only when submitting: the form shows this toast, keeps all 8
		// entries and stays open.
		assertEquals("附件已达最大值", ShadowToast.getTextOfLatestToast());
		assertEquals(8, grid.getAdapter().getCount());
		assertTrue(!a.isFinishing());
	}
}
