/*
 * Follows a push notification through the app's screens. Each screen is built from the intent the
 * previous one started. A clicked push first reaches the login screen, then the home, and the home
 * finally opens the pushed item. The first test covers a saved login; the second covers a vendor
 * push body opened by a guest.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elroro.ophthalmology.activity.InfoDetailsActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.MipushTestActivity;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.talent.TalentDetailActivity;
import com.elroro.ophthalmology.utils.Constant_new;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A clicked push lands on the login screen, which hands it to the home, which opens the pushed content. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {
	/**
	 * Takes the next activity that a started, checks its class and returns its intent so the chain
	 * can continue.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), in.getComponent().getClassName());
		return in;
	}

	@Test
	public void notificationClickOpensPushedNewsForSavedLogin() {
		// Logs in once, so that a saved login exists when the push arrives.
		waitForStart(login("13800000001", "123456"));
		Constant_new.userinfo = null; // the app was closed; the push starts it again
		UMessage msg = new UMessage();
		msg.extra.put("type", "资讯");
		msg.extra.put("id", "7");
		// Simulates a tap on the notification; the push's type and id travel in the message's
		// extras.
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).notificationClicked(msg);
		Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), landing.getComponent().getClassName());

		Intent home = next(Robolectric.buildActivity(LoginActivity.class, landing).setup().get(), MainActivity.class);
		Intent news = next(Robolectric.buildActivity(MainActivity.class, home).setup().get(), InfoDetailsActivity.class);
		// The news id that arrived as the string "7" in the push reaches the detail screen as the
		// int extra ListView_id.
		assertEquals(7, news.getIntExtra("ListView_id", -1));
	}

	@Test
	public void vendorPushBodyReachesTalentPageForGuest() {
		// The vendor screen receives the push as a JSON string whose extra object carries the type
		// and the qAUid.
		Intent body = new Intent(RuntimeEnvironment.getApplication(), MipushTestActivity.class)
				.putExtra("body", "{\"extra\":{\"type\":\"达人\",\"qAUid\":\"u9\"}}");
		MipushTestActivity vendor = Robolectric.buildActivity(MipushTestActivity.class, body).setup().get();
		Intent landing = next(vendor, LoginActivity.class);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, landing).setup().get();
		// to_mian continues as a guest, and the pushed content still opens afterwards.
		tap(login.findViewById(R.id.to_mian));
		Intent home = next(login, MainActivity.class);
		Intent talent = next(Robolectric.buildActivity(MainActivity.class, home).setup().get(), TalentDetailActivity.class);
		assertEquals("u9", talent.getStringExtra("qAUid"));
	}
}
