/*
 * Covers three separate pieces against a bare host activity and the test server. One is the e-mail
 * dialog, which posts a link for the logged-in user. Another is MyService polling, which copies
 * the user's authentication flag into the OPHTHALMOLOGY preferences. The last is MyGridAdapter2's
 * tap, long-press and delete handling. The polling test changes the flag on the object loggedIn
 * returns and advances the main looper clock, so that object must be what the server answers from.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.elroro.ophthalmology.activity.ImagePagerActivity;
import com.elroro.ophthalmology.activity.MediaPlayerDemo_Audio;
import com.elroro.ophthalmology.activity.MediaPlayerDemo_Video;
import com.elroro.ophthalmology.adapter.MyGridAdapter2;
import com.elroro.ophthalmology.dialog.DialogEdit;
import com.elroro.ophthalmology.model.SendFileModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.MyService;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import unnamed.Constants;

/** E-mail a link, authentication-flag polling, attachment grids. */
@RunWith(RobolectricTestRunner.class)
public class LinkPollingAttachmentsTest extends AppTest {
	@Test
	public void emailDialogSendsTheLinkToTheTypedAddress() {
		JsonObject u = loggedIn();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String link = Constant.SERVER_HOST + "guide/detail?id=3&from=app";
		// The link is given at construction; the address is the only input typed.
		DialogEdit d = new DialogEdit(host, link);
		d.show();
		// Committing with the field empty toasts at once and keeps the dialog open.
		tap(d.findViewById(R.id.btn_commit));
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.tv_content)).setText("doc@hospital.cn");
		tap(d.findViewById(R.id.btn_commit));
		// A valid address closes the dialog before the reply; the toast and the emails row come
		// once the server answers.
		assertFalse(d.isShowing());
		assertEquals("已发送到邮箱", waitForToast());
		JsonObject sent = server.store.first("emails", o -> o.get("uid").getAsString().equals(u.get("uid").getAsString()));
		assertEquals("doc@hospital.cn", sent.get("email").getAsString());
		assertEquals(link, sent.get("url").getAsString());
	}

	@Test
	public void pollingSavesTheFlagUntilAuthenticationIsDecided() {
		JsonObject u = loggedIn();
		// With flag 2 the service saves the value and keeps polling rather than stopping.
		u.addProperty("flag", 2);
		ServiceController<MyService> c = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("OPHTHALMOLOGY", Context.MODE_PRIVATE);
		// Advancing the main looper five seconds lets the service's delayed poll run before the
		// saved flag is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> prefs.getInt(Constants.KEY_FLAG, -1) == 2);
		assertFalse(shadowOf(c.get()).isStoppedBySelf());

		u.addProperty("flag", 1); // the reviewer accepts the doctor
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Once the flag is 1, the next poll saves it and the service stops itself, which is
		// awaited before reading the value.
		waitFor(() -> shadowOf(c.get()).isStoppedBySelf());
		assertEquals(1, prefs.getInt(Constants.KEY_FLAG, -1));
	}

	@Test
	public void attachmentGridOpensViewerPlayersAndDeletes() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<SendFileModel> files = new ArrayList<>();
		// Types follow the index except the last: 0 image, 1 audio, 2 video, and index 3 an image
		// marked as coming from the network.
		String[] paths = {"/sdcard/case/eye.jpg", "/sdcard/case/note.amr", "/sdcard/case/exam.mp4", "uploads/fundus.jpg"};
		for (int i = 0; i < paths.length; i++) {
			SendFileModel f = new SendFileModel();
			f.setType(i == 3 ? 0 : i);
			f.setPath(paths[i]);
			f.setNet(i == 3);
			f.setDuration("65000");
			f.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
			files.add(f);
		}
		List<Integer> deleted = new ArrayList<>();
		GridView grid = new GridView(host);
		// The callback receives the position of the cell whose delete button was tapped, collected
		// so the test can check which one.
		MyGridAdapter2 adapter = new MyGridAdapter2(files, host, false, true, true, deleted::add);
		grid.setAdapter(adapter);

		tap(adapter.getView(0, null, grid).findViewById(R.id.root));
		Intent pager = shadowOf(host).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertArrayEquals(new String[] {paths[0]}, pager.getStringArrayExtra("image_urls"));
		// A network image is opened as SERVER_HOST plus its relative path, while the local image
		// at index 0 is passed unchanged.
		tap(adapter.getView(3, null, grid).findViewById(R.id.root));
		assertArrayEquals(new String[] {Constant.SERVER_HOST + paths[3]}, shadowOf(host).getNextStartedActivity().getStringArrayExtra("image_urls"));
		Class<?>[] players = {MediaPlayerDemo_Audio.class, MediaPlayerDemo_Video.class};
		// Index 1 opens the audio player and index 2 the video player, each with isnet false and
		// its local path.
		for (int i = 1; i <= 2; i++) {
			tap(adapter.getView(i, null, grid).findViewById(R.id.root));
			Intent play = shadowOf(host).getNextStartedActivity();
			assertEquals(players[i - 1].getName(), play.getComponent().getClassName());
			assertFalse(play.getBooleanExtra("isnet", true));
			assertEquals(paths[i], play.getStringExtra("path"));
		}

		// A long press turns on delete mode, so a freshly built cell shows its delete button.
		assertTrue(adapter.getView(1, null, grid).findViewById(R.id.root).performLongClick());
		View cell = adapter.getView(1, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.item_grida_bt).getVisibility());
		tap(cell.findViewById(R.id.item_grida_bt));
		// The delete tap reports only position 1 to the callback.
		assertEquals(List.of(1), deleted);
		// While delete mode is on, tapping an image starts no activity.
		tap(adapter.getView(0, null, grid).findViewById(R.id.root));
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
