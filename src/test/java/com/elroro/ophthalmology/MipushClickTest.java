/*
 * Replays a vendor push click for a doctor whose login is saved, with a push body naming a meeting
 * and its id. The vendor activity hands off to LoginActivity, which forwards to MainActivity,
 * which in turn opens the meeting screen. Each hop is checked with next, and the id from the push
 * body arrives as an int extra on the last intent.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.MipushTestActivity;
import com.elroro.ophthalmology.activity.WebViewActivity_meeting;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.utils.Constant_new;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A vendor channel's clicked push carrying a content id, for a doctor whose login is saved (PushTest has the guest's). */
@RunWith(RobolectricTestRunner.class)
public class MipushClickTest extends AppTest {
	/**
	 * Returns the next intent the activity started after checking that it targets the expected
	 * class, so each hop can feed the next activity.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), in.getComponent().getClassName());
		return in;
	}

	@Test
	public void pushedMeetingOpensWithItsId() {
		loggedIn();
		// Clearing the static user info makes the push land in a cold app, where the saved login
		// must carry it.
		Constant_new.userinfo = null; // the app was closed; the push starts it again
		Intent body = new Intent(RuntimeEnvironment.getApplication(), MipushTestActivity.class)
				.putExtra("body", "{\"extra\":{\"type\":\"会议\",\"id\":\"5\"}}");
		MipushTestActivity vendor = Robolectric.buildActivity(MipushTestActivity.class, body).setup().get();
		Intent landing = next(vendor, LoginActivity.class);
		// The vendor activity finishes once it has passed the push on.
		assertTrue(vendor.isFinishing());

		Intent home = next(Robolectric.buildActivity(LoginActivity.class, landing).setup().get(), MainActivity.class);
		Intent meeting = next(Robolectric.buildActivity(MainActivity.class, home).setup().get(), WebViewActivity_meeting.class);
		// The id arrives as the string "5" inside the push JSON and reaches the meeting screen as
		// the int 5; -1 would mean it was lost.
		assertEquals(5, meeting.getIntExtra("id", -1));
	}
}
