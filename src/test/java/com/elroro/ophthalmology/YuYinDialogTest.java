/*
 * Tests voice dictation on the new case form, reached from the home grid's case folder, with each
 * screen built from the intent the previous one started. A record button opens a dialog; press()
 * drives its 开始, 结束 and 取消 buttons, and USCSpeechUnderstander.feedText supplies the recognized
 * words. The test checks that dictated text is added to the end of the field its button belongs
 * to, that the other field is left alone, and that a cancelled dictation does not keep the next
 * one from starting.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.MyMrFolderActivity;
import com.elroro.ophthalmology.activity.NewMrActivity;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.gardario.nlu.basic.USCSpeechUnderstander;

/** Voice dictation into the fields of a new case. */
@RunWith(RobolectricTestRunner.class)
public class YuYinDialogTest extends AppTest {
	/** From the home grid's case folder, its 新建病例 button opens the new case form. */
	private static NewMrActivity newCase() {
		loggedIn();
		Intent in = fromGrid("我的病历夹");
		assertEquals(MyMrFolderActivity.class.getName(), in.getComponent().getClassName());
		MyMrFolderActivity folder = Robolectric.buildActivity(MyMrFolderActivity.class, in).setup().get();
		tap(folder.findViewById(R.id.newBl));
		in = shadowOf(folder).getNextStartedActivity();
		assertEquals(NewMrActivity.class.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(NewMrActivity.class, in).setup().get();
	}

	/** Taps the dialog's button with this label. */
	private static void press(String label) {
		// This always acts on the most recent dialog, so it must come after the tap that opens
		// that dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		tap(byText(d.getWindow().getDecorView(), label));
	}

	private static String text(NewMrActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void dictationAppendsToItsFieldAndCancelLetsTheNextOneStart() {
		NewMrActivity a = newCase();
		View field = a.findViewById(R.id.zdxx_et);
		// The form is scrolled so the field is in view, and idling the main looper runs the
		// pending scroll before the on-screen check.
		field.requestRectangleOnScreen(new Rect(0, 0, field.getWidth(), field.getHeight()), true); // scrolled down to it
		shadowOf(Looper.getMainLooper()).idle();
		assertOnScreen(field);
		type(a, R.id.zdxx_et, "主诉：");

		// 取消 while recording: the next dictation, into the other field, starts afresh
		tap(a.findViewById(R.id.recording2));
		press("开始");
		press("取消");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		tap(a.findViewById(R.id.recording1));
		Dialog d = ShadowDialog.getLatestDialog();
		press("开始");
		// Once recording has started, the dialog's ok button reads 结束.
		assertEquals("结束", ((TextView) d.findViewById(R.id.ok)).getText().toString());
		USCSpeechUnderstander.feedText("右眼视力下降三天");
		press("结束");
		assertFalse(d.isShowing());
		assertEquals("主诉：右眼视力下降三天", text(a, R.id.zdxx_et));
		// The second field stays empty, so the first dictation went only to its own field.
		assertEquals("", text(a, R.id.jbbq_et));

		tap(a.findViewById(R.id.recording2));
		press("开始");
		USCSpeechUnderstander.feedText("高血压病史五年");
		press("结束");
		assertEquals("高血压病史五年", text(a, R.id.jbbq_et));
		assertEquals("主诉：右眼视力下降三天", text(a, R.id.zdxx_et));
		shot(a, "new-case-dictated");
	}
}
