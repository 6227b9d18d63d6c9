package com.elroro.ophthalmology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.MainActivity;
import com.elroro.ophthalmology.fragment.MenuFragment;
import com.elroro.ophthalmology.utils.Constant_new;
import com.google.gson.JsonObject;
import com.kll.asynchttp.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.visionly.doctor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.DoctorServer;
import unnamed.ApiClient;
import unnamed.UserSession;

/** Base of the app's tests: the server stand-in runs in the test JVM at the "doctor.server" setting. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected static DoctorServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = DoctorServer.start();
	}

	/** A new test is a new process on a server just started: no one is logged in and no menu entry is chosen. */
	@Before
	public void freshProcess() {
		synchronized (server.store) {
			server.store.reset();
		}
		Constant_new.userinfo = null;
		Constant_new.isNoRig = false;
		MenuFragment.key = -1;
	}

	/**
	 * The process ends with the test: requests still under way and background tasks run out here and
	 * their replies are handed on, so no late reply or task result reaches the next test.
	 */
	@After
	public void endProcess() throws Exception {
		ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) client(ApiClient.class).getThreadPool(),
				(ThreadPoolExecutor) client(HttpUtil.class).getThreadPool(), (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR};
		waitFor(() -> Arrays.stream(pools).allMatch(p -> p.getActiveCount() == 0) && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The loopj client that sends a family's requests (ApiClient's or HttpUtil's). */
	protected static AsyncHttpClient client(Class<?> family) throws ReflectiveOperationException {
		Field f = family.getDeclaredField("client");
		f.setAccessible(true);
		return (AsyncHttpClient) f.get(null);
	}

	/** Lets the main looper run until the condition holds (replies of the async HTTP clients arrive there). */
	protected static void waitFor(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			Assert.assertTrue("timed out", i < 500);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Taps a tab of the new home and lets its page slide in (the frame drawn at the end of the slide). */
	protected static void slideInTab(Activity home, int tab) {
		tap(home.findViewById(tab));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ViewPager) home.findViewById(R.id.viewpager)).computeScroll();
	}

	/** Waits for the toast shown since the last tap and returns its text. */
	protected static String waitForToast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the activity starts another one and returns that intent. */
	protected static Intent waitForStart(Activity a) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static long lastTap;

	/** A tap as a user makes it: over half a second after the last one (the screens drop fast double taps). */
	protected static void tap(View v) {
		try {
			Thread.sleep(Math.max(0, lastTap + 520 - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		lastTap = System.currentTimeMillis();
		ShadowToast.reset();
		Assert.assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The view under root that shows exactly this text. */
	protected static View byText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Fails when the view is not on screen or is 0 px high (a page its parent leaves no room for). */
	protected static void assertOnScreen(View v) {
		Rect r = new Rect();
		Assert.assertTrue("not on screen: " + v, v.isShown() && v.getGlobalVisibleRect(r) && r.height() > 0);
	}

	/** Draws the activity's window to target/screens/<name>.png, to be looked at. */
	protected static void shot(Activity a, String name) {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps a module of the old home grid (as the app shows it after a login) and returns the intent it starts. */
	protected static Intent fromGrid(String module) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView grid = ((View) home.findViewById(R.id.ly_manage).getParent()).findViewById(R.id.journal_list);
		shot(home, "old-home");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View label = byText(grid.getAdapter().getView(i, null, grid), module);
			if (label != null && label.getVisibility() == View.VISIBLE && ((View) label.getParent()).getVisibility() == View.VISIBLE) {
				tap((View) label.getParent());
				return shadowOf(home).getNextStartedActivity();
			}
		}
		throw new AssertionError("no module " + module);
	}

	/** Logs in on the login screen as a user does; returns the login screen. */
	protected static LoginActivity login(String mobile, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_username, mobile);
		type(a, R.id.et_pwd, pwd);
		tap(byText(a.getWindow().getDecorView(), "登录"));
		return a;
	}

	/** A new account on the server (password 123456), a copy of the seeded doctor with its own uid and phone. */
	protected static JsonObject newUser() {
		synchronized (server.store) {
			JsonObject u = server.store.table("users").get(0).getAsJsonObject().deepCopy();
			String uid = String.valueOf(20000 + server.store.table("users").size());
			u.addProperty("uid", uid);
			u.addProperty("mobile", "139" + uid + "000");
			u.addProperty("username", "139" + uid + "000");
			u.addProperty("authen", 0);
			u.addProperty("flag", 0);
			server.store.table("users").add(u);
			return u;
		}
	}

	/** Logs in as a new account and waits until the home screen is being opened and the doctor's profile has arrived. */
	protected static JsonObject loggedIn() {
		JsonObject u = newUser();
		waitForStart(login(u.get("mobile").getAsString(), "123456"));
		profileArrived();
		return u;
	}

	/** Waits for the doctor's profile that a login fetches (it arrives before a user's first tap). */
	protected static void profileArrived() {
		waitFor(() -> !UserSession.getName().isEmpty());
	}
}
