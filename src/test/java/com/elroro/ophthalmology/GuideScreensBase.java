package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.download.DownloadUtils;
import com.elroro.ophthalmology.utils.FileUtils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.visionly.doctor.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Helpers of the tests of guides, atlas, literature search, journals, manuals, the PDF viewer. */
public abstract class GuideScreensBase extends AppTest {
	/** The device has its storage mounted, where downloads go. */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The user fromHome logged in. */
	protected static JsonObject user;

	/** Logs in as a new user, opens a module of the old home grid and returns the intent it starts. */
	protected static Intent fromHome(String module) {
		return fromHome(module, 0);
	}

	/** The same for a new user of this authentication state (1: a doctor whose identity is confirmed). */
	protected static Intent fromHome(String module, int authen) {
		user = newUser();
		user.addProperty("authen", authen);
		waitForStart(login(user.get("mobile").getAsString(), "123456"));
		return fromGrid(module);
	}

	/** Builds the screen an intent of the app names, checking that it names this one. */
	protected static <T extends Activity> T open(Class<T> screen, Intent in) {
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	/** Waits until the list holds n rows. */
	protected static void waitRows(ListView lv, int n) {
		waitFor(() -> lv.getAdapter() != null && items(lv) == n);
	}

	/** The row at position as the list's adapter draws it. */
	protected static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String title(Activity a) {
		return text(a.findViewById(R.id.titleactionbar), R.id.titlebar_centerview);
	}

	/** The rows a list holds, its header and footer views aside. */
	protected static int items(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/** A pull on a pull-to-refresh list: up (for the next page) or down (to reload). */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshListView ptr, boolean up) {
		try {
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
			if (up) l.onPullUpToRefresh(ptr);
			else l.onPullDownToRefresh(ptr);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the item at a position of the list, as a touch on that row does. */
	protected static void click(ListView lv, int position) {
		lv.performItemClick(row(lv, position), position, position);
	}

	/** A tap on a view that drops taps within half a second by the device's clock (which a test moves). */
	protected static void tapLater(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(v);
	}

	/**
	 * Starts a download. Robolectric hands an ordered broadcast its pending result when it is sent,
	 * not when it is delivered: when a download is fast enough that its start and end broadcasts are
	 * both sent before the first is delivered, the second delivery finishes the same result again and
	 * throws, after the receiver has run. That one throw is the host's, not the app's.
	 */
	protected static void startDownload(Runnable start) {
		try {
			start.run();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (IllegalStateException e) {
			if (!"Broadcast already finished".equals(e.getMessage())) throw e;
		}
	}

	protected static void tapDownload(View v) {
		startDownload(() -> tapLater(v));
	}

	/** Waits until the download of url is complete on the device. */
	protected static void waitDownloaded(Activity a, String url) {
		File f = new File(FileUtils.getDownloadPath() + url.substring(url.lastIndexOf('/') + 1));
		waitFor(() -> f.isFile() && DownloadUtils.getDownloadMG(a).getDownStatus(url));
	}

	/** A row of a server table. */
	protected static JsonObject stored(String table, int id) {
		synchronized (server.store) {
			return server.store.byId(table, String.valueOf(id));
		}
	}

	/** The user's favourite of this type and item, as the server holds it (null if none). */
	protected static JsonObject favorite(String type, int item) {
		String uid = user.get("uid").getAsString();
		synchronized (server.store) {
			return server.store.first("favorites", o -> o.get("uid").getAsString().equals(uid)
					&& o.get("type").getAsString().equals(type) && o.get("item_id").getAsString().equals(String.valueOf(item)));
		}
	}

	/** The page at url, fetched as a browser does. */
	protected static String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
