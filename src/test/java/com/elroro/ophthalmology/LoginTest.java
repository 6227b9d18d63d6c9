/*
 * Exercises the login screen against the test server and the saved session in UserSession. A login
 * reaches MainActivity and is kept across a simulated restart, which clears the static user info
 * and, by reflection, the cached profile. With the login saved, a fresh LoginActivity forwards
 * straight to home, and logout from the user centre brings the form back with the mobile
 * prefilled. Guest entry and the rejected logins cover the other paths.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.UserCenterActivity;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.suifang.MyWeishiActivity;
import com.elroro.ophthalmology.utils.Constant_new;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserSession;

/** The login screen and the one login: log in, enter as a guest, the login across a restart, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {
	@Test
	public void loginOpensHomeAndSurvivesRestartUntilLogout() throws Exception {
		JsonObject u = newUser();
		u.addProperty("cname", "韩子墨");
		// Without an avatar property, the profile reply carries a null image, as it would for a
		// freshly registered doctor.
		u.remove("avatar"); // as registered: no photo yet, the profile reply carries img null
		String uid = u.get("uid").getAsString();
		Intent home = waitForStart(login(u.get("mobile").getAsString(), "123456"));
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(UserSession.isLoggedIn());
		assertEquals(uid, UserSession.getUid());

		// a restart: the process forgets everything but the saved login
		Constant_new.userinfo = null;
		Field profile = UserSession.class.getDeclaredField("profile");
		profile.setAccessible(true);
		profile.set(null, null);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With a saved login, LoginActivity finishes during setup and starts home without showing
		// the form.
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(uid, UserSession.getUid());
		assertEquals(u.get("mobile").getAsString(), UserSession.getLoginMobile());
		profileArrived();
		MyWeishiActivity hub = Robolectric.buildActivity(MyWeishiActivity.class).setup().get();
		// The greeting is built from the cname set above, which shows the profile was reloaded
		// after the restart.
		assertEquals("韩子墨 医生，您好！", ((TextView) hub.findViewById(R.id.tv_docter_name)).getText().toString());

		// logout from the profile screen; the next start shows the login form with the name filled in
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		tap(center.findViewById(R.id.exit_login));
		assertFalse(UserSession.isLoggedIn());
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// After logout the form stays open, and its username field is refilled with the last
		// login's mobile.
		assertFalse(form.isFinishing());
		assertNull(Constant_new.userinfo);
		assertEquals(u.get("mobile").getAsString(), ((EditText) form.findViewById(R.id.et_username)).getText().toString());
	}

	@Test
	public void guestEntersHomeWithoutLogin() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(a.findViewById(R.id.to_mian));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Guest entry sets the isNoRig flag and reaches home without creating a session.
		assertTrue(Constant_new.isNoRig);
		assertFalse(UserSession.isLoggedIn());
	}

	@Test
	public void wrongPasswordOrEmptyFieldsLogNobodyIn() {
		// A wrong password and an unknown number are answered by the server, so their toasts are
		// awaited; the two empty-field cases are caught locally, and their toasts are read at
		// once.
		login("13800000001", "654321");
		assertEquals("密码错误", waitForToast());
		login("19900000000", "123456");
		assertEquals("用户不存在", waitForToast());
		login("", "123456");
		assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
		LoginActivity a = login("13800000001", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Only the last attempt's activity is checked for a started screen; none of the four
		// attempts logs anyone in.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(UserSession.isLoggedIn());
	}
}
