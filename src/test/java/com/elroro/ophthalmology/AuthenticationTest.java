/*
 * Exercises doctor authentication and hospital search against the test server. In the
 * authentication form, each picker button opens SelectHospitalActivity, whose lists are walked by
 * row text and whose result is fed back with receiveResult. choose finds a row by its text through
 * the adapter, and pick chains the button tap, picker build, choices and hand-back. After submit,
 * the server-side user record from loggedIn holds each picked value. Taking server.store's lock
 * holds the server's replies back, which lets a tap be tested while the cities are still loading.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.AccountAuthenticationActivity;
import com.elroro.ophthalmology.activity.MainActivity;
import com.elroro.ophthalmology.activity.SearchHospitalActivity;
import com.elroro.ophthalmology.activity.SelectHospitalActivity;
import com.elroro.ophthalmology.activity.suifang.setting.PersonalinformationActivity;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import unnamed.UserSession;

/** Doctor authentication and the hospital, duty and department pickers and hospital search. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest extends AppTest {
	/** Waits for a row showing this text and taps it. */
	private static void choose(ListView list, String name) {
		// A one-element array, because the lambda cannot assign a local variable. It carries the
		// index of the matching row out of the wait.
		int[] at = {-1};
		waitFor(() -> {
			// Each row is made through the adapter's getView, so rows that are off screen are
			// searched too.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				TextView v = (TextView) byText(list.getAdapter().getView(i, null, list), name);
				if (v != null) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		// The found index is passed as both position and id.
		list.performItemClick(null, at[0], at[0]);
	}

	/** Opens the picker behind a field's button, walks its lists and hands its answer back. */
	private static void pick(Activity form, int button, String... path) {
		tap(form.findViewById(button));
		Intent in = shadowOf(form).getNextStartedActivity();
		assertEquals(SelectHospitalActivity.class.getName(), in.getComponent().getClassName());
		// The picker is built from the started intent, so it carries whatever extras the form's
		// button put on it.
		SelectHospitalActivity picker = Robolectric.buildActivity(SelectHospitalActivity.class, in).setup().get();
		// The hospital path has three names (province, city, hospital), while duty and department
		// each take one.
		for (String name : path) choose((ListView) picker.findViewById(R.id.listview), name);
		// The last choice finishes the picker. Only then are its result code and intent handed
		// back with the original request intent.
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(in, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void authenticationSendsEachPickedFieldToItsOwnPlace() {
		JsonObject u = loggedIn();
		AccountAuthenticationActivity a = Robolectric.buildActivity(AccountAuthenticationActivity.class).setup().get();
		// The empty form is submitted twice: the name is checked first, and once it is filled the
		// hospital is checked next.
		tap(a.findViewById(R.id.sumbit));
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_name, "孙大夫");
		tap(a.findViewById(R.id.sumbit));
		assertEquals("医院不能为空！", ShadowToast.getTextOfLatestToast());

		pick(a, R.id.hospital_im, "上海", "上海", "复旦大学附属眼耳鼻喉科医院");
		pick(a, R.id.duty_im, "主治医师");
		pick(a, R.id.dept_im, "青光眼科");
		// The hospital field shows the last name of the picked path.
		assertEquals("复旦大学附属眼耳鼻喉科医院", ((EditText) a.findViewById(R.id.hospital_ev)).getText().toString());
		tap(a.findViewById(R.id.sumbit));
		// Submit opens MainActivity. The server record u then holds each picked value in its own
		// field, and authen is 2.
		assertEquals(MainActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		assertEquals("孙大夫", u.get("cname").getAsString());
		assertEquals("复旦大学附属眼耳鼻喉科医院", u.get("hospital").getAsString());
		assertEquals("主治医师", u.get("duty").getAsString());
		assertEquals("青光眼科", u.get("dept").getAsString());
		assertEquals(2, u.get("authen").getAsInt());
		// UserSession is updated after the reply comes back, so it is waited for rather than read
		// at once.
		waitFor(() -> "孙大夫".equals(UserSession.getName()) && "主治医师".equals(UserSession.getJobTitle()));
	}

	@Test
	public void hospitalSearchOffersTypedNameAndMatches() {
		loggedIn();
		PersonalinformationActivity form = Robolectric.buildActivity(PersonalinformationActivity.class).setup().get();
		// The first personal-settings row starts the hospital search for a result.
		tap(form.findViewById(R.id.layout_setting_personnal_01));
		Intent in = shadowOf(form).getNextStartedActivity();
		SearchHospitalActivity a = Robolectric.buildActivity(SearchHospitalActivity.class, in).setup().get();
		type(a, R.id.titlesearch_center, "北京");
		ListView list = a.findViewById(R.id.lv_type_search);
		// Typing alone runs the search here, with no search-button tap, and 北京 matches three rows.
		waitFor(() -> list.getAdapter().getCount() == 3);
		choose(list, "北京协和医院");
		// The result string is name#id, so 北京协和医院 comes back with id 2.
		assertEquals("北京协和医院#2", shadowOf(a).getResultIntent().getStringExtra("SELECT_HOSPITAL_STR"));
		shadowOf(form).receiveResult(in, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("北京协和医院", ((EditText) form.findViewById(R.id.tv_setting_personnal_01)).getText().toString());

		// This second search is built with no intent.
		SearchHospitalActivity b = Robolectric.buildActivity(SearchHospitalActivity.class).setup().get();
		type(b, R.id.titlesearch_center, "本院");
		ListView own = b.findViewById(R.id.lv_type_search);
		// The loading view turning GONE marks the end of the search. The typed name itself is
		// offered as the only row, with id -1, as the result shows.
		waitFor(() -> b.findViewById(R.id.LoadingView).getVisibility() == View.GONE);
		assertEquals(1, own.getAdapter().getCount());
		choose(own, "本院");
		assertEquals("本院#-1", shadowOf(b).getResultIntent().getStringExtra("SELECT_HOSPITAL_STR"));
	}

	@Test
	public void aRowTappedBeforeTheCitiesArriveOpensNothing() {
		loggedIn();
		AccountAuthenticationActivity a = Robolectric.buildActivity(AccountAuthenticationActivity.class).setup().get();
		tap(a.findViewById(R.id.hospital_im));
		SelectHospitalActivity picker = Robolectric.buildActivity(SelectHospitalActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = picker.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() > 0);
		View first = list.getChildAt(0);
		// These are the centre coordinates of the first visible row, used for the raw touch events
		// below.
		float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		synchronized (server.store) { // the cities are still on their way
			// Picking the province 上海 asks for its cities, whose reply is held while the lock is
			// taken.
			choose(list, "上海");
			shadowOf(Looper.getMainLooper()).idle();
			long t = SystemClock.uptimeMillis();
			// A down and up pair 50 ms apart at that row's centre acts as a user tap on the list
			// while its adapter is empty.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			// Idling 500 ms lets the tap's handling run. The list is still empty and the picker
			// has not finished.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(0, list.getAdapter().getCount());
			assertFalse(picker.isFinishing());
		}
		// Once the lock is released the cities arrive. Choosing the city 上海 leaves the picker
		// open, because a hospital still has to be chosen.
		choose(list, "上海");
		assertFalse(picker.isFinishing());
	}
}
