package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Helpers of the news, community and lecture tests: opening a module from the old home grid, reading list rows and pager pages. */
public abstract class NewsScreenTest extends AppTest {
	/** Logs in as a new account with a confirmed real name (authen 1), as commenting and posting need. */
	protected static JsonObject doctor() {
		JsonObject u = newUser();
		u.addProperty("authen", 1);
		waitForStart(login(u.get("mobile").getAsString(), "123456"));
		return u;
	}

	/** Builds the activity the intent names, as the system starts it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent in, Class<T> expected) {
		assertEquals(expected.getName(), in.getComponent().getClassName());
		T a = Robolectric.buildActivity(expected, in).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The list's own adapter (without the pull header and footer). */
	protected static Adapter items(ListView lv) {
		Adapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	protected static View row(ListView lv, int i) {
		return items(lv).getView(i, null, lv);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list of the pager's page at this position (pages are laid out side by side, a pager's width apart). */
	protected static ListView listOfPage(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (p.getLeft() == position * pager.getWidth()) return p.findViewById(R.id.xlist);
		}
		throw new AssertionError("no page " + position);
	}

	/** The page the pager shows once it has scrolled there (the frames a screen draws move the scroll on). */
	protected static View page(ViewPager pager) {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pager.computeScroll();
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (p.getLeft() == pager.getScrollX() && p.isShown()) return p;
		}
		throw new AssertionError("no page shown");
	}
}
