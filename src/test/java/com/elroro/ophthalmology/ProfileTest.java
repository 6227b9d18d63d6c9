/*
 * Drives the profile screens the way a user does and checks both the screens and the fake server's
 * records. The tests cover the password change, the profile tab and its rows, profile editing
 * followed by logout, the avatar flow, and the verified badge. Each test starts from loggedIn(),
 * whose returned record later shows what the app wrote to the server. Because screens load their
 * data after setup(), the tests wait on a field's text or on a toast before asserting. Results are
 * handed between screens with receiveResult, in the order the real screens would return them.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.ModifyAvatarMenuActivity;
import com.elroro.ophthalmology.activity.ModifyPWActivity;
import com.elroro.ophthalmology.activity.UserCenterActivity;
import com.elroro.ophthalmology.activity.UserInfoActivity;
import com.elroro.ophthalmology.activity.UserInfoModifyActivity;
import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.MyService;
import com.elroro.ophthalmology.utils.crop.CropImageActivity;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserSession;

/** Change the password, profile, edit profile, new avatar, and logout from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {
	/**
	 * Reads a TextView's current text by id; the cast fails if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void changePasswordChecksFieldsAndOldPassword() {
		// The test later reads u to check the saved password, so u must be the record the server
		// changes.
		JsonObject u = loggedIn();
		ModifyPWActivity a = Robolectric.buildActivity(ModifyPWActivity.class).setup().get();
		tap(a.findViewById(R.id.modify_finish_btn));
		// These checks are read at once with getTextOfLatestToast and no wait, so they come from
		// local checks made before any request is sent.
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.old_pw, "000000");
		type(a, R.id.new_pw, "abc123");
		type(a, R.id.sure_pw, "abc124");
		tap(a.findViewById(R.id.modify_finish_btn));
		assertEquals("两次密码输入不相同！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.sure_pw, "abc123");
		tap(a.findViewById(R.id.modify_finish_btn));
		// A wrong old password is only caught by the server's reply, so the toast has to be waited
		// for.
		assertEquals("原密码错误", waitForToast());
		// 123456 is the password that loggedIn() sets up, so this attempt succeeds.
		type(a, R.id.old_pw, "123456");
		tap(a.findViewById(R.id.modify_finish_btn));
		// A successful change sends the user back to the login screen.
		assertEquals(LoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		assertEquals("abc123", u.get("pwd").getAsString());
	}

	@Test
	public void profileShowsServerDataAndOpensItsRows() {
		// finish() in onCreate: Android runs no further step of the start (setup() would force them)
		Activity guest = Robolectric.buildActivity(UserCenterActivity.class).create().get();
		// With no session, the profile screen closes itself and starts the login screen instead.
		assertTrue(guest.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		JsonObject u = loggedIn();
		u.addProperty("cname", "赵主任");
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// The profile loads from the server after setup(), so the test waits until the name set on
		// u appears.
		waitFor(() -> text(a, R.id.tv_name).equals("赵主任"));
		shot(a, "profile");
		assertOnScreen(a.findViewById(R.id.tv_name));
		assertEquals("北京同仁医院", text(a, R.id.tv_yiyuan));
		assertEquals("主任医师", text(a, R.id.tv_zhicheng));
		assertEquals("眼科", text(a, R.id.tv_keshi));
		tap(a.findViewById(R.id.ly_tiaokuan));
		Intent terms = shadowOf(a).getNextStartedActivity();
		assertEquals(WebADActivity.class.getName(), terms.getComponent().getClassName());
		// The terms row opens the web screen with a URL built from the server host plus
		// page/terms.
		assertEquals(Constant.SERVER_HOST + "page/terms", terms.getStringExtra("url"));
		tap(a.findViewById(R.id.to_info));
		assertEquals(UserInfoModifyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** From the profile tab: edit the profile (the tab then starts the flag polling), then log out. */
	@Test
	public void editProfileFromTabStartsPollingAndQuitLogsOut() {
		JsonObject u = loggedIn();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// home_5 is the profile tab; its views are only inflated once the tab slides in, so the
		// lookup below can still return null.
		slideInTab(home, R.id.home_5);
		waitFor(() -> home.findViewById(R.id.iv_home05_renzheng) != null);
		// The badge background is set only after the profile data arrives, so the test waits for
		// it as well.
		waitFor(() -> home.findViewById(R.id.iv_home05_renzheng).getBackground() != null);
		assertOnScreen(home.findViewById(R.id.iv_home05_renzheng));
		tap(home.findViewById(R.id.iv_home05_renzheng));
		Intent edit = shadowOf(home).getNextStartedActivity();
		assertEquals(UserInfoModifyActivity.class.getName(), edit.getComponent().getClassName());

		UserInfoModifyActivity a = Robolectric.buildActivity(UserInfoModifyActivity.class, edit).setup().get();
		// The edit screen is ready only once the phone number from the server is shown.
		waitFor(() -> text(a, R.id.tv_phone).equals(u.get("mobile").getAsString()));
		shot(a, "edit-profile");
		assertOnScreen(a.findViewById(R.id.tv_name));
		assertEquals("未认证", text(a, R.id.tv_renzheng));
		type(a, R.id.tv_name, "钱医生");
		type(a, R.id.tv_yiyuan, "北京协和医院");
		tap(a.findViewById(R.id.titlebar_rightview));
		// Saving finishes the screen with RESULT_OK once the server accepts the new name and
		// hospital.
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("钱医生", u.get("cname").getAsString());
		assertEquals("北京协和医院", u.get("hospital").getAsString());

		// The edit screen's OK result is handed back to the home, which starts MyService to begin
		// polling.
		shadowOf(home).receiveResult(edit, Activity.RESULT_OK, null);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());

		tap(home.findViewById(R.id.layout_home05_quit));
		// Quit clears the session and finishes the home screen.
		assertFalse(UserSession.isLoggedIn());
		assertTrue(home.isFinishing());
		// A new login screen stays open rather than forwarding straight to the home, which shows
		// that no saved login remains.
		assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
	}

	@Test
	public void newAvatarIsPickedCroppedAndUploaded() throws Exception {
		JsonObject u = loggedIn();
		UserInfoModifyActivity profile = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
		waitFor(() -> text(profile, R.id.tv_phone).equals(u.get("mobile").getAsString()));
		tap(profile.findViewById(R.id.im_touxiang));
		Intent menuIntent = shadowOf(profile).getNextStartedActivity();
		ModifyAvatarMenuActivity menu = Robolectric.buildActivity(ModifyAvatarMenuActivity.class, menuIntent).setup().get();
		// The menu entry is found by its visible text, because the shown code gives it no id.
		tap(byText(menu.getWindow().getDecorView(), "从相册选择"));
		Intent pick = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// Writes an 800 by 600 solid-colour PNG into the cache directory to stand for the photo
		// picked from the gallery.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery's answer is the file's Uri, and the menu passes that file's path on to the
		// crop screen.
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent cropIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(photo.getAbsolutePath(), cropIntent.getStringExtra("path"));
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		tap(crop.findViewById(R.id.crop_ok));
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The crop screen's result goes back to the menu, which then finishes with the cropped
		// file's path as its own result.
		shadowOf(menu).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		assertTrue(menu.isFinishing());
		String cropped = shadowOf(menu).getResultIntent().getStringExtra("path");
		assertNotNull(cropped);

		// Clears earlier toasts so that the wait below can only see the upload toast.
		ShadowToast.reset();
		shadowOf(profile).receiveResult(menuIntent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		assertEquals("头像更新", waitForToast());
		String avatar = u.get("avatar").getAsString();
		assertTrue(avatar.startsWith("uploads/"));
		// The server keeps the uploaded bytes under the avatar path, and decoding them shows a 480
		// by 480 image even though the source was 800 by 600.
		Bitmap stored = BitmapFactory.decodeByteArray(server.upload(avatar), 0, server.upload(avatar).length);
		assertEquals(480, stored.getWidth());
		assertEquals(480, stored.getHeight());
		// The upload updates the profile in place and starts no further screen.
		assertNull(shadowOf(profile).getNextStartedActivity());
	}

	/** Submitting authentication sets authen 2 (being checked); only authen 1 is shown as verified. */
	@Test
	public void onlyAVerifiedDoctorIsShownAsVerified() {
		JsonObject u = loggedIn();
		u.addProperty("cname", "孙医生");
		// authen 2 means authentication was submitted and is still being checked.
		u.addProperty("authen", 2);
		UserCenterActivity pending = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		waitFor(() -> text(pending, R.id.tv_name).equals("孙医生"));
		// While authentication is pending, the badge on the profile tab stays invisible.
		assertEquals(View.INVISIBLE, pending.findViewById(R.id.im_renzheng).getVisibility());
		UserInfoActivity pendingInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitFor(() -> text(pendingInfo, R.id.tv_name).equals("孙医生"));
		assertEquals("未认证", text(pendingInfo, R.id.tv_renzheng));

		// Each new screen below reloads the user from the server, so this change to u shows up in
		// it.
		u.addProperty("authen", 1);
		UserCenterActivity verified = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		waitFor(() -> text(verified, R.id.tv_name).equals("孙医生"));
		assertEquals(View.VISIBLE, verified.findViewById(R.id.im_renzheng).getVisibility());
		UserInfoActivity verifiedInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitFor(() -> text(verifiedInfo, R.id.tv_name).equals("孙医生"));
		assertEquals("已认证", text(verifiedInfo, R.id.tv_renzheng));
	}
}
