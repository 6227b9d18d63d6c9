/*
 * Tests the research community screen, whose pager has three channel tabs, each holding a list.
 * shown() always reads the list on the pager's current page. Each item's text is split into a
 * title and a content line. Opening an item leads to the detail screen, where the author row, the
 * comment count and any sent comments appear in one list.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.ScientificActivity;
import com.elroro.ophthalmology.activity.ScientificDetailsActivity;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The research community by channel tabs, a research item with its comments. */
@RunWith(RobolectricTestRunner.class)
public class ScientificTest extends NewsScreenTest {
	/**
	 * Opens the screen from the home grid and waits until all three channel pages exist.
	 */
	private static ScientificActivity research() {
		ScientificActivity a = start(fromGrid("科研社区"), ScientificActivity.class);
		waitFor(() -> ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount() == 3);
		assertOnScreen(shown(a));
		return a;
	}

	/**
	 * page() gives the pager's current page, so after a tab switch this returns the new list.
	 */
	private static ListView shown(ScientificActivity a) {
		return page(a.findViewById(R.id.viewPager)).findViewById(R.id.xlist);
	}

	@Test
	public void eachTabShowsTheChannelItNames() {
		loggedIn();
		ScientificActivity a = research();
		assertEquals("科研动态", ((TextView) a.findViewById(R.id.text1)).getText().toString());
		assertEquals("展教", ((TextView) a.findViewById(R.id.text2)).getText().toString());
		assertEquals("专家视点", ((TextView) a.findViewById(R.id.text3)).getText().toString());
		ListView first = shown(a);
		assertEquals(2, items(first).getCount());
		assertEquals("眼表微生物组", text(row(first, 0), R.id.title));
		// The content keeps the leading space where the item's text was split from its title.
		assertEquals(" 测序揭示干眼患者的菌群变化", text(row(first, 0), R.id.content));
		shot(a, "research");
		assertOnScreen(first);

		tap(a.findViewById(R.id.layout_2));
		waitFor(() -> items(shown(a)).getCount() == 1);
		View item = row(shown(a), 0);
		assertEquals("眼底病图片展", text(item, R.id.title));
		// Selecting the second tab shows its marker image.
		assertEquals(View.VISIBLE, a.findViewById(R.id.image2).getVisibility());
		tap(item.findViewById(R.id.root));
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(ScientificDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(303, in.getIntExtra("ListView_id", -1));
		// Items from the second channel open the detail screen with iszhanjia set and with their
		// title image path.
		assertTrue(in.getBooleanExtra("iszhanjia", false));
		assertEquals("img/research303.jpg", in.getStringExtra("title_image"));

		tap(a.findViewById(R.id.layout_3));
		waitFor(() -> items(shown(a)).getCount() == 1 && byText(row(shown(a), 0), "专家谈临床研究设计") != null);
	}

	@Test
	public void anItemWithoutASpaceIsAllTitle() {
		// The copy gets new text but keeps the rest of item 301's fields, so the extra row lands
		// in the same channel and shows first.
		JsonObject item = server.store.byId("research", "301").deepCopy();
		item.addProperty("txt", "白内障手术视频");
		server.store.insert("research", item);
		loggedIn();
		ScientificActivity a = research();
		ListView first = shown(a);
		assertEquals(3, items(first).getCount());
		assertEquals("白内障手术视频", text(row(first, 0), R.id.title));
		// Text without a space becomes the whole title, and the content is left empty.
		assertEquals("", text(row(first, 0), R.id.content));
	}

	@Test
	public void anItemShowsItsAuthorAndTakesComments() {
		// doctor() sets up a user who is allowed to comment.
		doctor();
		ScientificActivity a = research();
		tap(row(shown(a), 1).findViewById(R.id.root));
		ScientificDetailsActivity d = start(shadowOf(a).getNextStartedActivity(), ScientificDetailsActivity.class);
		ListView list = d.findViewById(R.id.xlist);
		// The two rows before any comment are the author row and the comment-count row.
		waitFor(() -> items(list).getCount() == 2);
		assertEquals("李明", text(row(list, 0), R.id.name));
		assertEquals("0条评论", text(row(list, 1), R.id.textView));
		assertOnScreen(list);
		shot(d, "research-detail");

		type(d, R.id.editText, "户外活动确实重要");
		tap(d.findViewById(R.id.send));
		waitFor(() -> items(list).getCount() == 3);
		assertEquals("户外活动确实重要", text(row(list, 2), R.id.text));
		// The comment is stored against item 301, which is the item in row 1.
		assertEquals(1, server.store.find("comments", c -> c.get("cid").getAsInt() == 301).size());
	}
}
