/*
 * Robolectric tests that drive the toolbox hub and the patient-education screens against the
 * in-process test server, checking both what the screens show and what the server store holds
 * afterwards. Each screen is built from the intent the previous one started, which is read off its
 * shadow. Results are handed back by hand with receiveResult, so a chain of screens is replayed
 * one step at a time. The static helpers open screens, read list rows and seed or read the store.
 * Every store access holds the lock on server.store, so reads never overlap the server's own
 * writes.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.ImgFileListActivity;
import com.elroro.ophthalmology.activity.PhotoActivity;
import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.suifang.ChatPageActivity;
import com.elroro.ophthalmology.activity.suifang.JustLookJiahaoActivity;
import com.elroro.ophthalmology.activity.suifang.MyWeishiActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.CreateHuanjiaoActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.HuanjiaoHomeActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.SelectTypeActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.SendHuanjiaoPersonListActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.SuiFangHomeActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.ToolBoxHome;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.visionly.doctor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The toolbox hub, patient education (mine, library, send into a chat), create it, send it to patients. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxHuanjiaoTest extends AppTest {
	/**
	 * setup takes the activity through to visible, and the idle then runs whatever it posted to
	 * the main looper, such as the first load. A null intent is allowed and gives the activity's
	 * default start.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The texts of view textId in each row of the list. */
	static List<String> rows(ListView lv, int textId) {
		List<String> out = new ArrayList<>();
		// The adapter is checked on every pass, so a list that has no adapter yet gives an empty
		// result instead of failing. Each row is rendered fresh through getView with no recycled
		// view, so rows scrolled off screen are read too. Header and footer positions are not
		// skipped; an index here is a raw adapter position.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** Waits until the list shows a row whose view textId reads text, and returns its position. */
	static int waitForRow(ListView lv, int textId, String text) {
		// The rows are read again after the wait, and the first row with that text wins. Its index
		// is an adapter position that performItemClick and getView take as it is.
		waitFor(() -> rows(lv, textId).contains(text));
		return rows(lv, textId).indexOf(text);
	}

	/** Lets animations (the pager's scroll, the home's taps) run to their end. */
	static void settle() {
		// Advancing the looper clock by a second lets delayed runnables fire, not just the ones
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The page of a two-tab screen (0: mine, 1: library). */
	static View page(FragmentActivity a, int i) {
		// The fragment order stands for the tab order, so index 0 is the mine page and 1 the
		// library page, whichever tab is showing.
		return a.getSupportFragmentManager().getFragments().get(i).getView();
	}

	/** Opens an entry of the home's third tab (its taps run after a short animation). */
	static Intent fromHomeTab3(int id) {
		// The home is built with no intent. Its third tab fills in after the tap, so the wait
		// makes sure the entry view exists before it is tapped. settle then lets the delayed tap
		// action start its screen, and that started intent is returned for the caller to open.
		MainActivity home = open(MainActivity.class, null);
		tap(home.findViewById(R.id.home_3));
		waitFor(() -> home.findViewById(id) != null);
		tap(home.findViewById(id));
		settle();
		return waitForStart(home);
	}

	/** A patient of the user, in the seeded group typeId (1 青光眼, 2 白内障). */
	static String patient(JsonObject user, String name, int typeId) {
		synchronized (server.store) {
			// The id joins the user's uid with the patients table size before the insert. With uid
			// "7" and two rows already stored, the id is "o-7-2", so ids stay distinct while rows
			// are only added.
			String openId = "o-" + user.get("uid").getAsString() + "-" + server.store.table("patients").size();
			// typeId is stored as a string, because row only writes string properties.
			server.store.insert("patients", row("uid", user.get("uid").getAsString(),
					"openId", openId, "nickName", name, "photo", "", "section", "眼科", "typeId", "" + typeId,
					"createDate", "2016-05-01"));
			return openId;
		}
	}

	static JsonObject row(String... kv) {
		JsonObject o = new JsonObject();
		// The arguments are read as key, value pairs. An odd count makes kv[i + 1] run past the
		// end of the array on the last key.
		for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	static JsonObject education(String name) {
		synchronized (server.store) {
			// A test below expects null here for a name that was never stored.
			return server.store.first("education", e -> e.get("name").getAsString().equals(name));
		}
	}

	static boolean collects(JsonObject e, JsonObject user) {
		synchronized (server.store) {
			// The collectors array holds uids as JSON strings. JsonArray.contains compares
			// elements with equals, so the uid must be wrapped as a string primitive to match.
			return e.getAsJsonArray("collectors").contains(new JsonPrimitive(user.get("uid").getAsString()));
		}
	}

	static void tapRowView(ListView lv, int position, int id) {
		// The row is rendered fresh, and the click runs on the child view the adapter built, so
		// the row does not have to be on screen.
		tap(lv.getAdapter().getView(position, null, lv).findViewById(id));
	}

	@Test
	public void hubShowsDoctorAndHotEducationAndOpensItsLines() {
		JsonObject u = loggedIn();
		MyWeishiActivity weishi = open(MyWeishiActivity.class, null);
		tap(weishi.findViewById(R.id.tv_line_three));
		// The hub is opened with exactly the intent the previous screen started, so it gets only
		// the extras that screen set.
		ToolBoxHome hub = open(ToolBoxHome.class, waitForStart(weishi));
		ListView hot = hub.findViewById(R.id.lv_hot_huanjiao);
		waitForRow(hot, R.id.tv_hot_hj_title, "青光眼用药指导");
		shot(hub, "toolbox-hub");
		assertOnScreen(hot);
		assertEquals(u.get("cname").getAsString() + " 医生", ((TextView) hub.findViewById(R.id.tv_docter_name)).getText().toString());
		// the hot list: shared education only, the most collected first
		assertEquals("白内障手术前后", rows(hot, R.id.tv_hot_hj_title).get(0));
		assertFalse(rows(hot, R.id.tv_hot_hj_title).contains("白内障术后复查安排"));
		assertEquals("白内障", rows(hot, R.id.tv_hot_hj_types).get(0));

		// The click passes a null view; only the position reaches the hub's listener.
		hot.performItemClick(null, 0, 0);
		Intent page = shadowOf(hub).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The first hot row is the education with id 2, and its page address is built on the
		// server base.
		assertEquals(server.base + "education/page?id=2", page.getStringExtra("url"));
		tap(hub.findViewById(R.id.tv_line_one));
		// getNextStartedActivity takes one started intent at a time, so each check reads the start
		// caused by the tap just before it.
		assertEquals(HuanjiaoHomeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		tap(hub.findViewById(R.id.tv_line_two));
		assertEquals(SuiFangHomeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// a doctor not yet verified: no bookings screen and no collecting
		tap(hub.findViewById(R.id.tv_line_three));
		assertEquals("请先通过审核再进行操作", ShadowToast.getTextOfLatestToast());
		tapRowView(hot, 0, R.id.tv_hot_hj_shoucang);
		assertEquals("请等待通过验证", ShadowToast.getTextOfLatestToast());
		// The refused collect must leave the store unchanged as well as show the toast.
		assertFalse(collects(education("白内障手术前后"), u));
	}

	@Test
	public void verifiedDoctorCollectsOnTheHubAndOpensBookings() {
		JsonObject u = loggedIn();
		// The extra "auth" set to 1 opens the hub as a verified doctor, with no earlier screen
		// needed.
		ToolBoxHome hub = open(ToolBoxHome.class, new Intent().putExtra("auth", 1));
		ListView hot = hub.findViewById(R.id.lv_hot_huanjiao);
		int at = waitForRow(hot, R.id.tv_hot_hj_title, "儿童近视的防控");
		// One rendered row is kept, so the label change after each tap is read on the same
		// TextView the tap went to. The server side is waited for separately.
		View row = hot.getAdapter().getView(at, null, hot);
		TextView collect = row.findViewById(R.id.tv_hot_hj_shoucang);
		assertEquals("收藏", collect.getText().toString());
		tap(collect);
		assertEquals("已收藏", collect.getText().toString());
		waitFor(() -> collects(education("儿童近视的防控"), u));
		// A second tap on the same label removes the collect again.
		tap(collect);
		waitFor(() -> !collects(education("儿童近视的防控"), u));
		tap(hub.findViewById(R.id.tv_line_three));
		assertEquals(JustLookJiahaoActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void educationLibraryAndMineSearchFilterCollectAndOpen() {
		JsonObject u = loggedIn();
		HuanjiaoHomeActivity a = open(HuanjiaoHomeActivity.class, fromHomeTab3(R.id.layout_huanzhekepu));
		// The views of both fragments are taken right after opening, so the library list loads
		// even while the mine tab is showing.
		View mine = page(a, 0), library = page(a, 1);
		ListView libList = library.findViewById(R.id.lv_huanjiao), myList = mine.findViewById(R.id.lv_huanjiao);
		int at = waitForRow(libList, R.id.tv_hot_hj_title, "角膜炎的护理");
		tap(a.findViewById(R.id.tv_patient_right));
		// The pager scroll is settled before the screenshot, so the library page is the one in
		// view.
		settle();
		shot(a, "education-library");
		assertOnScreen(libList);
		// Education that is not shared stays out of the library, as it does in the hub's hot list.
		assertFalse(rows(libList, R.id.tv_hot_hj_title).contains("白内障术后复查安排"));

		// collect from the library: the item shows in mine
		tapRowView(libList, at, R.id.tv_hot_hj_shoucang);
		// Collecting in the library is what puts the item in the mine list, so the wait is on the
		// store before switching tabs.
		waitFor(() -> collects(education("角膜炎的护理"), u));
		tap(a.findViewById(R.id.tv_patient_left));
		int mineAt = waitForRow(myList, R.id.tv_hot_hj_title, "角膜炎的护理");
		settle();
		shot(a, "education-mine");
		assertOnScreen(myList);
		assertEquals("已收藏", rows(myList, R.id.tv_hot_hj_shoucang).get(mineAt));

		// search and type filter of the library
		tap(a.findViewById(R.id.tv_patient_right));
		((TextView) library.findViewById(R.id.et_search_text)).setText("手术");
		tap(library.findViewById(R.id.tv_search_button));
		// The search keeps only the one title that matches.
		waitFor(() -> rows(libList, R.id.tv_hot_hj_title).equals(List.of("白内障手术前后")));
		tap(library.findViewById(R.id.tv_search_button_no));
		// The clear-search button brings back more than one row.
		waitFor(() -> rows(libList, R.id.tv_hot_hj_title).size() > 1);
		tap(library.findViewById(R.id.tv_selecttype_button));
		ListView types = library.findViewById(R.id.lv_huanjiao_type_selecting);
		assertEquals(View.VISIBLE, types.getVisibility());
		// Type position 0 is the first type, and after the pick every row shows that type.
		types.performItemClick(null, 0, 0);
		waitFor(() -> !rows(libList, R.id.tv_hot_hj_types).isEmpty()
				&& rows(libList, R.id.tv_hot_hj_types).stream().allMatch("青光眼"::equals));
		// The type list hides once a type is picked.
		assertEquals(View.GONE, types.getVisibility());

		// open: the mine row as a page, the library row for a result
		myList.performItemClick(null, mineAt, mineAt);
		Intent page = shadowOf(a).getNextStartedActivity();
		// A mine row opens the page with where_from 1, plus the item's name and stored id. A
		// library row instead starts the page for a result, with where_from 2.
		assertEquals(WebADActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1, page.getIntExtra("where_from", 0));
		assertEquals("角膜炎的护理", page.getStringExtra("name"));
		assertEquals(education("角膜炎的护理").get("id").getAsInt(), page.getIntExtra("id", 0));
		WebADActivity web = open(WebADActivity.class, page);
		shot(web, "education-page");
		assertOnScreen(web.findViewById(R.id.LoadingView));
		libList.performItemClick(null, 0, 0);
		Intent libPage = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(2, libPage.getIntExtra("where_from", 0));
		// back from the page: the screen stays
		shadowOf(a).receiveResult(libPage, Activity.RESULT_CANCELED, null);
		// A cancelled result from the page leaves the education screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void educationIsSentIntoTheChat() {
		JsonObject u = loggedIn();
		// The patient is seeded in group 1 so the chat can be opened on its openId.
		String openId = patient(u, "赵敏", 1);
		ChatPageActivity chat = open(ChatPageActivity.class, new Intent().putExtra("OpenId", openId).putExtra("NickName", "赵敏"));
		tap(chat.findViewById(R.id.btn_04));
		// The chat's button starts the education picker for a result; that same intent is later
		// used to hand the result back.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		HuanjiaoHomeActivity a = open(HuanjiaoHomeActivity.class, pick);
		ListView libList = page(a, 1).findViewById(R.id.lv_huanjiao);
		int at = waitForRow(libList, R.id.tv_hot_hj_title, "糖尿病视网膜病变");
		libList.performItemClick(null, at, at);
		Intent pageIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		// The library click carries the chat's openId as "to" and sets the "liaotian" flag, which
		// shows the picker kept what the chat passed in.
		assertEquals(openId, pageIntent.getStringExtra("to"));
		assertTrue(pageIntent.getBooleanExtra("liaotian", false));
		WebADActivity web = open(WebADActivity.class, pageIntent);
		tap(byText(web.getWindow().getDecorView(), "发送"));
		assertTrue(web.isFinishing());
		// Each result is passed back one screen at a time, from page to picker and then from
		// picker to chat, as the screens were built separately.
		shadowOf(a).receiveResult(pageIntent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertTrue(a.isFinishing());
		shadowOf(chat).receiveResult(pick, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		String link = "<a href='" + server.base + "education/page?id=3' style='color:#00A7F4'>糖尿病视网膜病变</a>";
		// The chat message must hold the page link of education 3, built on the server base. The
		// wait covers the send reaching the store.
		waitFor(() -> sent(openId).stream().anyMatch(c -> c.contains(link)));
	}

	@Test
	public void educationIsCreatedWithAPictureAndShowsInMine() throws Exception {
		JsonObject u = loggedIn();
		HuanjiaoHomeActivity home = open(HuanjiaoHomeActivity.class, null);
		ListView myList = page(home, 0).findViewById(R.id.lv_huanjiao);
		// Waiting for the library makes sure the types it loads are there before the create screen
		// asks for them.
		waitForRow(page(home, 1).findViewById(R.id.lv_huanjiao), R.id.tv_hot_hj_title, "角膜炎的护理");
		tap(home.findViewById(R.id.titlebar_rightview));
		CreateHuanjiaoActivity a = open(CreateHuanjiaoActivity.class, shadowOf(home).getNextStartedActivity());

		// the category, from the types the library loaded
		tap(a.findViewById(R.id.select_lay));
		Intent pickType = shadowOf(a).getNextStartedActivityForResult().intent;
		SelectTypeActivity types = open(SelectTypeActivity.class, pickType);
		((ListView) types.findViewById(R.id.lv_select_type)).performItemClick(null, 2, 2);
		shadowOf(a).receiveResult(pickType, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("眼底病", ((TextView) a.findViewById(R.id.select_fl_nr)).getText().toString());
		type(a, R.id.et_huanjiao_name, "眼底激光术后须知");
		type(a, R.id.comment_content, "术后一周避免剧烈运动。");
		((CheckBox) a.findViewById(R.id.cb_shared)).setChecked(true);

		// a picture from the gallery
		File photo = new File(a.getCacheDir(), "fundus.png");
		// A 64 by 48 PNG of one colour is written to the cache, so the picked path is a real file
		// whose bytes can be compared with the upload at the end.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xFFCC6600);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(a.findViewById(R.id.pic_add));
		// The photo choice lives in a popup window, found as the application's latest popup and
		// not inside the activity's views.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo));
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ImgFileListActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery's answer is mocked as a list of file paths under "files".
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("files", new ArrayList<>(List.of(photo.getPath()))));
		GridView grid = a.findViewById(R.id.noScrollgridview);
		assertEquals(1, grid.getAdapter().getCount());
		// Pending UI work is run before the screenshot and the grid click.
		shadowOf(Looper.getMainLooper()).idle();
		shot(a, "education-create");
		assertOnScreen(a.findViewById(R.id.et_huanjiao_name));
		// the picture tapped before any field had the focus: its preview opens
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), in.getComponent().getClassName());
		PhotoActivity preview = open(PhotoActivity.class, in);
		assertOnScreen(((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0));
		shot(preview, "education-preview");

		assertOnScreen(a.findViewById(R.id.titlebar_rightview));
		tap(a.findViewById(R.id.titlebar_rightview));
		// The success toast is awaited, and only then is the screen expected to finish.
		assertEquals("创建患教成功", waitForToast());
		assertTrue(a.isFinishing());
		JsonObject e = education("眼底激光术后须知");
		assertEquals(u.get("uid").getAsString(), e.get("uid").getAsString());
		assertEquals(3, e.get("typeId").getAsInt());
		assertTrue(e.get("shared").getAsBoolean());
		assertEquals("术后一周避免剧烈运动。", e.get("info").getAsString());
		// The stored entry's first image name must lead to an upload holding exactly the bytes of
		// the picked file.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.upload(e.getAsJsonArray("images").get(0).getAsString()));
		// The new entry also shows in the mine list of the home screen, which is still open.
		waitForRow(myList, R.id.tv_hot_hj_title, "眼底激光术后须知");
	}

	@Test
	public void createEducationChecksItsFieldsAndAsksBeforeLeaving() {
		loggedIn();
		CreateHuanjiaoActivity a = open(CreateHuanjiaoActivity.class, null);
		View submit = a.findViewById(R.id.titlebar_rightview);
		assertOnScreen(submit);
		tap(submit);
		// Each submit stops at the first missing field, in this order: category, name, content.
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		tap(a.findViewById(R.id.select_lay));
		// A category is handed back straight as a result, with name and type extras, without
		// building the type screen.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("name", "青光眼").putExtra("type", 1));
		tap(submit);
		assertEquals("请填写患教名称", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_huanjiao_name, "青光眼小知识");
		tap(submit);
		assertEquals("请您输入患教内容", ShadowToast.getTextOfLatestToast());
		// None of the refused submits stored anything.
		assertEquals(null, education("青光眼小知识"));
		// Back first asks in a dialog instead of finishing, and only the dialog's confirm button
		// closes the screen.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit));
		assertTrue(a.isFinishing());
	}

	@Test
	public void educationIsSentToTheCheckedPatients() {
		JsonObject u = loggedIn();
		// Two patients go in group 1 and one in group 2, so sending to a whole group can be told
		// apart from sending to everyone.
		String first = patient(u, "孙丽", 1), second = patient(u, "周强", 1), other = patient(u, "吴刚", 2);
		HuanjiaoHomeActivity home = open(HuanjiaoHomeActivity.class, null);
		ListView libList = page(home, 1).findViewById(R.id.lv_huanjiao);
		int at = waitForRow(libList, R.id.tv_hot_hj_title, "儿童近视的防控");
		libList.performItemClick(null, at, at);
		WebADActivity web = open(WebADActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
		tap(byText(web.getWindow().getDecorView(), "发送"));
		// Sent from the page outside a chat, the send opens the patient list with a plain start,
		// not for a result.
		SendHuanjiaoPersonListActivity a = open(SendHuanjiaoPersonListActivity.class, shadowOf(web).getNextStartedActivity());
		ExpandableListView groups = a.findViewById(R.id.expandablelist);
		// There are two groups because the seeded patients use two types.
		waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
		groups.expandGroup(0);
		groups.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		shot(a, "education-send");
		assertOnScreen(groups);
		assertEquals("白内障", ((TextView) groups.getExpandableListAdapter().getGroupView(1, true, null, groups)
				.findViewById(R.id.textView)).getText().toString());
		// Child 1 of group 0 is the second patient seeded, so children keep their insert order.
		assertEquals("周强", ((TextView) groups.getExpandableListAdapter().getChildView(0, 1, false, null, groups)
				.findViewById(R.id.textView)).getText().toString());

		tap(a.findViewById(R.id.tv_send_huanjiao));
		// A send with no one checked is refused.
		assertEquals("请至少选择一位病人再进行发送", ShadowToast.getTextOfLatestToast());
		// check all of the first group
		((CheckBox) groups.getExpandableListAdapter().getGroupView(0, true, null, groups).findViewById(R.id.checkbox_all)).setChecked(true);
		tap(a.findViewById(R.id.tv_send_huanjiao));
		assertEquals("发送患教成功", waitForToast());
		assertTrue(a.isFinishing());
		String link = "<a href='" + server.base + "education/page?id=4' style='color:#00A7F4'>儿童近视的防控</a>";
		// Each checked patient gets a message that starts with the doctor's cname and holds the
		// link to education 4. The patient of the other group gets nothing.
		assertTrue(sent(first).get(0).startsWith(u.get("cname").getAsString() + "医生向您分享了患教资料"));
		assertTrue(sent(first).get(0).contains(link));
		assertTrue(sent(second).get(0).contains(link));
		assertTrue(sent(other).isEmpty());
	}

	/** The contents of the messages the server holds for a patient. */
	static List<String> sent(String openId) {
		// Chat rows are read in table order under the store lock, and only their content field is
		// kept.
		List<String> out = new ArrayList<>();
		synchronized (server.store) {
			for (JsonElement m : server.store.table("chats")) {
				if (m.getAsJsonObject().get("openId").getAsString().equals(openId)) {
					out.add(m.getAsJsonObject().get("content").getAsString());
				}
			}
		}
		return out;
	}
}
