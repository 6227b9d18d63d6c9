/*
 * Exercises the doctor-patient chat screen for one seeded patient, reached through the E-clinic
 * tab helpers, against the test server's chats table. Each test first clears that patient's saved
 * history files. It then sends or receives messages and checks both the server rows the doctor
 * sent and the chat list. The tests expect list counts of n + 2, two rows beyond the n messages,
 * so the newest message is read second from the end. Polling and voice recording are timed by
 * advancing the main looper's clock rather than by waiting.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.suifang.ChatPageActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientDetailActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.HuanjiaoHomeActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.visionly.doctor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiConfig;
import unnamed.ChatMessage;

/** The chat with a patient: each kind of message sent, new ones received by polling, history kept. */
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest extends FollowUpTest {
	/** The chat with 郭华 (op17), opened from the home's E-clinic tab. */
	private static ChatPageActivity chat() {
		// Deletes every file under the app's base directory whose name ends with the patient's
		// name plus .txt, so history saved by an earlier test is not shown; a failed walk fails
		// the test.
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(new File(unnamed.FileUtil.BASE_DIR).toPath())) {
			files.filter(f -> f.endsWith("郭华.txt")).forEach(f -> f.toFile().delete());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		MainActivity home = eClinic();
		tapRow(eClinicView(home, R.id.lv_home_03), "郭华");
		return follow(home, ChatPageActivity.class);
	}

	private static ListView list(ChatPageActivity a) {
		// The pull-to-refresh wrapper holds the real ListView, whose adapter the tests read.
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	/** The messages the chat shows. */
	@SuppressWarnings("unchecked")
	private static ChatMessage last(ChatPageActivity a) {
		ListView l = list(a);
		// With one message the adapter holds 1 + 2 = 3 items, and this reads index 1.
		return (ChatMessage) l.getAdapter().getItem(l.getAdapter().getCount() - 2);
	}

	private static List<JsonObject> sent(JsonObject u) {
		// Rows whose from is the doctor's uid are the doctor's own messages; patient messages
		// carry the openId there instead.
		return server.store.find("chats", m -> m.get("uid").equals(u.get("uid")) && m.get("openId").getAsString().equals("op17")
				&& m.get("from").equals(u.get("uid")));
	}

	private static void poll() {
		// Runs the main-looper tasks due within the next 1100 ms, just over a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	public void textWithExpressionIsSentAndHistoryKept() {
		JsonObject u = doctor();
		ChatPageActivity a = chat();
		type(a, R.id.et_sendmessage, "请明天来复查");
		assertOnScreen(a.findViewById(R.id.iv_emoticons_normal));
		// The emoticon icon reveals the face panel; the first face on the first page then inserts
		// its bracketed token after the typed text.
		tap(a.findViewById(R.id.iv_emoticons_normal));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_face_container).getVisibility());
		GridView faces = ((ViewPager) a.findViewById(R.id.vPager)).getChildAt(0).findViewById(R.id.gridview);
		faces.performItemClick(null, 0, 0);
		assertEquals("请明天来复查[微笑]", ((EditText) a.findViewById(R.id.et_sendmessage)).getText().toString());
		tap(a.findViewById(R.id.btn_send));
		// Both the stored row and the list entry must appear; the list grows from 2 to 3.
		waitFor(() -> sent(u).size() == 1 && list(a).getAdapter().getCount() == 1 + 2);
		shot(a, "h1-chat");
		assertOnScreen(a.findViewById(R.id.list));
		assertEquals("请明天来复查[微笑]", sent(u).get(0).get("content").getAsString());
		assertEquals("请明天来复查[微笑]", last(a).getContent());
		// A successful send clears the input.
		assertEquals("", ((EditText) a.findViewById(R.id.et_sendmessage)).getText().toString());

		// The first back press closes the open panel instead of leaving; only the second one
		// finishes the screen.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.more).getVisibility());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// A fresh activity on the same intent must still show the message after the screen is
		// rebuilt.
		ChatPageActivity again = Robolectric.buildActivity(ChatPageActivity.class, a.getIntent()).setup().get();
		assertEquals(1 + 2, list(again).getAdapter().getCount());
		assertEquals("请明天来复查[微笑]", last(again).getContent());
	}

	@Test
	public void newMessagesArriveByPollingOnce() {
		JsonObject u = doctor();
		ChatPageActivity a = chat();
		// Lets the polls due at start run before the patient message exists, so only a later poll
		// can bring it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		server.store.insert("chats", patientMessage(u, "眼睛不痛了"));
		// One poll tick delivers the message.
		poll();
		waitFor(() -> list(a).getAdapter().getCount() == 1 + 2);
		assertEquals("眼睛不痛了", last(a).getContent());
		// Further polls must not add it again, so the count stays at 1 + 2.
		poll();
		poll();
		assertEquals(1 + 2, list(a).getAdapter().getCount());
		// After it is fetched, the message is marked read on the server.
		assertTrue(server.store.first("chats", m -> m.get("content").getAsString().equals("眼睛不痛了")
				&& m.get("uid").equals(u.get("uid"))).get("read").getAsBoolean());
	}

	private static JsonObject patientMessage(JsonObject u, String text) {
		JsonObject m = new JsonObject();
		m.add("uid", u.get("uid"));
		m.addProperty("openId", "op17");
		// A from equal to the openId marks the patient as sender, so sent() ignores the row; read
		// starts false, so the flag the test checks must change on fetch.
		m.addProperty("from", "op17");
		m.addProperty("typeCode", "0001");
		m.addProperty("typeName", "text");
		m.addProperty("content", text);
		m.addProperty("createTime", "2016-05-30 10:00");
		m.addProperty("read", false);
		return m;
	}

	@Test
	public void photoAndVoiceAreUploadedAndSent() throws Exception {
		JsonObject u = doctor();
		ChatPageActivity a = chat();
		tap(a.findViewById(R.id.btn_more));
		// Camera permission is granted before the tap, so the capture intent is started directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertOnScreen(a.findViewById(R.id.btn_take_picture));
		tap(a.findViewById(R.id.btn_take_picture));
		Intent capture = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The app chooses where the photo goes; the test writes a 640 x 480 JPEG there, as a
		// camera would.
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK hands the file back; the app then sends an image message whose content is the
		// upload path.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor(() -> sent(u).size() == 1);
		JsonObject image = sent(u).get(0);
		assertEquals("0003", image.get("typeCode").getAsString());
		// The uploaded bytes must equal the file's bytes.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.upload(image.get("content").getAsString()));
		waitFor(() -> list(a).getAdapter().getCount() == 1 + 2);

		// Recording needs external storage reported as mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		View speak = a.findViewById(R.id.btn_press_to_speak);
		tap(a.findViewById(R.id.btn_set_mode_voice));
		assertEquals(View.VISIBLE, speak.getVisibility());
		// The test brackets the press with wall-clock readings because the file it must supply is
		// named by the millisecond of the press.
		long t = SystemClock.uptimeMillis();
		long before = System.currentTimeMillis();
		assertTrue(speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		long after = System.currentTimeMillis();
		File dir = a.getExternalFilesDir("audio");
		// Writes the same small file for every millisecond in that span, so a press whose readings
		// differ by 3 ms gets four candidates and whichever name was used exists.
		for (long ms = before; ms <= after; ms++) {
			Files.write(new File(dir, ms + ".amr").toPath(), new byte[] {35, 33, 65, 77, 82, 10});
		}
		// Holds the button down for two seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A release event at t + 2000 makes a two-second recording, which is sent as audio with
		// type code 0002.
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(() -> sent(u).size() == 2);
		assertEquals("0002", sent(u).get(1).get("typeCode").getAsString());
		assertEquals("audio", sent(u).get(1).get("typeName").getAsString());

		t = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A press released after 100 ms is refused as too short.
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("录音时间太短", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void planEducationHoursAndReminderAreSent() {
		JsonObject u = doctor();
		ChatPageActivity a = chat();
		tap(a.findViewById(R.id.btn_more));
		shot(a, "h1-chat-more");
		// All four extra-panel buttons must be visible before any is tapped.
		for (int b : new int[] {R.id.btn_06, R.id.btn_04, R.id.btn_03, R.id.btn_07}) {
			assertOnScreen(a.findViewById(b));
		}
		tap(a.findViewById(R.id.btn_06));
		waitFor(() -> sent(u).size() == 1);
		assertEquals("0005", sent(u).get(0).get("typeCode").getAsString());
		// The plan message opens with the doctor's cname and links the patient's plan page.
		assertTrue(sent(u).get(0).get("content").getAsString().startsWith(u.get("cname").getAsString() + "医生向您发送随访计划"));
		assertTrue(sent(u).get(0).get("content").getAsString().contains(">我的青光眼随访</a>"));

		tap(a.findViewById(R.id.btn_04));
		// The education button opens the material picker, passing the recipient and a flag saying
		// it was opened from chat.
		Intent edu = shadowOf(a).getNextStartedActivity();
		assertEquals(HuanjiaoHomeActivity.class.getName(), edu.getComponent().getClassName());
		assertEquals("op17", edu.getStringExtra("to"));
		assertTrue(edu.getBooleanExtra("liaotian", false));
		// The picker's result carries the chosen material's name and relative URL, which the share
		// message links to.
		shadowOf(a).receiveResult(edu, Activity.RESULT_OK,
				new Intent().putExtra("name_huanjiao", "青光眼用药须知").putExtra("url_huanjiao", "page/edu?id=3"));
		waitFor(() -> sent(u).size() == 2);
		assertEquals("0006", sent(u).get(1).get("typeCode").getAsString());
		assertTrue(sent(u).get(1).get("content").getAsString().startsWith(u.get("cname").getAsString() + "医生向您分享了患教资料"));
		assertTrue(sent(u).get(1).get("content").getAsString().contains("<a href='page/edu?id=3'"));

		tap(a.findViewById(R.id.btn_03));
		waitFor(() -> sent(u).size() == 3);
		// The clinic-hours message is a fixed greeting followed by one indented line per session.
		assertEquals("您好，我的门诊时间为：\n\n      周一 上午 : 专家门诊\n      周三 下午 : 青光眼专病\n      周五 上午 : 普通门诊\n",
				sent(u).get(2).get("content").getAsString());
		// The list now holds the three sent messages plus its two extra rows.
		waitFor(() -> list(a).getAdapter().getCount() == 3 + 2);

		tap(a.findViewById(R.id.btn_07));
		assertEquals("已通知患者完善信息", waitForToast());
		// The fourth button sends a notice row whose url is ApiConfig.BASE_URL followed by the
		// stored avatar path.
		assertEquals("notice", sent(u).get(3).get("typeName").getAsString());
		assertEquals(ApiConfig.BASE_URL + u.get("avatar").getAsString(), sent(u).get(3).get("url").getAsString());

		// The title bar's right button opens this patient's details.
		tap(a.findViewById(R.id.titlebar_rightview));
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PatientDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("op17", detail.getStringExtra("openId"));
	}

	/** The server refuses a visit plan the patient has not got, and an empty message. */
	@Test
	public void missingPlanAndEmptyTextAreRefused() {
		JsonObject u = doctor();
		ChatPageActivity a = chat();
		// Blanking openId on the patient's plan row leaves no plan matching this patient, so the
		// plan button gets the refusal.
		row("plans", u, "op17").addProperty("openId", "");
		tap(a.findViewById(R.id.btn_06));
		assertEquals("该患者还没有随访计划", waitForToast());
		// Text made only of spaces counts as empty.
		type(a, R.id.et_sendmessage, "   ");
		tap(a.findViewById(R.id.btn_send));
		assertEquals("消息内容不能为空", waitForToast());
		// Neither refused attempt leaves a stored message.
		assertEquals(0, sent(u).size());
	}
}
