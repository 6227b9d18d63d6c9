/*
 * Walks through the favourites menu, one entry per favourite type, checking that each entry starts
 * the favourites list with its type number, that the list loads exactly one item with the expected
 * title, and that tapping that item starts the matching detail screen with the item's id. The
 * arrays below are all indexed by the same t, so their orders must stay aligned with one another
 * and with the type numbers.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.GraphDetailActivity;
import com.elroro.ophthalmology.activity.GuideDetailActivity;
import com.elroro.ophthalmology.activity.InfoDetailsActivity;
import com.elroro.ophthalmology.activity.JournalContentDetailsActivity;
import com.elroro.ophthalmology.activity.LectureDetailsActivity;
import com.elroro.ophthalmology.activity.MyFavoritesActivity;
import com.elroro.ophthalmology.activity.MyFavoritesListActivity;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The favourites of each type, listed from the server, each opening its own detail screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTest {
	@Test
	public void eachTypeListsItsFavoritesAndOpensTheirDetail() {
		waitForStart(login("13800000001", "123456"));
		MyFavoritesActivity menu = Robolectric.buildActivity(MyFavoritesActivity.class).setup().get();
		int[] rows = {R.id.ly_zixun, R.id.ly_jiangtang, R.id.ly_qikan, R.id.ly_zhinan, R.id.ly_tupu};
		String[] titles = {"青光眼早筛指南更新", "白内障手术技巧", "中华眼科杂志 2026年第10期", "干眼临床诊疗专家共识", "糖尿病视网膜病变图谱"};
		Class<?>[] details = {InfoDetailsActivity.class, LectureDetailsActivity.class, JournalContentDetailsActivity.class,
				GuideDetailActivity.class, GraphDetailActivity.class};
		// The first two detail screens carry the item id under the extra key ListView_id and the
		// other three under id, so this array must stay aligned with details.
		String[] idKeys = {"ListView_id", "ListView_id", "id", "id", "id"};
		for (int t = 0; t < rows.length; t++) {
			tap(menu.findViewById(rows[t]));
			Intent in = shadowOf(menu).getNextStartedActivity();
			// The type number is the row index plus one: the first row sends type 1 and the fifth
			// sends type 5.
			assertEquals(t + 1, in.getIntExtra("type", -1));
			MyFavoritesListActivity list = Robolectric.buildActivity(MyFavoritesListActivity.class, in).setup().get();
			ListView lv = list.findViewById(R.id.content_list);
			// The list fills asynchronously from the server, so the test waits for the single row
			// instead of reading the adapter at once.
			waitFor(() -> lv.getAdapter().getCount() == 1);
			assertEquals(titles[t], ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.info_name)).getText().toString());
			lv.performItemClick(null, 0, 0);
			Intent detail = shadowOf(list).getNextStartedActivity();
			assertEquals(details[t].getName(), detail.getComponent().getClassName());
			assertEquals(1, detail.getIntExtra(idKeys[t], -1));
		}
	}
}
