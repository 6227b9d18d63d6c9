package com.elroro.ophthalmology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.home.HomeFragment_Three;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.visionly.doctor.R;

import java.time.Duration;

import org.junit.Assert;
import org.robolectric.Robolectric;

/** What the tests of follow-up (patients, chat, bookings and settings) share. */
public abstract class FollowUpTest extends AppTest {
	static final String[] TABLES = {"patients", "patient_groups", "chats", "bookings", "payments", "clinic_hours",
			"case_categories", "cases", "plans"};

	/** Logs in as a new verified doctor whose follow-up data is a copy of the seeded doctor's. */
	protected static JsonObject doctor() {
		JsonObject u = loggedIn();
		String uid = u.get("uid").getAsString();
		synchronized (server.store) {
			u.addProperty("flag", 1);
			for (String t : TABLES) {
				for (JsonObject row : server.store.find(t, o -> o.get("uid").getAsString().equals("10001"))) {
					JsonObject copy = row.deepCopy();
					copy.addProperty("uid", uid);
					server.store.table(t).add(copy);
				}
			}
		}
		return u;
	}

	/** The server's row of this doctor's table with the given openId. */
	protected static JsonObject row(String table, JsonObject u, String openId) {
		return server.store.first(table, o -> o.get("uid").getAsString().equals(u.get("uid").getAsString())
				&& o.has("openId") && o.get("openId").getAsString().equals(openId));
	}

	/** The home's E-clinic tab, loaded. */
	protected static MainActivity eClinic() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		slideInTab(home, R.id.home_3);
		waitFor(() -> home.findViewById(R.id.lv_home_03) != null
				&& ((ListView) eClinicView(home, R.id.lv_home_03)).getAdapter() != null
				&& ((ListView) eClinicView(home, R.id.lv_home_03)).getAdapter().getCount() > 0);
		return home;
	}

	/** A view of the E-clinic tab (the other tabs hold views of the same ids). */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T eClinicView(MainActivity home, int id) {
		for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment_Three) return (T) f.getView().findViewById(id);
		}
		throw new AssertionError("no E-clinic tab");
	}

	/** A tap on a button that shrinks before it acts: lets the animation end. */
	protected static void tapAnimated(View v) {
		assertOnScreen(v);
		tap(v);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the list's row that shows this text (in any of its views). */
	protected static void tapRow(ListView list, String text) {
		int[] at = {-1};
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (byText(list.getAdapter().getView(i, null, list), text) != null) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		AdapterView.OnItemClickListener l = list.getOnItemClickListener();
		l.onItemClick(list, null, at[0], at[0]);
	}

	/** Waits until the activity starts another one, checks its class and starts it from that intent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> next) {
		Intent in = waitForStart(from);
		Assert.assertEquals(next.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(next, in).setup().get();
	}

	/** A pull on a pull-to-refresh list, down (reload) or up (next page), as the user's gesture ends it. */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshBase<ListView> list, boolean down) {
		try {
			java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
			if (down) {
				l.onPullDownToRefresh(list);
			} else {
				l.onPullUpToRefresh(list);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
