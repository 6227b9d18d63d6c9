/*
 * Robolectric tests of asking a talent and hearing answers. The quiz screen spends points and
 * refuses bad input, an answered question plays half free or whole once paid and can be shared,
 * and a pending question takes a bounty. Answer audio gets a duration through ShadowMediaPlayer,
 * and playback is driven by advancing the main looper's clock, so label changes can be checked at
 * exact seconds. A fresh login holds 120 points, which points reads back from the store.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elroro.ophthalmology.activity.talent.TalentAnsweredActivity;
import com.elroro.ophthalmology.activity.talent.TalentDetailActivity;
import com.elroro.ophthalmology.activity.talent.TalentQuizActivity;
import com.elroro.ophthalmology.activity.talent.TalentToBeAnsweredActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.visionly.doctor.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Asking a talent, hearing an answer (free half, paid whole), sharing it, adding a bounty. */
@RunWith(RobolectricTestRunner.class)
public class TalentQuestionTest extends TalentTest {
	/** A talent of his own, so that what the test asks shows on a page no other test changes. */
	static String ownTalent() {
		// A new user, not the logged-in one, becomes the talent, and the name returned is the one
		// that tests pass to detailOf.
		JsonObject u = newUser();
		return talent(u, "达人" + u.get("uid").getAsString()).get("userName").getAsString();
	}

	static TalentQuizActivity quiz(TalentDetailActivity d) {
		assertOnScreen(d.findViewById(R.id.iv_talent_detail_quiz));
		tap(d.findViewById(R.id.iv_talent_detail_quiz));
		return next(d, TalentQuizActivity.class);
	}

	/** The answer at row i of 王建华's answered tab, its audio playable for the given seconds. */
	static TalentAnsweredActivity answered(int i, int seconds) {
		// Row i of the answered tab is taken to hold the question with id i, as it does for the
		// seeded questions 1 and 2.
		JsonObject q = server.store.byId("questions", String.valueOf(i));
		String url = server.base + q.getAsJsonObject("files").get("url").getAsString();
		// Registers the answer's URL with a duration of seconds * 1000 ms and no preparation
		// delay, so 40 gives a 40 000 ms answer.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		TalentDetailActivity d = detailOf("王建华");
		ListView lv = list(d, R.id.lv_talent_detail);
		tap(d.findViewById(R.id.layout_talent_detail_right));
		// The wait checks row i's text because rows from the pending tab may still be shown.
		waitFor(() -> rows(lv) > i && text(row(lv, i), R.id.tv_talent_detail_question).equals(q.get("content").getAsString()));
		click(lv, i);
		return loaded(next(d, TalentAnsweredActivity.class));
	}

	static TalentAnsweredActivity loaded(TalentAnsweredActivity a) {
		// The listen button exists only after the answer has loaded.
		waitFor(() -> a.findViewById(R.id.iv_head_talent_answered_listen) != null);
		return a;
	}

	static String listen(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.tv_head_talent_answered_listen);
	}

	static void play(Activity a, int seconds) {
		// Advances the main looper's clock, which runs the playback's timed callbacks due up to
		// that point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static View dialogButton(String label) {
		// Finds the view with the given label anywhere in the latest dialog's window.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return byText(dialog.getWindow().getDecorView(), label);
	}

	@Test
	public void askingSpendsPointsAndShowsThePendingQuestion() {
		JsonObject me = loggedIn();
		String name = ownTalent();
		TalentDetailActivity d = detailOf(name);
		TalentQuizActivity quiz = quiz(d);
		assertOnScreen(quiz.findViewById(R.id.et_talent_quiz_content));
		assertEquals(name, text(quiz.getWindow().getDecorView(), R.id.tv_talent_quiz_name));
		type(quiz, R.id.et_talent_quiz_content, "黄斑前膜什么时候需要手术？");
		assertOnScreen(quiz.findViewById(R.id.iv_talent_quiz_2));
		// The second preset picks 50 points, as the stored pointNumber and the balance of 120 - 50
		// show.
		tap(quiz.findViewById(R.id.iv_talent_quiz_2));
		shot(quiz, "talent-quiz");
		quiz.findViewById(R.id.checkbox_anonymous).performClick(); // a check box has no listener of its own
		tap(quiz.findViewById(R.id.bt_talent_quiz_submit));
		assertEquals("问题上传成功", waitForToast());
		assertTrue(quiz.isFinishing());
		assertEquals(120 - 50, points(me));
		JsonObject q = server.store.first("questions", o -> o.get("content").getAsString().equals("黄斑前膜什么时候需要手术？"));
		assertEquals(me.get("uid").getAsString(), q.get("askerUid").getAsString());
		assertEquals(50, q.get("pointNumber").getAsInt());
		assertEquals(1, q.get("anonymous").getAsInt());

		// Hands the quiz's result to the detail screen, which then reloads its pending tab.
		shadowOf(d).receiveResult(quiz.getIntent(), shadowOf(quiz).getResultCode(), null);
		ListView lv = list(d, R.id.lv_talent_detail);
		// The talent had no questions before, so the header and the new question make two rows.
		waitFor(() -> rows(lv) == 2);
		assertEquals("黄斑前膜什么时候需要手术？", text(row(lv, 1), R.id.tv_talent_detail_question));
		assertEquals("50积分", text(row(lv, 1), R.id.tv_talent_detail_money));
	}

	/** The quiz checks its input; the server refuses more points than the user holds and keeps them. */
	@Test
	public void quizRefusesEmptyInputAndMorePointsThanHeld() {
		JsonObject me = loggedIn();
		TalentQuizActivity quiz = quiz(detailOf(ownTalent()));
		tap(quiz.findViewById(R.id.bt_talent_quiz_submit));
		assertEquals("内容不能为空", waitForToast());
		type(quiz, R.id.et_talent_quiz_content, "这个问题值很多积分");
		tap(quiz.findViewById(R.id.bt_talent_quiz_submit));
		// Content is given but no amount has been chosen.
		assertEquals("积分不能为空", waitForToast());

		tap(quiz.findViewById(R.id.iv_talent_quiz_more));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ShadowAlertDialog) shadowOf(dialog)).getView()).setText("500");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button, so the amount shows on the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("500积分", text(quiz.getWindow().getDecorView(), R.id.iv_talent_quiz_more));
		tap(quiz.findViewById(R.id.bt_talent_quiz_submit));
		// 500 exceeds the 120 held, and the toast states the balance.
		assertEquals("积分不足，当前积分120", waitForToast());
		assertFalse(quiz.isFinishing());
		assertEquals(120, points(me));
		assertEquals(null, server.store.first("questions", o -> o.get("content").getAsString().equals("这个问题值很多积分")));
	}

	@Test
	public void theFreeHalfOfAnAnswerPlaysAndItIsShared() {
		loggedIn();
		// Answer 1 is registered as 40 seconds long.
		TalentAnsweredActivity a = answered(1, 40);
		shot(a, "talent-answered");
		assertOnScreen(a.findViewById(R.id.tobe_answered_question));
		assertEquals("高度近视患者做ICL手术需要注意什么？", text(a.getWindow().getDecorView(), R.id.tobe_answered_question));
		assertEquals("40”", text(a.getWindow().getDecorView(), R.id.tv_head_talent_listen_time));
		assertEquals("免费偷听一半", listen(a));
		tap(a.findViewById(R.id.iv_head_talent_answered_listen));
		play(a, 19);
		// At 19 seconds the label is empty while the answer plays.
		assertEquals("", listen(a));
		play(a, 1);
		// At 20 seconds, half of 40, the free playback ends and the label comes back.
		assertEquals("免费听一半", listen(a));

		assertOnScreen(a.findViewById(R.id.titlebar_rightview_0));
		tap(a.findViewById(R.id.titlebar_rightview_0));
		// The started intent carries the share intent under EXTRA_INTENT.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("王建华") && text.contains("高度近视患者做ICL手术需要注意什么？")
				&& text.contains(server.base + "page/talent/question?id=1"));
	}

	/** The billing stand-in takes no payment; once the test marks the question paid, the whole answer plays. */
	@Test
	public void payingIsRefusedUntilPaidThenTheWholeAnswerPlays() {
		JsonObject me = loggedIn();
		TalentAnsweredActivity a = answered(2, 32);
		View pay = a.findViewById(R.id.iv_head_talent_answered_listen_1yuan);
		assertOnScreen(pay);
		// Paying is refused, and the user is not added as a listener.
		tap(pay);
		assertEquals("支付未完成，请稍后重试", waitForToast());
		JsonObject q = server.store.byId("questions", "2");
		assertFalse(q.getAsJsonArray("listeners").contains(me.get("uid")));

		synchronized (server.store) {
			q.getAsJsonArray("listeners").add(new JsonPrimitive(me.get("uid").getAsString()));
		}
		// A fresh screen with the same intent reads the new listener state.
		TalentAnsweredActivity paid = loaded(Robolectric.buildActivity(TalentAnsweredActivity.class, a.getIntent()).setup().get());
		shot(paid, "talent-answered-paid");
		assertEquals("开始播放", listen(paid));
		assertEquals(View.GONE, paid.findViewById(R.id.iv_head_talent_answered_listen_1yuan).getVisibility());
		tap(paid.findViewById(R.id.iv_head_talent_answered_listen));
		// Now the whole 32 seconds play: the label is still empty at 31 seconds and returns at 32.
		play(paid, 31);
		assertEquals("", listen(paid));
		play(paid, 1);
		assertEquals("开始播放", listen(paid));
	}

	@Test
	public void aBountyIsAddedToAPendingQuestionAndSpent() {
		JsonObject me = loggedIn();
		// Question 6 is the first pending question on the talent page opened below, as the text
		// check and the pointNumber check show.
		JsonObject q = server.store.byId("questions", "6");
		int before = q.get("pointNumber").getAsInt();
		TalentDetailActivity d = detailOf("刘志强");
		ListView lv = list(d, R.id.lv_talent_detail);
		waitFor(() -> rows(lv) > 1);
		click(lv, 1);
		TalentToBeAnsweredActivity a = next(d, TalentToBeAnsweredActivity.class);
		waitFor(() -> a.findViewById(R.id.tobe_answered_pay_1) != null);
		shot(a, "talent-bounty");
		assertOnScreen(a.findViewById(R.id.tobe_answered_question));
		assertEquals("视网膜脱离术后需要趴多久？", text(a.getWindow().getDecorView(), R.id.tobe_answered_question));
		assertOnScreen(a.findViewById(R.id.tobe_answered_pay_1));
		tap(a.findViewById(R.id.tobe_answered_pay_1));
		// The bounty is sent only after the confirm dialog is accepted.
		tap(dialogButton("确定"));
		assertEquals("已为此问题添加了10积分悬赏", waitForToast());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// 120 - 10 leaves 110.
		assertEquals(110, points(me));
		assertEquals(before + 10, q.get("pointNumber").getAsInt());
		// The newest markup records who added the bounty.
		JsonObject markup = q.getAsJsonArray("markups").get(q.getAsJsonArray("markups").size() - 1).getAsJsonObject();
		assertEquals(me.get("uid"), markup.get("uid"));

		shadowOf(d).receiveResult(a.getIntent(), Activity.RESULT_OK, null);
		// With before = 30, the reloaded row must show 40 followed by the points label.
		waitFor(() -> text(row(lv, 1), R.id.tv_talent_detail_money).equals((before + 10) + "积分"));
	}
}
