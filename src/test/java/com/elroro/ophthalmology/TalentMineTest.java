/*
 * Robolectric tests of the logged-in user's own talent screens: the hub with its counts and links,
 * editing an intro, applying to become a talent, the user's own page, and recording and sending an
 * answer. They also cover the lists of waiting questions, the user's own questions, the user's
 * paid eavesdrops and the income screen. Each test seeds the store with talent and question, opens
 * the hub through mine, and taps its way to a screen. It then checks the intent that was started
 * or how the store changed. toAnswer and record chain the steps from the hub to a recorded answer.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.activity.talent.TalentAnsweredActivity;
import com.elroro.ophthalmology.activity.talent.TalentEditIntroActivity;
import com.elroro.ophthalmology.activity.talent.TalentIncomeActivity;
import com.elroro.ophthalmology.activity.talent.TalentMineActivity;
import com.elroro.ophthalmology.activity.talent.TalentMineHomeActivity;
import com.elroro.ophthalmology.activity.talent.TalentMineQuestionListActivity;
import com.elroro.ophthalmology.activity.talent.TalentMineToBeAnsweredActivity;
import com.elroro.ophthalmology.activity.talent.TalentMineToBeTalentActivity;
import com.elroro.ophthalmology.activity.talent.TalentMineTouTingActivity;
import com.elroro.ophthalmology.activity.talent.TalentToAnswerActivity;
import com.elroro.ophthalmology.activity.talent.TalentToBeAnsweredActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.visionly.doctor.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user's own talent hub, his intro and application, his page, answering, his lists, income. */
@RunWith(RobolectricTestRunner.class)
public class TalentMineTest extends TalentTest {
	static String uid(JsonObject u) {
		return u.get("uid").getAsString();
	}

	/**
	 * Looks the id up in the activity's whole window, not just its content view.
	 */
	static String shown(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Returns the class name of the activity that the tap started, for checks that only care where
	 * a tap leads.
	 */
	static String tapTo(Activity a, int id) {
		tap(a.findViewById(id));
		return waitForStart(a).getComponent().getClassName();
	}

	/** The answer screen of the first question on the user's own page. */
	static TalentToAnswerActivity toAnswer(TalentMineActivity m, int id) {
		tap(m.findViewById(R.id.layout_mine_bt_1));
		TalentMineHomeActivity home = next(m, TalentMineHomeActivity.class);
		ListView lv = list(home, R.id.lv_talent_detail);
		// Callers leave exactly one pending question, so the page holds its header and that
		// question.
		waitFor(() -> rows(lv) == 2);
		tap(row(lv, 1).findViewById(R.id.tv_item_to_answer));
		TalentToAnswerActivity a = next(home, TalentToAnswerActivity.class);
		assertEquals(id, a.getIntent().getIntExtra("id", -1));
		// The record button exists only after the screen has loaded, so tapping it earlier would
		// find no view.
		waitFor(() -> a.findViewById(R.id.iv_speak_bt_default) != null);
		return a;
	}

	/** Records for the given seconds; the file is what the microphone would have written. */
	static void record(TalentToAnswerActivity a, byte[] sound, int seconds) throws Exception {
		assertOnScreen(a.findViewById(R.id.iv_speak_bt_default));
		tap(a.findViewById(R.id.iv_speak_bt_default));
		File f = new File(Environment.getExternalStorageDirectory(), "test.mp3");
		// Creates the external storage directory first, so the write cannot fail for lack of a
		// parent.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), sound);
		// Advancing the main looper's clock lets the screen's timers run for that many seconds;
		// five seconds give a stored answer length of 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		assertOnScreen(a.findViewById(R.id.iv_speak_bt_stop));
		tap(a.findViewById(R.id.iv_speak_bt_stop));
		// Waits for the loading view to hide, so the work after stop is over before the caller
		// taps OK or cancel.
		waitFor(() -> a.findViewById(R.id.LoadingView).getVisibility() == View.GONE);
	}

	@Test
	public void hubShowsMyCountsAndLeadsToMyLists() {
		JsonObject me = loggedIn();
		talent(me, "达人" + uid(me));
		question("30002", uid(me), "屈光参差怎么配镜？", 30, 0);
		// In these tests a last argument of 0 makes a pending question and a nonzero one an
		// answered question, as the screens that open them show.
		JsonObject heard = question("30003", uid(me), "夜盲症能治吗？", 40, 20);
		// Edits the store under its own lock, as every direct store edit in these tests does.
		synchronized (server.store) {
			heard.getAsJsonArray("listeners").add(new JsonPrimitive("30004")); // paid, as only a test may mark it
		}
		TalentMineActivity m = mine();
		shot(m, "talent-mine");
		assertOnScreen(m.findViewById(R.id.tv_talent_mine_name));
		assertEquals("达人" + uid(me), shown(m, R.id.tv_talent_mine_name));
		assertEquals("专注达人" + uid(me), shown(m, R.id.tv_talent_mine_intro));
		// The income counts only the answered question's 40 points, not the pending one's 30,
		// which is why the waiting count is 1.
		assertEquals("总收入: 40积分", shown(m, R.id.tv_talent_mine_jifen));
		assertEquals("1", shown(m, R.id.tv_mine_tobe_answered_num));
		assertEquals("40积分", shown(m, R.id.tv_mine_reply_income));
		assertEquals(TalentMineToBeAnsweredActivity.class.getName(), tapTo(m, R.id.layout_talent_mine_left));
		assertEquals(TalentMineHomeActivity.class.getName(), tapTo(m, R.id.layout_mine_bt_1));
		assertEquals(TalentMineTouTingActivity.class.getName(), tapTo(m, R.id.layout_mine_bt_2));
		assertEquals(TalentMineQuestionListActivity.class.getName(), tapTo(m, R.id.layout_mine_bt_3));
		tap(m.findViewById(R.id.layout_mine_bt_4));
		Intent help = waitForStart(m);
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(server.base + "page/talent/help", help.getStringExtra("url"));
		assertOnScreen(m.findViewById(R.id.iv_talent_mine_code));
		tap(m.findViewById(R.id.iv_talent_mine_code));
		// The code icon opens an alert dialog; its one person helped matches the single listener
		// added above.
		View card = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		assertOnScreen(card.findViewById(R.id.tv_dialog_talent_code_income));
		assertEquals("帮助1人， 总收入1元", text(card, R.id.tv_dialog_talent_code_income));
	}

	@Test
	public void aTalentEditsHisIntro() {
		JsonObject me = loggedIn();
		JsonObject t = talent(me, "达人" + uid(me));
		TalentMineActivity m = mine();
		assertOnScreen(m.findViewById(R.id.iv_talent_mine_tobe_talent));
		// For a user who is already a talent, this icon opens the intro editor; for a user who is
		// not, the application test shows it opens the application form.
		tap(m.findViewById(R.id.iv_talent_mine_tobe_talent));
		TalentEditIntroActivity a = next(m, TalentEditIntroActivity.class);
		shot(a, "talent-edit-intro");
		assertOnScreen(a.findViewById(R.id.et_talent_edit_intro));
		tap(a.findViewById(R.id.bt_talent_edit_commit));
		// An empty intro is refused with a toast.
		assertEquals("请输入您的简介", waitForToast());
		type(a, R.id.et_talent_edit_intro, "擅长玻璃体视网膜手术");
		tap(a.findViewById(R.id.bt_talent_edit_commit));
		assertEquals("您的个人简介已修改", waitForToast());
		assertTrue(a.isFinishing());
		// t is the object that the store holds, so it shows the server's change directly.
		assertEquals("擅长玻璃体视网膜手术", t.get("resume").getAsString());
	}

	@Test
	public void aDoctorAppliesToBecomeATalent() {
		JsonObject me = loggedIn();
		TalentMineActivity m = mine();
		assertOnScreen(m.findViewById(R.id.iv_talent_mine_tobe_talent));
		tap(m.findViewById(R.id.iv_talent_mine_tobe_talent));
		TalentMineToBeTalentActivity a = next(m, TalentMineToBeTalentActivity.class);
		shot(a, "talent-apply");
		assertOnScreen(a.findViewById(R.id.et_talent_mine_intro));
		// The form is filled in from the logged-in user's profile.
		assertEquals(me.get("cname").getAsString(), shown(a, R.id.et_talent_mine_name));
		assertEquals(me.get("mobile").getAsString(), shown(a, R.id.et_talent_mine_mobile));
		assertEquals(me.get("duty").getAsString(), shown(a, R.id.et_talent_mine_job));
		assertEquals(me.get("hospital").getAsString(), shown(a, R.id.et_talent_mine_hospital));
		type(a, R.id.et_talent_mine_intro, "从事眼科临床十五年");
		tap(a.findViewById(R.id.bt_tobe_talent_commit));
		assertEquals("申请成功，请耐心等待管理员审核", waitForToast());
		assertTrue(a.isFinishing());
		JsonObject t = server.store.first("talents", o -> o.get("qAUid").getAsString().equals(uid(me)));
		assertEquals("从事眼科临床十五年", t.get("resume").getAsString());
		// The application is stored with status 0, while the talent list test counts only talents
		// with status 1.
		assertEquals(0, t.get("status").getAsInt());

		// A second submission, from a freshly built form, is refused with the failure toast.
		TalentMineToBeTalentActivity again = Robolectric.buildActivity(TalentMineToBeTalentActivity.class).setup().get();
		tap(again.findViewById(R.id.bt_tobe_talent_commit));
		assertEquals("操作失败，请稍后重试", waitForToast());
	}

	@Test
	public void myOwnPageListsQuestionsToMeAndMyAnswers() {
		JsonObject me = loggedIn();
		talent(me, "达人" + uid(me));
		int pending = question("30002", uid(me), "白内障术后多久能游泳？", 30, 0).get("id").getAsInt();
		int answered = question("30003", uid(me), "视疲劳怎么缓解？", 20, 15).get("id").getAsInt();
		TalentMineActivity m = mine();
		tap(m.findViewById(R.id.layout_mine_bt_1));
		TalentMineHomeActivity a = next(m, TalentMineHomeActivity.class);
		ListView lv = list(a, R.id.lv_talent_detail);
		waitFor(() -> rows(lv) == 2);
		shot(a, "talent-mine-home");
		assertOnScreen(lv);
		assertEquals("达人" + uid(me), text(row(lv, 0), R.id.tv_talent_detail_name));
		assertEquals("白内障术后多久能游泳？", text(row(lv, 1), R.id.tv_talent_detail_question));
		// Answering starts from the row's answer button, not from a click on the row.
		tap(row(lv, 1).findViewById(R.id.tv_item_to_answer));
		Intent answer = waitForStart(a);
		assertEquals(TalentToAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(pending, answer.getIntExtra("id", -1));

		tap(a.findViewById(R.id.layout_talent_detail_right));
		// Both tabs hold two rows, so the wait also checks that the answered question is now
		// shown.
		waitFor(() -> rows(lv) == 2 && text(row(lv, 1), R.id.tv_talent_detail_question).equals("视疲劳怎么缓解？"));
		click(lv, 1);
		Intent heard = waitForStart(a);
		assertEquals(TalentAnsweredActivity.class.getName(), heard.getComponent().getClassName());
		assertEquals(answered, heard.getIntExtra("id", -1));
	}

	@Test
	public void anAnswerIsRecordedUploadedAndSent() throws Exception {
		JsonObject me = loggedIn();
		talent(me, "达人" + uid(me));
		JsonObject q = question("30002", uid(me), "角膜炎会传染吗？", 30, 0);
		TalentToAnswerActivity a = toAnswer(mine(), q.get("id").getAsInt());
		assertOnScreen(a.findViewById(R.id.to_answer_question));
		assertEquals("陈晓梅的提问", shown(a, R.id.to_answer_title));
		// Any bytes will do: the test only checks that they reach the server unchanged.
		byte[] sound = {7, 7, 7, 7};
		record(a, sound, 5);
		shot(a, "talent-to-answer");
		assertOnScreen(a.findViewById(R.id.iv_speak_bt_ok));
		tap(a.findViewById(R.id.iv_speak_bt_ok));
		assertEquals("已回答", waitForToast());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// A mark of 1 sets the question apart from the pending ones, which are created with 0.
		assertEquals(1, q.get("mark").getAsInt());
		JsonObject files = q.getAsJsonObject("files");
		// The stored length is the five seconds that were recorded.
		assertEquals(5, files.get("length").getAsInt());
		// The URL minus the server's base is the path under which the upload is looked up; its
		// bytes must equal the recorded file.
		assertArrayEquals(sound, server.upload(files.get("url").getAsString().substring(server.base.length())));
		// The user starts at 120 points, the balance the quiz tests also check, and earns the
		// question's 30.
		assertEquals(120 + 30, points(me));
	}

	/** A cancelled recording is not sent by a later OK. */
	@Test
	public void okAfterCancelSendsNoAnswer() throws Exception {
		JsonObject me = loggedIn();
		talent(me, "达人" + uid(me));
		JsonObject q = question("30002", uid(me), "散光会加深吗？", 30, 0);
		TalentToAnswerActivity a = toAnswer(mine(), q.get("id").getAsInt());
		record(a, new byte[] {1}, 3);
		assertOnScreen(a.findViewById(R.id.iv_speak_bt_cancel));
		tap(a.findViewById(R.id.iv_speak_bt_cancel));
		// After cancel, OK finds no usable recording, so the screen stays open and the question
		// stays unanswered.
		tap(a.findViewById(R.id.iv_speak_bt_ok));
		assertEquals("录音时间过短", waitForToast());
		assertFalse(a.isFinishing());
		assertEquals(0, q.get("mark").getAsInt());
	}

	@Test
	public void questionsWaitingForMyAnswerLeadToTheAnswerScreen() {
		JsonObject me = loggedIn();
		talent(me, "达人" + uid(me));
		int id = question("30002", uid(me), "飞蚊症需要治疗吗？", 30, 0).get("id").getAsInt();
		TalentMineActivity m = mine();
		tap(m.findViewById(R.id.layout_talent_mine_left));
		TalentMineToBeAnsweredActivity a = next(m, TalentMineToBeAnsweredActivity.class);
		ListView lv = list(a, R.id.lv_mine_tobe_answered);
		// This list has no header row, so the only waiting question is row 0.
		waitFor(() -> rows(lv) == 1);
		shot(a, "talent-waiting");
		assertOnScreen(lv);
		assertEquals("陈晓梅向我的提问", text(row(lv, 0), R.id.mine_tobe_answered_title));
		assertEquals("飞蚊症需要治疗吗？", text(row(lv, 0), R.id.mine_tobe_answered_question));
		// The row's go button, not a click on the row, opens the answer screen.
		tap(row(lv, 0).findViewById(R.id.bt_mine_tobe_answered_go));
		Intent answer = waitForStart(a);
		assertEquals(TalentToAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(id, answer.getIntExtra("id", -1));
	}

	@Test
	public void myQuestionsOpenTheirPendingOrAnsweredScreen() {
		JsonObject me = loggedIn();
		// Here the user is the asker: one open question goes to talent 30001 and one answered
		// question to talent 30002.
		int open = question(uid(me), "30001", "眼压高一定是青光眼吗？", 10, 0).get("id").getAsInt();
		int heard = question(uid(me), "30002", "孩子近视度数涨得快怎么办？", 10, 25).get("id").getAsInt();
		TalentMineActivity m = mine();
		tap(m.findViewById(R.id.layout_mine_bt_3));
		TalentMineQuestionListActivity a = next(m, TalentMineQuestionListActivity.class);
		ListView lv = list(a, R.id.lv_mine_question);
		// Row 0 is the open question and row 1 the answered one, as the clicks below expect.
		waitFor(() -> rows(lv) == 2);
		shot(a, "talent-my-questions");
		assertOnScreen(lv);
		assertEquals("眼压高一定是青光眼吗？", text(row(lv, 0), R.id.mine_question_question));
		// Only the end of the line is fixed; it names the talent who was asked.
		assertTrue(text(row(lv, 0), R.id.mine_question_name).endsWith("向王建华提问"));
		click(lv, 0);
		Intent pending = waitForStart(a);
		assertEquals(TalentToBeAnsweredActivity.class.getName(), pending.getComponent().getClassName());
		assertEquals(open, pending.getIntExtra("id", -1));
		click(lv, 1);
		Intent answered = waitForStart(a);
		assertEquals(TalentAnsweredActivity.class.getName(), answered.getComponent().getClassName());
		assertEquals(heard, answered.getIntExtra("id", -1));
	}

	@Test
	public void myEavesdropsListTheAnswersIPaidFor() {
		JsonObject me = loggedIn();
		// An answered question between two other users, which the user is then marked as having
		// paid to hear.
		JsonObject q = question("30004", "30003", "黄斑裂孔术后视力能恢复吗？", 30, 35);
		synchronized (server.store) {
			q.getAsJsonArray("listeners").add(new JsonPrimitive(uid(me))); // paid, as only a test may mark it
		}
		TalentMineActivity m = mine();
		tap(m.findViewById(R.id.layout_mine_bt_2));
		TalentMineTouTingActivity a = next(m, TalentMineTouTingActivity.class);
		// This screen reuses the list id of the waiting-questions screen.
		ListView lv = list(a, R.id.lv_mine_tobe_answered);
		waitFor(() -> rows(lv) == 1);
		shot(a, "talent-eavesdrops");
		assertOnScreen(lv);
		assertEquals("黄斑裂孔术后视力能恢复吗？", text(row(lv, 0), R.id.tv_item_mine_touting_question));
		// The count reflects the single listener added above.
		assertEquals("1人偷听", text(row(lv, 0), R.id.tv_item_mine_touting_people));
		click(lv, 0);
		Intent heard = waitForStart(a);
		assertEquals(TalentAnsweredActivity.class.getName(), heard.getComponent().getClassName());
		assertEquals(q.get("id").getAsInt(), heard.getIntExtra("id", -1));
	}

	/** Nothing in the app starts the income screen: the host starts it. */
	@Test
	public void incomeScreenOpensFromTheHost() {
		loggedIn();
		// Built directly, with only a login set up, because no in-app path leads here.
		TalentIncomeActivity a = Robolectric.buildActivity(TalentIncomeActivity.class).setup().get();
		shot(a, "talent-income");
		TextView title = a.findViewById(R.id.titlebar_centerview);
		assertOnScreen(title);
		assertEquals("收入", title.getText().toString());
		assertOnScreen(byText(a.getWindow().getDecorView(), "回复收入"));
	}
}
