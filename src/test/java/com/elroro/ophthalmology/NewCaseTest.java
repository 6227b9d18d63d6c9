/*
 * Builds and edits medical cases through NewMrActivity against the test server, with row, folder
 * and detail helpers shared from the case folder and case detail tests. A new case takes a
 * category from BcListActivity, typed and dictated fields, and photo, gallery, video and voice
 * attachments. Activity results come back through returnTo on the controller, and the saved case
 * row and uploaded bytes are compared with what was attached. Other tests cover the six-attachment
 * cap, special characters in the diagnosis, and editing a case and its first course, then reading
 * both back on the details screen.
 */
package com.elroro.ophthalmology;

import static com.elroro.ophthalmology.CaseDetailsTest.courses;
import static com.elroro.ophthalmology.CaseDetailsTest.picture;
import static com.elroro.ophthalmology.CaseDetailsTest.returnTo;
import static com.elroro.ophthalmology.CaseDetailsTest.text;
import static com.elroro.ophthalmology.CaseFolderTest.caseDetails;
import static com.elroro.ophthalmology.CaseFolderTest.doctorWithFolder;
import static com.elroro.ophthalmology.CaseFolderTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gardario.nlu.basic.USCSpeechUnderstander;

import com.elroro.ophthalmology.activity.BcListActivity;
import com.elroro.ophthalmology.activity.MrDetailsActivity;
import com.elroro.ophthalmology.activity.MyMrFolderActivity;
import com.elroro.ophthalmology.activity.NewBcActivity;
import com.elroro.ophthalmology.activity.NewMrActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A new case with attachments and dictation (picking its category), editing a case and a course. */
@RunWith(RobolectricTestRunner.class)
public class NewCaseTest extends AppTest {
	/**
	 * Returns the stored upload path of the i-th attachment, the key under which the test server
	 * keeps its bytes.
	 */
	private static String path(JsonArray atts, int i) {
		return atts.get(i).getAsJsonObject().get("att_url").getAsString();
	}

	@Test
	public void newCaseIsSavedWithItsAttachmentsAndDictation() throws Exception {
		// External storage is reported as mounted, which the camera and recording steps rely on
		// for their output files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JsonObject u = doctorWithFolder(0);
		MyMrFolderActivity f = CaseFolderTest.folder().get();
		tap(f.findViewById(R.id.newBl));
		ActivityController<NewMrActivity> c = Robolectric.buildActivity(NewMrActivity.class, shadowOf(f).getNextStartedActivity()).setup();
		NewMrActivity a = c.get();

		tap(a.findViewById(R.id.blfl_et));
		Intent pick = shadowOf(a).getNextStartedActivity();
		BcListActivity categories = Robolectric.buildActivity(BcListActivity.class, pick).setup().get();
		ListView list = categories.findViewById(R.id.list);
		// The category picker lists the folder's categories, joined with semicolons by the rows
		// helper.
		assertEquals("青光眼;白内障;眼底病;", CaseFolderTest.rows(list, R.id.textView));
		list.performItemClick(null, 0, 0);
		// Choosing the first category and returning its result fills the case's category field.
		returnTo(c, pick, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		assertEquals("青光眼", text(a, R.id.blfl_et));

		type(a, R.id.hzxm_et, "孙丽");
		tap(a.findViewById(R.id.hzxb_et));
		// The sex dialog is confirmed with its default choice, which is saved as "1" below.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		type(a, R.id.hznl_et, "45");
		type(a, R.id.sjh_et, "13900000021");
		tap(a.findViewById(R.id.recording1));
		Dialog speech = ShadowDialog.getLatestDialog();
		// The dictation engine is fed text directly; the dialog's ok button is then tapped twice,
		// and the text arrives in the diagnosis field later, so it is waited for.
		USCSpeechUnderstander.feedText("右眼视力下降");
		tap(speech.findViewById(R.id.ok));
		tap(speech.findViewById(R.id.ok));
		waitFor(() -> text(a, R.id.zdxx_et).equals("右眼视力下降"));

		tap(a.findViewById(R.id.sctp_id));
		// The attachment button opens a popup whose camera and gallery entries start the pickers.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(popup.getContentView().findViewById(R.id.item_popupwindows_camera));
		Intent camera = shadowOf(a).getNextStartedActivity();
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The camera writes to the URI it was given, so the test copies a picture there before
		// returning RESULT_OK with no data.
		Files.copy(picture("camera.jpg").toPath(), photo.toPath());
		returnTo(c, camera, Activity.RESULT_OK, null);

		tap(a.findViewById(R.id.sctp_id));
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(popup.getContentView().findViewById(R.id.item_popupwindows_Photo));
		Intent gallery = shadowOf(a).getNextStartedActivity();
		ArrayList<String> files = new ArrayList<>();
		files.add(picture("gallery.jpeg").getPath());
		// The gallery returns its picks as a "files" string list.
		returnTo(c, gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));

		tap(a.findViewById(R.id.scsp_id));
		Intent video = shadowOf(a).getNextStartedActivity();
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		// The video returns its path and its length in milliseconds as "dur", which becomes the
		// attachment's duration.
		returnTo(c, video, Activity.RESULT_OK, new Intent().putExtra("path", clip.getPath()).putExtra("dur", 12000));

		tap(a.findViewById(R.id.scly_id));
		Dialog memo = ShadowDialog.getLatestDialog();
		tap(memo.findViewById(R.id.ok));
		// The voice file path is private to the activity, so it is read by reflection and the file
		// is written by the test.
		Field recording = NewMrActivity.class.getDeclaredField("mRecordPath");
		recording.setAccessible(true);
		File voice = new File((String) recording.get(a));
		Files.write(voice.toPath(), "#!AMR\n".getBytes());
		// The recording dialog's timer is waited for until it shows 00:59 before the second ok
		// ends the recording.
		waitFor(() -> "00:59".equals(((TextView) memo.findViewById(R.id.time)).getText().toString()));
		tap(memo.findViewById(R.id.ok));
		// The grid holds one cell per attachment: photo, gallery picture, video and voice.
		assertEquals(4, ((AbsListView) a.findViewById(R.id.gridView)).getAdapter().getCount());
		assertOnScreen(a.findViewById(R.id.gridView));
		shot(a, "new_case");

		tap(a.findViewById(R.id.titlebar_rightview));
		waitFor(a::isFinishing);
		JsonObject k = row("cases", u, "name", "孙丽");
		// The case stores the category's id from case_categories, not its name.
		assertEquals(row("case_categories", u, "name", "青光眼").get("id").getAsInt(), k.get("type_id").getAsInt());
		assertEquals("1", k.get("sex").getAsString());
		assertEquals("45", k.get("age").getAsString());
		assertEquals("右眼视力下降", k.get("diagnosis").getAsString());
		JsonObject course = k.getAsJsonArray("case_courses").get(0).getAsJsonObject();
		assertEquals("青光眼", course.get("course_type").getAsString());
		JsonArray atts = course.getAsJsonArray("course_att");
		List<String> kinds = new ArrayList<>();
		for (int i = 0; i < atts.size(); i++) {
			kinds.add(atts.get(i).getAsJsonObject().get("att_type").getAsInt() + "/" + atts.get(i).getAsJsonObject().get("duration").getAsString());
		}
		// Each entry reads type/duration in attach order: the two pictures have type 0 and no
		// duration, the video has type 2 and 12000, and the voice note has type 1 and 1000.
		assertEquals("[0/, 0/, 2/12000, 1/1000]", kinds.toString());
		File[] sent = {photo, new File(files.get(0)), clip, voice};
		for (int i = 0; i < sent.length; i++) {
			// Attachments are uploaded in grid order, and each stored upload matches its local
			// file byte for byte.
			assertArrayEquals(Files.readAllBytes(sent[i].toPath()), server.upload(path(atts, i)));
		}
	}

	@Test
	public void caseNeedsANameAndTakesAtMostSixAttachments() {
		doctorWithFolder(0);
		MyMrFolderActivity f = CaseFolderTest.folder().get();
		tap(f.findViewById(R.id.newBl));
		ActivityController<NewMrActivity> c = Robolectric.buildActivity(NewMrActivity.class, shadowOf(f).getNextStartedActivity()).setup();
		NewMrActivity a = c.get();
		tap(a.findViewById(R.id.titlebar_rightview));
		// A case without a patient name is not saved.
		assertEquals("请输入患者姓名", waitForToast());
		for (int i = 0; i < 6; i++) {
			tap(a.findViewById(R.id.scsp_id));
			// Six videos are attached through the returned "path" and "dur" extras; the files need
			// not exist for the grid to count them.
			returnTo(c, shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/v" + i + ".mp4").putExtra("dur", 1000));
		}
		tap(a.findViewById(R.id.scsp_id));
		assertEquals("附件已达最大值", waitForToast());
		// At six attachments, the seventh tap shows a toast and starts no picker.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertEquals(6, ((AbsListView) a.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void newCaseDiagnosisWithAmpersandAndLineBreakIsStoredWhole() {
		JsonObject u = doctorWithFolder(0);
		MyMrFolderActivity f = CaseFolderTest.folder().get();
		tap(f.findViewById(R.id.newBl));
		NewMrActivity a = Robolectric.buildActivity(NewMrActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		type(a, R.id.hzxm_et, "周敏");
		type(a, R.id.zdxx_et, "青光眼&白内障\n右眼术后");
		tap(a.findViewById(R.id.titlebar_rightview));
		waitFor(a::isFinishing);
		// An ampersand and a line break in the diagnosis reach the stored case unchanged.
		assertEquals("青光眼&白内障\n右眼术后", row("cases", u, "name", "周敏").get("diagnosis").getAsString());
	}

	@Test
	public void editedCaseAndCourseShowOnReturn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JsonObject u = doctorWithFolder(0);
		ActivityController<MrDetailsActivity> c = caseDetails(0, 0);
		MrDetailsActivity details = c.get();
		tap(details.findViewById(R.id.hzxx_layout));
		Intent edit = shadowOf(details).getNextStartedActivity();
		// The details screen is paused and stopped as it would be under the editor, so its later
		// restart can reload the case.
		c.pause().stop();
		ActivityController<NewMrActivity> m = Robolectric.buildActivity(NewMrActivity.class, edit).setup();
		NewMrActivity a = m.get();
		int[] ids = {R.id.blfl_et, R.id.jzsj_et, R.id.hzxm_et, R.id.hzxb_et, R.id.hznl_et, R.id.hzcsrq_et, R.id.sfzh_et, R.id.sjh_et,
				R.id.bah_et, R.id.zdxx_et, R.id.jbbq_et};
		String[] shown = new String[ids.length];
		for (int i = 0; i < ids.length; i++) shown[i] = text(a, ids[i]);
		// The editor opens filled from the stored case, with every field in the order of the ids
		// above.
		assertArrayEquals(new String[] {"青光眼", "2026-11-02", "王芳", "女", "58", "1968-03-12", "110101196803120021", "13900000011",
				"BA2026001", "急性闭角型青光眼（右眼）", "右眼胀痛伴头痛2天，视力下降"}, shown);
		tap(a.findViewById(R.id.newBc));
		// The new-course button passes the case's id to the next screen.
		assertEquals(k(u).get("id").getAsInt(), shadowOf(a).getNextStartedActivity().getIntExtra("case_id", -1));
		type(a, R.id.sjh_et, "13900000099");
		type(a, R.id.zdxx_et, "急性闭角型青光眼（右眼），激光术后");
		tap(a.findViewById(R.id.sctp_id));
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo));
		Intent gallery = shadowOf(a).getNextStartedActivity();
		ArrayList<String> files = new ArrayList<>();
		files.add(picture("gallery.jpeg").getPath());
		returnTo(m, gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
		tap(a.findViewById(R.id.titlebar_rightview));
		waitFor(a::isFinishing);
		JsonArray added = k(u).getAsJsonArray("case_courses").get(0).getAsJsonObject().getAsJsonArray("course_att");
		// The existing attachment is kept, and the gallery picture is added after it at index 1.
		assertEquals("an attachment added while editing is kept", 2, added.size());
		assertArrayEquals(Files.readAllBytes(new File(files.get(0)).toPath()), server.upload(path(added, 1)));
		// Sex, patient id and record number, untouched in the editor, keep their stored values.
		assertEquals("0", k(u).get("sex").getAsString());
		assertEquals("110101196803120021", k(u).get("patient_id").getAsString());
		assertEquals("BA2026001", k(u).get("record_no").getAsString());
		// Restarting the details screen makes it reload, so the edited phone and diagnosis show on
		// return.
		c.restart().start().resume();
		waitFor(() -> text(details, R.id.sjh_tv).equals("13900000099"));
		assertEquals("急性闭角型青光眼（右眼），激光术后", text(details, R.id.zdxx_tv));

		View first = ((ViewGroup) details.findViewById(R.id.mtLayout)).getChildAt(0);
		tap(first.findViewById(R.id.root));
		Intent course = shadowOf(details).getNextStartedActivity();
		NewBcActivity bc = Robolectric.buildActivity(NewBcActivity.class, course).setup().get();
		assertEquals("初诊", text(bc, R.id.tv_type));
		assertEquals("2个附件", text(bc, R.id.tv_att));
		type(bc, R.id.et_memo, "眼压52mmHg，予降压治疗，次日复查");
		tap(bc.findViewById(R.id.bt_save));
		waitFor(bc::isFinishing);
		// The course editor's result code is delivered to the details screen, which then lists the
		// updated memo.
		returnTo(c, course, shadowOf(bc).getResultCode(), null);
		waitFor(() -> courses(details).startsWith("2026-11-02     初诊  眼压52mmHg，予降压治疗，次日复查;"));
		JsonObject stored = k(u).getAsJsonArray("case_courses").get(0).getAsJsonObject();
		// Saving only the memo leaves the course's first attachment path as it was.
		assertEquals("img/case/1.png", path(stored.getAsJsonArray("course_att"), 0));
	}

	private static JsonObject k(JsonObject u) {
		return row("cases", u, "name", "王芳");
	}
}
