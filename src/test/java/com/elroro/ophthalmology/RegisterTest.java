/*
 * Runs registration and password reset against the fake server. Codes are read from the server's
 * store because the server never sends a real SMS. The tests submit good, empty, wrong and
 * duplicate input and check the toasts in the order the screens validate fields. A successful
 * registration opens authentication with the new uid, and the same uid is set as
 * Constant_new.userinfo. A successful reset leads back to login, where the old password is refused
 * and the new one is accepted.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elroro.ophthalmology.activity.AccountAuthenticationActivity;
import com.elroro.ophthalmology.activity.ForgetPWActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.RegisterActivity;
import com.elroro.ophthalmology.utils.Constant_new;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register with an SMS code and reset the password, with their error paths. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {
	/** Types the phone and asks for an SMS code; returns the code the server sent (it prints it, never sends it). */
	private static String askCode(Activity a, String phone) {
		// Works on both RegisterActivity and ForgetPWActivity, since both screens use these ids.
		type(a, R.id.register_phone, phone);
		tap(a.findViewById(R.id.get_code));
		assertEquals("验证码已发送", waitForToast());
		// After a code is sent, the button stops being clickable, so a second code cannot be
		// requested at once.
		assertFalse(a.findViewById(R.id.get_code).isClickable());
		return server.store.smsCode(phone);
	}

	@Test
	public void registerSendsTypedNicknameAndOpensAuthentication() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.register_nick, "王小眼");
		type(a, R.id.register_password, "pw2026");
		// askCode runs before the code field is typed, so the phone is filled in and a code exists
		// by the time it is entered.
		type(a, R.id.register_code, askCode(a, "13700000123"));
		tap(a.findViewById(R.id.register_finish_btn));
		Intent next = waitForStart(a);
		assertEquals(AccountAuthenticationActivity.class.getName(), next.getComponent().getClassName());
		// The new user is looked up in the server store by phone, to compare it with what the app
		// sent.
		JsonObject u = server.store.first("users", o -> o.get("mobile").getAsString().equals("13700000123"));
		assertEquals("王小眼", u.get("cname").getAsString());
		assertEquals(u.get("uid").getAsString(), next.getStringExtra("uid"));
		assertEquals(u.get("uid").getAsString(), Constant_new.userinfo.getUid());
	}

	@Test
	public void registerRefusesEmptyFieldsWrongCodeAndTakenPhone() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The code button checks the phone first, so an empty form gives the empty-phone toast.
		tap(a.findViewById(R.id.get_code));
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		tap(a.findViewById(R.id.register_finish_btn));
		// Submitting checks the nickname before the phone, so the phone message appears only once
		// a nickname is typed.
		assertEquals("用户名昵称不能为空！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.register_nick, "张医生");
		type(a, R.id.register_password, "pw");
		tap(a.findViewById(R.id.register_finish_btn));
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());

		// 13800000001 already belongs to a user, which is what the last check below relies on.
		String code = askCode(a, "13800000001");
		// Putting 0 in front of the code makes it wrong, whatever the code is.
		type(a, R.id.register_code, "0" + code);
		tap(a.findViewById(R.id.register_finish_btn));
		assertEquals("验证码错误", waitForToast());
		type(a, R.id.register_code, code);
		tap(a.findViewById(R.id.register_finish_btn));
		// A phone that is already taken is reported only after the code has been accepted.
		assertEquals("该手机号已注册", waitForToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void resetPasswordWithSmsCodeThenLogInWithIt() {
		JsonObject u = newUser();
		String phone = u.get("mobile").getAsString();
		ForgetPWActivity a = Robolectric.buildActivity(ForgetPWActivity.class).setup().get();
		// The new password is typed before the code is requested.
		type(a, R.id.register_password, "newpw1");
		String code = askCode(a, phone);
		type(a, R.id.register_code, "0" + code);
		tap(a.findViewById(R.id.register_finish_btn));
		assertEquals("验证码错误", waitForToast());
		type(a, R.id.register_code, code);
		tap(a.findViewById(R.id.register_finish_btn));
		assertEquals(LoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());

		login(phone, "123456");
		// The old password 123456 no longer works after the reset.
		assertEquals("密码错误", waitForToast());
		waitForStart(login(phone, "newpw1"));
		assertEquals(u.get("uid").getAsString(), Constant_new.userinfo.getUid());
	}
}
