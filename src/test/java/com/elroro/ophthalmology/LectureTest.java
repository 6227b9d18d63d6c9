/*
 * Checks the two lecture lists and a lecture's detail against the test server. The newer screen
 * merges every channel into one page whose rows name their channel. The older one gives each
 * channel its own pager page, with a chip picker in the title bar. Rows are read only after
 * waitFor sees the adapter counts the server data produces. The detail test then posts a comment
 * and toggles a favourite, checking the favorites row written for the doctor.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.LectureActivity;
import com.elroro.ophthalmology.activity.LectureActivityold;
import com.elroro.ophthalmology.activity.LectureDetailsActivity;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lectures in both screens, a lecture with its comments and favourite. */
@RunWith(RobolectricTestRunner.class)
public class LectureTest extends NewsScreenTest {
	/**
	 * Opens the screen from its grid entry and waits for its single pager page, which the callers
	 * read their list from.
	 */
	private static LectureActivity lectures() {
		LectureActivity a = start(fromGrid("惟视讲堂"), LectureActivity.class);
		waitFor(() -> ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount() == 1);
		assertOnScreen(page(a.findViewById(R.id.viewPager)));
		return a;
	}

	@Test
	public void allChannelsInOneListEachRowNamingItsChannel() {
		loggedIn();
		LectureActivity a = lectures();
		ListView list = page(a.findViewById(R.id.viewPager)).findViewById(R.id.xlist);
		// Four lectures from all channels share one list; here the content field holds the channel
		// name, not lecture text.
		assertEquals(4, items(list).getCount());
		assertEquals("人工晶体的选择", text(row(list, 1), R.id.title));
		assertEquals("白内障", text(row(list, 1), R.id.content));
		assertEquals("青光眼", text(row(list, 2), R.id.content));
		assertEquals("惟视讲堂", ((TextView) a.findViewById(R.id.titlebar_centerview)).getText().toString());
		assertOnScreen(list);
		shot(a, "lectures");
		// Rows open the detail through their root view, passing the lecture id, 102 for row 2,
		// under ListView_id.
		tap(row(list, 2).findViewById(R.id.root));
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(LectureDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(102, in.getIntExtra("ListView_id", -1));
	}

	@Test
	public void theOlderScreenPagesByChannelAndItsPickerJumps() {
		loggedIn();
		// Built directly from an intent, so no grid entry is needed.
		LectureActivityold a = Robolectric.buildActivity(LectureActivityold.class,
				new Intent(RuntimeEnvironment.getApplication(), LectureActivityold.class)).setup().get();
		ViewPager pager = a.findViewById(R.id.viewPager);
		// Two channels give two pages; the title names the current channel, and content here
		// carries the lecture text.
		waitFor(() -> pager.getAdapter().getCount() == 2);
		TextView title = a.findViewById(R.id.titlebar_centerview);
		assertEquals("白内障", title.getText().toString());
		ListView first = page(pager).findViewById(R.id.xlist);
		assertEquals(2, items(first).getCount());
		assertEquals("超声乳化要点", text(row(first, 0), R.id.content));
		assertOnScreen(first);
		shot(a, "lectures-old");

		// The right button shows one chip per channel; the colour check requires each chip
		// background to be a plain ColorDrawable.
		tap(a.findViewById(R.id.titlebar_rightview));
		LinearLayout chips = a.findViewById(R.id.id_gallery);
		assertEquals(2, chips.getChildCount());
		TextView glaucoma = chips.getChildAt(1).findViewById(R.id.textView);
		assertEquals("青光眼", glaucoma.getText().toString());
		assertEquals(Color.parseColor("#C8E6C9"), ((ColorDrawable) glaucoma.getBackground()).getColor());
		// Picking a chip moves the pager to that channel and retitles the screen.
		tap(glaucoma);
		assertEquals("青光眼", title.getText().toString());
		ListView second = page(pager).findViewById(R.id.xlist);
		assertEquals("房角镜检查入门", text(row(second, 1), R.id.title));
		tap(row(second, 1).findViewById(R.id.root));
		assertEquals(103, shadowOf(a).getNextStartedActivity().getIntExtra("ListView_id", -1));
	}

	@Test
	public void aLectureShowsItsCommentsAndIsFavouritedAndUnfavourited() {
		JsonObject u = doctor();
		LectureActivity a = lectures();
		ListView list = page(a.findViewById(R.id.viewPager)).findViewById(R.id.xlist);
		// Row 3 of the merged list is lecture 103, the id the favourite is stored under.
		tap(row(list, 3).findViewById(R.id.root));
		LectureDetailsActivity d = start(shadowOf(a).getNextStartedActivity(), LectureDetailsActivity.class);
		ListView rows = d.findViewById(R.id.xlist);
		// Before any comment the list has two items, the second showing a zero count; a sent
		// comment is appended as the third.
		waitFor(() -> items(rows).getCount() == 2);
		assertEquals("0条评论", text(row(rows, 1), R.id.textView));
		assertOnScreen(rows);
		shot(d, "lecture-detail");
		type(d, R.id.editText, "讲得清楚");
		tap(d.findViewById(R.id.send));
		waitFor(() -> items(rows).getCount() == 3);
		assertEquals("讲得清楚", text(row(rows, 2), R.id.text));

		assertOnScreen(d.findViewById(R.id.titlebar_rightview_0));
		tap(d.findViewById(R.id.titlebar_rightview_0));
		assertEquals("收藏成功", waitForToast());
		// The favourite records type jiangtang and the lecture id as a string; the second tap
		// deletes it, leaving no row for this user.
		JsonObject f = server.store.first("favorites", o -> o.get("uid").getAsString().equals(u.get("uid").getAsString()));
		assertEquals("jiangtang", f.get("type").getAsString());
		assertEquals("103", f.get("item_id").getAsString());
		assertOnScreen(d.findViewById(R.id.titlebar_rightview_0));
		tap(d.findViewById(R.id.titlebar_rightview_0));
		assertEquals("取消收藏", waitForToast());
		assertNull(server.store.first("favorites", o -> o.get("uid").getAsString().equals(u.get("uid").getAsString())));
	}
}
