/*
 * Drives the case-folder screens in a simulated Android runtime against the test server, whose
 * store the tests both seed and read directly. Most tests first give the logged-in doctor a folder
 * copied from the seeded doctor's rows. They then open the folder as the home grid would and
 * follow each started intent by building the next activity from it. Helpers read list rows by
 * asking the adapter for every row view. They read server rows under the store's lock, which is
 * also held while seeding so the server never sees a half-copied folder.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.GlFlListActivity;
import com.elroro.ophthalmology.activity.MrDetailsActivity;
import com.elroro.ophthalmology.activity.MrListActivity;
import com.elroro.ophthalmology.activity.MyMrFolderActivity;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The case folder and case search, new category, rename and delete categories, a category's cases. */
@RunWith(RobolectricTestRunner.class)
public class CaseFolderTest extends AppTest {
	/** Logs in as a new doctor whose folder holds a copy of the seeded doctor's categories, cases and schedules. */
	static JsonObject doctorWithFolder(int authen) {
		JsonObject u = newUser();
		// authen is set on the account row before login, so the session starts with the given
		// value.
		u.addProperty("authen", authen);
		String uid = u.get("uid").getAsString();
		synchronized (server.store) {
			// Maps each seeded category id to the id its copy gets on insert, so copied cases and
			// schedules point at the new doctor's categories instead of the seeded doctor's.
			Map<String, Integer> ids = new HashMap<>();
			for (JsonObject c : server.store.find("case_categories", o -> o.get("uid").getAsString().equals("10001"))) {
				JsonObject copy = c.deepCopy();
				copy.addProperty("uid", uid);
				ids.put(c.get("id").getAsString(), server.store.insert("case_categories", copy).get("id").getAsInt());
			}
			for (String table : new String[] {"cases", "schedules"}) {
				for (JsonObject k : server.store.find(table, o -> o.get("uid").getAsString().equals("10001"))) {
					JsonObject copy = k.deepCopy();
					copy.addProperty("uid", uid);
					// Only rows carrying type_id are remapped; for example, a case in seeded
					// category 3 whose copy was inserted as 12 gets type_id 12.
					if (copy.has("type_id")) copy.addProperty("type_id", ids.get(k.get("type_id").getAsString()));
					server.store.insert(table, copy);
				}
			}
		}
		waitForStart(login(u.get("mobile").getAsString(), "123456"));
		return u;
	}

	/**
	 * Returns the first row of the table owned by u whose key field equals value, or null when
	 * none matches; the rename and delete test relies on that null.
	 */
	static JsonObject row(String table, JsonObject u, String key, String value) {
		synchronized (server.store) {
			return server.store.first(table, o -> o.get("uid").getAsString().equals(u.get("uid").getAsString())
					&& o.get(key).getAsString().equals(value));
		}
	}

	/**
	 * Joins the text view of every adapter row, each followed by ';', so three categories read
	 * "青光眼 [2];白内障 [2];眼底病 [0];". Rows are asked for by index up to the adapter count, so rows
	 * scrolled off screen count too.
	 */
	static String rows(ListView list, int id) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText()).append(';');
		}
		return out.toString();
	}

	/** The case folder as the home grid opens it, its categories loaded. */
	static ActivityController<MyMrFolderActivity> folder() {
		ActivityController<MyMrFolderActivity> c = Robolectric.buildActivity(MyMrFolderActivity.class,
				fromGrid("我的病历夹")).setup();
		ListView list = c.get().findViewById(R.id.list);
		waitFor(() -> list.isShown());
		return c;
	}

	/** Opens the category at index, then its case at index, as a user taps them. */
	static ActivityController<MrDetailsActivity> caseDetails(int category, int index) {
		MyMrFolderActivity f = folder().get();
		ListView list = f.findViewById(R.id.list);
		list.performItemClick(null, category, 0);
		// The tap only records a started intent; building MrListActivity from that intent is what
		// opens the case list.
		MrListActivity cases = Robolectric.buildActivity(MrListActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		ListView rows = cases.findViewById(R.id.list);
		// Cases arrive later than the screen, so this waits until the row at index exists before
		// clicking it.
		waitFor(() -> rows.getAdapter().getCount() > index);
		rows.performItemClick(null, index, 0);
		ActivityController<MrDetailsActivity> c = Robolectric.buildActivity(MrDetailsActivity.class,
				shadowOf(cases).getNextStartedActivity()).setup();
		// A non-empty name field marks the case details as loaded.
		waitFor(() -> ((TextView) c.get().findViewById(R.id.name_tv)).length() > 0);
		return c;
	}

	@Test
	public void folderListsCategoriesAndSearchFindsCases() {
		doctorWithFolder(0);
		MyMrFolderActivity f = folder().get();
		ListView list = f.findViewById(R.id.list);
		// Each label is the category name followed by its case count in brackets.
		assertEquals("青光眼 [2];白内障 [2];眼底病 [0];", rows(list, R.id.textView));
		assertOnScreen(list);
		shot(f, "case_folder");
		// A search with an empty keyword is refused with a toast before any results replace the
		// categories.
		tap(f.findViewById(R.id.search_button));
		assertEquals("请输入搜索关键字", waitForToast());
		type(f, R.id.search_et, "白内障");
		tap(f.findViewById(R.id.search_button));
		// Results replace the category rows in the same list, now showing case names instead.
		waitFor(() -> list.getAdapter().getCount() == 2 && rows(list, R.id.textView).equals("陈秀兰;张伟;"));
		list.performItemClick(null, 0, 0);
		Intent in = shadowOf(f).getNextStartedActivity();
		assertEquals(MrDetailsActivity.class.getName(), in.getComponent().getClassName());
		// The details screen gets the case's store id as case_id; the default of -1 would match no
		// case.
		assertEquals("陈秀兰", server.store.byId("cases", "" + in.getIntExtra("case_id", -1)).get("name").getAsString());
	}

	@Test
	public void newCategoryShowsInTheFolder() {
		JsonObject u = loggedIn();
		MyMrFolderActivity f = folder().get();
		ListView list = f.findViewById(R.id.list);
		// A plain logged-in user starts with no categories.
		assertEquals(0, list.getAdapter().getCount());
		tap(f.findViewById(R.id.newFl));
		Dialog d = ShadowDialog.getLatestDialog();
		// OK with an empty name field only shows a toast.
		tap(d.findViewById(R.id.ok));
		assertEquals("请输入分类的名字", waitForToast());
		tap(f.findViewById(R.id.newFl));
		d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.newFz_Et)).setText("角膜病");
		tap(d.findViewById(R.id.ok));
		// A new category is listed with a count of zero.
		waitFor(() -> rows(list, R.id.textView).equals("角膜病 [0];"));
		assertTrue(row("case_categories", u, "name", "角膜病") != null);
	}

	/** A category whose name holds a ']' is listed with its count. */
	@Test
	public void categoryNameWithABracketIsListed() {
		JsonObject u = loggedIn();
		JsonObject c = new JsonObject();
		c.addProperty("uid", u.get("uid").getAsString());
		c.addProperty("name", "角膜]结膜病");
		synchronized (server.store) {
			server.store.insert("case_categories", c);
		}
		MyMrFolderActivity f = folder().get();
		ListView list = f.findViewById(R.id.list);
		// The row was inserted before the folder opened, so this only waits for the load.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The ']' inside the name must survive in the label, ahead of the appended count.
		assertEquals("角膜]结膜病 [0];", rows(list, R.id.textView));
		assertOnScreen(list.getChildAt(0));
	}

	@Test
	public void categoriesAreRenamedAndDeleted() {
		JsonObject u = doctorWithFolder(0);
		MyMrFolderActivity f = folder().get();
		// The title bar's right button opens the category manager.
		tap(f.findViewById(R.id.titlebar_rightview));
		GlFlListActivity m = Robolectric.buildActivity(GlFlListActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		ListView list = m.findViewById(R.id.list);
		assertOnScreen(list);
		shot(m, "case_categories_manage");
		// Edits the third row; the rename keeps its position, so the list still reads three
		// entries in the same order.
		tap(list.getAdapter().getView(2, null, list).findViewById(R.id.edit));
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.newFz_Et)).setText("视网膜病");
		tap(d.findViewById(R.id.ok));
		waitFor(() -> rows(list, R.id.textView).equals("青光眼;白内障;视网膜病;"));
		// Deleting the second row drops it from the list; the server row may go later, hence the
		// separate wait on the store.
		tap(list.getAdapter().getView(1, null, list).findViewById(R.id.delete));
		waitFor(() -> rows(list, R.id.textView).equals("青光眼;视网膜病;"));
		waitFor(() -> row("case_categories", u, "name", "白内障") == null);
		assertTrue(row("case_categories", u, "name", "视网膜病") != null);
		// The third category's old name is gone because the rename replaced it rather than adding
		// a row.
		assertNull(row("case_categories", u, "name", "眼底病"));
	}

	@Test
	public void categoryListsItsCases() {
		doctorWithFolder(0);
		MyMrFolderActivity f = folder().get();
		((ListView) f.findViewById(R.id.list)).performItemClick(null, 0, 0);
		Intent in = shadowOf(f).getNextStartedActivity();
		MrListActivity a = Robolectric.buildActivity(MrListActivity.class, in).setup().get();
		ListView list = a.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("王芳;赵强;", rows(list, R.id.textView));
		assertOnScreen(list);
		shot(a, "case_list");
		list.performItemClick(null, 1, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals("赵强", server.store.byId("cases", "" + details.getIntExtra("case_id", -1)).get("name").getAsString());
		// The details intent reuses that id as type_id, tying the case to the category it was
		// opened from.
		assertEquals(in.getIntExtra("id_new", -2), details.getIntExtra("type_id", -1));
	}
}
