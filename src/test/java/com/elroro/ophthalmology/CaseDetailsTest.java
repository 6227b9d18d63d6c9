/*
 * Tests a case's detail screen on cases seeded by CaseFolderTest.doctorWithFolder: its fields and
 * course timeline, adding a course with a type and a picture, deleting, sharing to a channel and
 * exporting by email. picture writes a real JPEG so the upload can be compared byte for byte.
 * courses flattens the timeline into one string, and returnTo replays the lifecycle of a caller
 * coming back from a screen it started. Server state is read with row and server.upload after each
 * action. Holding server.store's lock keeps the server's answers back until the screen has moved
 * on.
 */
package com.elroro.ophthalmology;

import static com.elroro.ophthalmology.CaseFolderTest.caseDetails;
import static com.elroro.ophthalmology.CaseFolderTest.doctorWithFolder;
import static com.elroro.ophthalmology.CaseFolderTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BcListActivity;
import com.elroro.ophthalmology.activity.BcTypeListActivity;
import com.elroro.ophthalmology.activity.MrDetailsActivity;
import com.elroro.ophthalmology.activity.MrListActivity;
import com.elroro.ophthalmology.activity.MrShareActivity;
import com.elroro.ophthalmology.activity.MyMrFolderActivity;
import com.elroro.ophthalmology.adapter.MrListAdapter;
import com.elroro.ophthalmology.activity.NewBcActivity;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A case with its course timeline (adding a course, picking its type), delete, share, export. */
@RunWith(RobolectricTestRunner.class)
public class CaseDetailsTest extends AppTest {
	/** A picture file as the camera or the gallery leaves it. */
	static File picture(String name) throws IOException {
		// The file is written to the app's cache directory. An 8x8 bitmap compressed to JPEG at
		// quality 90 gives a small valid image.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen started for a result goes away with this result; the caller comes back to the front. */
	static void returnTo(ActivityController<? extends Activity> caller, Intent request, int code, Intent data) {
		// The caller is paused and stopped, as when another screen covers it, so the result
		// arrives in the same state as on a device. Restart, start and resume then run its return
		// path.
		caller.pause().stop();
		shadowOf(caller.get()).receiveResult(request, code, data);
		caller.restart().start().resume();
	}

	/** The timeline's course lines. */
	static String courses(MrDetailsActivity a) {
		ViewGroup timeline = a.findViewById(R.id.mtLayout);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < timeline.getChildCount(); i++) {
			// Each course line is followed by ';', so two courses give "a;b;".
			out.append(((TextView) timeline.getChildAt(i).findViewById(R.id.textView)).getText()).append(';');
		}
		return out.toString();
	}

	@Test
	public void caseShowsItsFieldsAndCoursesAndTakesANewCourse() throws Exception {
		JsonObject u = doctorWithFolder(0);
		ActivityController<MrDetailsActivity> c = caseDetails(0, 0);
		MrDetailsActivity a = c.get();
		// The ids and the expected strings below pair up by index: category, visit date, name,
		// sex, age, birth date, ID number, phone, record number, diagnosis, complaint.
		int[] ids = {R.id.fl_tv, R.id.jzsj_tv, R.id.name_tv, R.id.sex_tv, R.id.age_tv, R.id.csrq_tv, R.id.sfzh_tv, R.id.sjh_tv,
				R.id.bah_tv, R.id.zdxx_tv, R.id.jbbq_tv};
		String[] shown = new String[ids.length];
		for (int i = 0; i < ids.length; i++) shown[i] = text(a, ids[i]);
		assertArrayEquals(new String[] {"青光眼", "2026-11-02", "王芳", "女", "58", "1968-03-12", "110101196803120021", "13900000011",
				"BA2026001", "急性闭角型青光眼（右眼）", "右眼胀痛伴头痛2天，视力下降"}, shown);
		// Each line is the date, five spaces, the course type, two spaces, then the memo.
		assertEquals("2026-11-02     初诊  眼压52mmHg，予降压治疗;2026-11-05     手术  激光周边虹膜切开;", courses(a));
		// The first course's grid holds one attachment.
		assertEquals(1, ((AbsListView) ((ViewGroup) a.findViewById(R.id.mtLayout)).getChildAt(0).findViewById(R.id.gridView)).getAdapter().getCount());
		assertOnScreen(a.findViewById(R.id.name_tv));
		((ScrollView) a.findViewById(R.id.mtLayout).getParent().getParent()).scrollTo(0, 10000);
		shot(a, "case_details");

		tap(a.findViewById(R.id.newBc));
		Intent add = shadowOf(a).getNextStartedActivity();
		NewBcActivity bc = Robolectric.buildActivity(NewBcActivity.class, add).setup().get();
		tap(bc.findViewById(R.id.ll_type));
		Intent pickType = shadowOf(bc).getNextStartedActivity();
		BcTypeListActivity types = Robolectric.buildActivity(BcTypeListActivity.class, pickType).setup().get();
		ListView list = types.findViewById(R.id.list);
		// The type list has five rows, and row 1 is 复诊, as the field shows after the hand-back.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertOnScreen(list);
		shot(types, "course_types");
		list.performItemClick(null, 1, 0);
		// The type list answers with code 100, which is passed on unchanged to receiveResult.
		assertEquals(100, shadowOf(types).getResultCode());
		shadowOf(bc).receiveResult(pickType, 100, shadowOf(types).getResultIntent());
		assertEquals("复诊", text(bc, R.id.tv_type));
		type(bc, R.id.et_memo, "眼压18mmHg");
		tap(bc.findViewById(R.id.bt_add_image));
		Intent pickImages = shadowOf(bc).getNextStartedActivity();
		File photo = picture("course.jpg");
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(photo.getPath());
		// The image picker's answer is a list with one path, so the attachment label reads 1个附件.
		shadowOf(bc).receiveResult(pickImages, Activity.RESULT_OK, new Intent().putExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
		assertEquals("1个附件", text(bc, R.id.tv_att));
		assertOnScreen(bc.findViewById(R.id.et_memo));
		shot(bc, "new_course");
		tap(bc.findViewById(R.id.bt_save));
		waitFor(bc::isFinishing);
		// NewBcActivity's result code goes back through returnTo, after which the details screen
		// shows the new course at the end of its timeline.
		returnTo(c, add, shadowOf(bc).getResultCode(), null);
		// The new course carries today's date in yyyy-MM-dd, the format the timeline shows.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		waitFor(() -> courses(a).endsWith(today + "     复诊  眼压18mmHg;"));
		// Index 2 is the third course, after the two seeded ones.
		JsonObject course = row("cases", u, "name", "王芳").getAsJsonArray("case_courses").get(2).getAsJsonObject();
		String url = course.getAsJsonArray("course_att").get(0).getAsJsonObject().get("att_url").getAsString();
		// The bytes stored by the server equal the local file's bytes.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.upload(url));
	}

	/** 新建病程 is tapped while the case is still loading, and the user comes back from it before the case arrives. */
	@Test
	public void backFromANewCourseBeforeTheCaseArrives() {
		doctorWithFolder(0);
		MyMrFolderActivity f = CaseFolderTest.folder().get();
		((ListView) f.findViewById(R.id.list)).performItemClick(null, 0, 0);
		MrListActivity cases = Robolectric.buildActivity(MrListActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		ListView rows = cases.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, 0, 0);
		Intent open = shadowOf(cases).getNextStartedActivity();
		ActivityController<MrDetailsActivity> c;
		synchronized (server.store) { // the server answers only after the user is back
			c = Robolectric.buildActivity(MrDetailsActivity.class, open).setup();
			tap(c.get().findViewById(R.id.newBc));
			Intent add = shadowOf(c.get()).getNextStartedActivity();
			assertEquals(NewBcActivity.class.getName(), add.getComponent().getClassName());
			// The cancel comes back while the case request is still held, so the name field is
			// still empty.
			returnTo(c, add, Activity.RESULT_CANCELED, null);
			assertEquals("", text(c.get(), R.id.name_tv));
		}
		// After the lock is released the case fills in, and the timeline holds exactly the two
		// seeded courses.
		waitFor(() -> text(c.get(), R.id.name_tv).equals("王芳"));
		assertEquals("2026-11-02     初诊  眼压52mmHg，予降压治疗;2026-11-05     手术  激光周边虹膜切开;", courses(c.get()));
	}

	@Test
	public void deleteRemovesTheCase() {
		JsonObject u = doctorWithFolder(0);
		// caseDetails(0, 1) opens 赵强. Only that case goes, and 王芳 stays.
		MrDetailsActivity a = caseDetails(0, 1).get();
		tap(a.findViewById(R.id.delete));
		waitFor(a::isFinishing);
		assertNull(row("cases", u, "name", "赵强"));
		assertTrue(row("cases", u, "name", "王芳") != null);
	}

	@Test
	public void caseIsSharedToAChannelAndExportedByEmail() {
		JsonObject u = doctorWithFolder(1);
		JsonObject k = row("cases", u, "name", "陈秀兰");
		MyMrFolderActivity f = CaseFolderTest.folder().get();
		type(f, R.id.search_et, "陈秀兰");
		tap(f.findViewById(R.id.search_button));
		ListView found = f.findViewById(R.id.list);
		// The adapter type is checked along with the count, so the single row comes from the
		// search results' adapter.
		waitFor(() -> found.getAdapter().getCount() == 1 && found.getAdapter() instanceof MrListAdapter);
		found.performItemClick(null, 0, 0);
		MrDetailsActivity a = Robolectric.buildActivity(MrDetailsActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		tap(a.findViewById(R.id.titlebar_rightview));
		MrShareActivity s = Robolectric.buildActivity(MrShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertOnScreen(s.findViewById(R.id.share_ly));
		shot(s, "case_share");
		tap(s.findViewById(R.id.share_ly));
		Intent pick = shadowOf(s).getNextStartedActivity();
		BcListActivity channels = Robolectric.buildActivity(BcListActivity.class, pick).setup().get();
		ListView list = channels.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertOnScreen(list);
		shot(channels, "case_share_channels");
		// A channel item is a string whose part before '#' is the channel id, which is the id the
		// stored post must carry.
		String channel = ((String) list.getAdapter().getItem(0)).split("#")[0];
		list.performItemClick(null, 0, 0);
		shadowOf(s).receiveResult(pick, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
		assertEquals("分享成功", waitForToast());
		// The post is looked up by the shared case's id.
		JsonObject post = row("posts", u, "case_id", k.get("id").getAsString());
		assertEquals(channel, post.get("channel_id").getAsString());

		tap(s.findViewById(R.id.dcbl_lay));
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.tv_content)).setText("li.ming@");
		tap(d.findViewById(R.id.btn_commit));
		assertEquals("请输入正确的邮箱", waitForToast());
		((TextView) d.findViewById(R.id.tv_content)).setText("li.ming@example.com");
		tap(d.findViewById(R.id.btn_commit));
		assertEquals("导出成功", waitForToast());
		// The email record holds the exported case's id.
		assertEquals(k.get("id").getAsString(), row("emails", u, "email", "li.ming@example.com").get("case_id").getAsString());
	}
}
