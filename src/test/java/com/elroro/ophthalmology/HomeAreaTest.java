package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.elroro.ophthalmology.activity.home.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.visionly.doctor.R;

import java.time.Duration;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PermissionUtil;

/** What the tests of the new home (its tabs, search and messages) share. */
public abstract class HomeAreaTest extends AppTest {
	/** The account of the last home() with a login. */
	protected JsonObject user;

	/** The new home as the login opens it: for a new account, or for a guest when loggedIn is false. */
	protected MainActivity home(boolean loggedIn) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.PERMISSIONS);
		Intent in = new Intent();
		if (loggedIn) {
			user = newUser();
			in = waitForStart(login(user.get("mobile").getAsString(), "123456"));
			profileArrived();
		}
		return Robolectric.buildActivity(MainActivity.class, in).setup().get();
	}

	/** The view of the home's tab page at this position. */
	protected static View page(MainActivity home, int position) {
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
	}

	/** Gives the user a copy of the seeded doctor's rows of a table (his chats, his messages). */
	protected void copyRows(String table) {
		synchronized (server.store) {
			for (JsonElement e : server.store.table(table).deepCopy()) {
				JsonObject o = e.getAsJsonObject();
				if (o.has("uid") && o.get("uid").getAsString().equals("10001")) {
					o.add("uid", user.get("uid"));
					server.store.insert(table, o);
				}
			}
		}
	}

	/** Lets time pass on the main looper (animations, delayed posts) while replies arrive. */
	protected static void pass(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5); // real time, for the server's replies
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits, letting animations run, until the activity starts another one, and returns that intent. */
	protected static Intent started(Activity a) {
		Intent[] next = new Intent[1];
		for (int i = 0; (next[0] = shadowOf(a).getNextStartedActivity()) == null; i++) {
			Assert.assertTrue("nothing was opened", i < 500);
			pass(200);
		}
		return next[0];
	}

	/** started(a), checking the class of the screen opened. */
	protected static Intent opened(Activity a, Class<?> expected) {
		Intent in = started(a);
		assertEquals(expected.getName(), in.getComponent().getClassName());
		return in;
	}

	/** A finger pulls the list or scroll view down from its top (fromStart) or up from its end, and lets go. */
	protected static void pull(PullToRefreshBase<?> p, boolean fromStart) {
		ShadowToast.reset();
		if (p.getRefreshableView() instanceof AbsListView) {
			AbsListView list = (AbsListView) p.getRefreshableView();
			list.setSelection(fromStart ? 0 : list.getCount() - 1);
			pass(100);
		}
		float x = p.getWidth() / 2f, y = p.getHeight() / 2f, d = (fromStart ? 1 : -1) * p.getHeight() / 20f;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + d * i, 0));
		}
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + d * 40, 0));
		pass(100);
	}

	/** The content of the dialog shown last. */
	protected static View dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Assert.assertTrue("no dialog", d != null && d.isShowing());
		return d.getWindow().getDecorView();
	}

	/** The row views of a list or linear list, in order. */
	protected static View child(View parent, int i) {
		return ((ViewGroup) parent).getChildAt(i);
	}
}
