package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.talent.TalentActivity;
import com.elroro.ophthalmology.activity.talent.TalentDetailActivity;
import com.elroro.ophthalmology.activity.talent.TalentMineActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.visionly.doctor.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.robolectric.Robolectric;

/** The talent screens' paths and the rows a test puts on the server for itself. */
public abstract class TalentTest extends AppTest {
	/** Builds the screen the activity has just started, checking which one it is. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent in = waitForStart(from);
		assertEquals(expected.getName(), in.getComponent().getClassName());
		return (T) Robolectric.buildActivity(expected, in).setup().get();
	}

	/** The talents, reached as a logged-in user does: home, second tab, the talents button. */
	static TalentActivity talents() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(home.findViewById(R.id.home_2));
		waitFor(() -> home.findViewById(R.id.bt_yuanzhuo) != null);
		tap(home.findViewById(R.id.bt_yuanzhuo));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button's press animation
		TalentActivity a = next(home, TalentActivity.class);
		waitFor(() -> rows(list(a, R.id.lv_talent)) > 1);
		return a;
	}

	/** A talent's page, found by a search for his name. */
	static TalentDetailActivity detailOf(String name) {
		TalentActivity a = talents();
		type(a, R.id.titlesearch_center, name);
		tap(a.findViewById(R.id.titlesearch_right));
		ListView lv = list(a, R.id.lv_talent);
		waitFor(() -> rows(lv) == 2 && text(row(lv, 1), R.id.tv_item_talent_name).equals(name));
		click(lv, 1);
		TalentDetailActivity d = next(a, TalentDetailActivity.class);
		waitFor(() -> rows(list(d, R.id.lv_talent_detail)) > 0);
		return d;
	}

	static TalentMineActivity mine() {
		TalentActivity a = talents();
		assertOnScreen(a.findViewById(R.id.bt_to_mine));
		tap(a.findViewById(R.id.bt_to_mine));
		TalentMineActivity m = next(a, TalentMineActivity.class);
		waitFor(() -> !text(m.getWindow().getDecorView(), R.id.tv_mine_tobe_answered_num).isEmpty());
		return m;
	}

	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The rows of the screen's own adapter (the pull-to-refresh header and footer left out). */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static void click(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i + lv.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A pull up on the list, as the user's finger gives it. */
	@SuppressWarnings("unchecked")
	static void pullUp(PullToRefreshListView v) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v)).onPullUpToRefresh(v);
	}

	/** Makes the user an approved talent under the given name. */
	static JsonObject talent(JsonObject u, String name) {
		synchronized (server.store) {
			JsonObject t = new JsonObject();
			t.add("qAUid", u.get("uid"));
			t.addProperty("userName", name);
			t.addProperty("img", "");
			t.addProperty("resume", "专注" + name);
			t.add("mobile", u.get("mobile"));
			t.addProperty("type", 1);
			t.addProperty("status", 1);
			server.store.table("talents").add(t);
			return t;
		}
	}

	/** A question of the asker to the talent; answered when an answer of the given seconds is given. */
	static JsonObject question(String asker, String talent, String content, int points, int answerSeconds) {
		synchronized (server.store) {
			JsonObject q = new JsonObject();
			q.addProperty("qAUid", talent);
			q.addProperty("askerUid", asker);
			q.addProperty("content", content);
			q.addProperty("pointNumber", points);
			q.addProperty("anonymous", 0);
			q.addProperty("mark", answerSeconds > 0 ? 1 : 0);
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			q.addProperty("createTime", now);
			q.addProperty("updateTime", now);
			q.add("listeners", new JsonArray());
			q.add("markups", new JsonArray());
			if (answerSeconds > 0) {
				JsonObject f = new JsonObject();
				f.addProperty("id", 1);
				f.addProperty("length", answerSeconds);
				f.addProperty("url", server.base + server.saveUpload("answer.wav", new byte[] {1, 2, 3}));
				q.add("files", f);
			}
			return server.store.insert("questions", q);
		}
	}

	static int points(JsonObject u) {
		synchronized (server.store) {
			return u.get("points").getAsInt();
		}
	}
}
