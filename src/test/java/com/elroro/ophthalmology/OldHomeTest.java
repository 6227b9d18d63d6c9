/*
 * Drives the old home screen in Robolectric: the module grid, the channel editor that saves a
 * per-user module order, the side menu and Back handling. Each test builds MainActivity and finds
 * module cells with cell(). Robolectric only records the next started activity, so the tests check
 * the recorded intent and build any screen they need by hand. The grid is reached through grid(),
 * because the side menu holds a list with the same id. The static MenuFragment.key is read as
 * state that lasts across activities.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elroro.ophthalmology.activity.ChannelActivity;
import com.elroro.ophthalmology.activity.LectureActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.MainActivity;
import com.elroro.ophthalmology.activity.ToolsActivity;
import com.elroro.ophthalmology.activity.UserCenterActivity;
import com.elroro.ophthalmology.fragment.MenuFragment;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The old home grid and its channels, the side menu and Back. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest extends AppTest {
	/** The grid or menu cell that shows this module (the clickable parent of its label), or null. */
	private static View cell(ListView list, String module) {
		// Every row is inflated anew with a null convertView, so the returned cell is a fresh view
		// rather than the one on screen, and clicks reach whatever listeners the adapter attached.
		// A hidden label or a hidden parent is skipped, which is how a deleted module reads as
		// absent.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View label = byText(list.getAdapter().getView(i, null, list), module);
			if (label != null && label.getVisibility() == View.VISIBLE && ((View) label.getParent()).getVisibility() == View.VISIBLE) {
				return (View) label.getParent();
			}
		}
		return null;
	}

	/** The home grid (the side menu holds a list of the same id). */
	private static ListView grid(MainActivity a) {
		// Going through the parent of ly_manage keeps the search inside the home layout; a plain
		// findViewById for journal_list could return the menu's list first.
		return ((View) a.findViewById(R.id.ly_manage).getParent()).findViewById(R.id.journal_list);
	}

	@Test
	public void gridOpensModulesAndItsChannelsAreKeptPerUser() {
		JsonObject u = loggedIn();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(a.findViewById(R.id.viewpager)); // the new home's pages and tabs are not the grid's
		// A module that may not be deleted answers a long press with a toast, while 图谱 opens the
		// manage bar, and the delete button then hides its cell.
		cell(grid(a), "病例讨论").performLongClick();
		assertEquals("此模块不可删除", ShadowToast.getTextOfLatestToast());
		cell(grid(a), "图谱").performLongClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ly_manage).getVisibility());
		tap(a.findViewById(R.id.tv_delete));
		assertNull(cell(grid(a), "图谱"));

		assertOnScreen(a.findViewById(R.id.to_CM));
		tap(a.findViewById(R.id.to_CM));
		assertEquals(ChannelActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The intent is only recorded, so the channel screen is built separately.
		ChannelActivity c = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		ListView rows = c.findViewById(R.id.channel_list);
		// Revoking 文献检索, re-adding 图谱 and saving with the title bar's right button writes the
		// order as comma-terminated indices under the user's uid in the USER_INDEXS preferences.
		tap(byText(cell(rows, "文献检索"), "撤销"));
		tap(byText(cell(rows, "图谱"), "添加"));
		tap(c.findViewById(R.id.titlebar_rightview));
		assertEquals("0,1,2,3,4,5,7,8,9,10,11,12,13,", RuntimeEnvironment.getApplication()
				.getSharedPreferences("USER_INDEXS", Context.MODE_PRIVATE).getString(u.get("uid").getAsString(), null));

		// A fresh MainActivity reloads that saved order, so the revoked module stays gone; opening
		// a module also finishes the home screen.
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(cell(grid(b), "文献检索"));
		tap(cell(grid(b), "工具箱"));
		assertEquals(ToolsActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, MenuFragment.key);
		assertTrue(b.isFinishing());
	}

	@Test
	public void sideMenuOpensModulesAndBackReturnsHome() {
		// Only create() runs: with no login, onCreate already finishes the activity and records a
		// start of LoginActivity.
		MainActivity out = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(out.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		loggedIn();
		MainActivity g = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertOnScreen(g.findViewById(R.id.show_menu));
		tap(g.findViewById(R.id.show_menu));
		// The menu button is checked by the drawable resource its background was created from; the
		// open state uses icon_menu_jiantoued.
		assertEquals(R.drawable.icon_menu_jiantoued, shadowOf(g.findViewById(R.id.show_menu).getBackground()).getCreatedFromResId());
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first Back on home only warns with a toast.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		tap(a.findViewById(R.id.titlebar_leftview));
		View menu = a.getSupportFragmentManager().findFragmentById(R.id.main_left_fragment).getView();
		assertTrue(menu.isShown());
		tap(menu.findViewById(R.id.user_center));
		assertEquals(UserCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Choosing a module from the side menu starts its screen and stores 13 in the static key,
		// which stays set, so the next MainActivity counts as a module screen.
		tap(cell((ListView) menu.findViewById(R.id.journal_list), "惟视讲堂"));
		assertEquals(LectureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(13, MenuFragment.key);

		// Back on a module screen (any BaseActivity screen once a module is chosen) leads home
		MainActivity module = Robolectric.buildActivity(MainActivity.class).setup().get();
		module.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());
		// Back there starts MainActivity, resets the key to -1 and finishes the current screen.
		assertEquals(-1, MenuFragment.key);
		assertTrue(module.isFinishing());
	}

	@Test
	public void heldModuleOnlyShowsManageAndMenuButtonClosesTheMenu() {
		loggedIn();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView grid = grid(a);
		View held = null;
		// The grid's laid-out children are searched instead of calling cell(), so the touch events
		// reach a view that is attached to the grid.
		for (int i = 0; held == null && i < grid.getChildCount(); i++) {
			View label = byText(grid.getChildAt(i), "图谱");
			if (label != null) held = (View) label.getParent();
		}
		// a finger held on the module until the long press takes, and lifted before the grid is laid out again
		long down = SystemClock.uptimeMillis();
		held.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The long press fires from a delayed main-looper task, so tasks run one at a time and
		// stop as soon as the manage bar shows.
		while (a.findViewById(R.id.ly_manage).getVisibility() != View.VISIBLE) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The lift keeps the press's down time; after a long press it must not count as a tap, so
		// nothing starts and the screen stays open.
		held.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ly_manage).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());

		tap(a.findViewById(R.id.show_menu));
		assertEquals(R.drawable.icon_menu_jiantoued, shadowOf(a.findViewById(R.id.show_menu).getBackground()).getCreatedFromResId());
		// A second tap closes the menu and restores icon_menu_jiantou.
		tap(a.findViewById(R.id.show_menu));
		assertEquals(R.drawable.icon_menu_jiantou, shadowOf(a.findViewById(R.id.show_menu).getBackground()).getCreatedFromResId());
	}
}
