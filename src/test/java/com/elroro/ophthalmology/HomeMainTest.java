/*
 * Robolectric tests of the home screen's start: its five tabs and which of them need a login, the
 * runtime permission request, the update download and install, and routing of a tapped push.
 * Storage state, package signatures and archive info are set on Robolectric shadows before the
 * activity is built, so they are in place when it is set up. Push tests pass a message through the
 * push library's click handler, take the login intent that handler starts, and copy its extras
 * into a home intent. The home then gets the same extras a real tap would hand it.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.elroro.ophthalmology.activity.CaseDiscussionDetailsActivity;
import com.elroro.ophthalmology.activity.GuideListActivity;
import com.elroro.ophthalmology.activity.JournalContentDetailsActivity;
import com.elroro.ophthalmology.activity.LectureDetailsActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.ScientificDetailsActivity;
import com.elroro.ophthalmology.activity.ShiGuangDetailsActivity;
import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.activity.WebViewActivity_meeting;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.talent.TalentAnsweredActivity;
import com.elroro.ophthalmology.activity.talent.TalentMineActivity;
import com.elroro.ophthalmology.activity.talent.TalentToAnswerActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.visionly.doctor.R;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.PermissionUtil;

/** The home's five tabs, its startup permissions, the update check, opening a push. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainTest extends HomeAreaTest {
	@Test
	public void tabsSwitchPagesAndTabsThreeAndFiveNeedLogin() {
		// As a guest, tabs three and five open the login screen and leave the pager on page 0,
		// while tab four moves it to index 3.
		MainActivity guest = home(false);
		ViewPager pager = guest.findViewById(R.id.viewpager);
		tap(guest.findViewById(R.id.home_3));
		opened(guest, LoginActivity.class);
		tap(guest.findViewById(R.id.home_5));
		opened(guest, LoginActivity.class);
		assertEquals(0, pager.getCurrentItem());
		tap(guest.findViewById(R.id.home_4));
		assertEquals(3, pager.getCurrentItem());

		MainActivity a = home(true);
		ViewPager p = a.findViewById(R.id.viewpager);
		// the old grid's menu and channel buttons are not the new home's
		assertNull(a.findViewById(R.id.show_menu));
		assertNull(a.findViewById(R.id.to_CM));
		int[] tabs = {R.id.home_1, R.id.home_2, R.id.home_3, R.id.home_4, R.id.home_5};
		// The order 1, 2, 3, 4, 0 starts away from page 0 and ends back on it, so every step is a
		// real page change. No step may start another screen for a logged-in user.
		for (int i : new int[] {1, 2, 3, 4, 0}) {
			slideInTab(a, tabs[i]);
			assertEquals(i, p.getCurrentItem());
			assertOnScreen(page(a, i));
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		shot(a, "home");
		// The first back press only shows the toast checked below.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingPermissionsAreAskedForAndRefusalLeadsToSettings() {
		// The activity is built directly, not through home(), so no permission has been granted
		// yet and a request must appear.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertEquals(PermissionUtil.PERMISSION_REQUEST_CODE, asked.requestCode);
		assertArrayEquals(PermissionUtil.PERMISSIONS, asked.requestedPermissions);
		// Of the four results, the second is denied. That leads to a dialog whose button opens
		// this package's details in the system settings.
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, 0, 0});
		tap(byText(dialog(), "去设置"));
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.visionly.doctor", settings.getDataString());

		// home() grants every permission before it builds the activity, so no request is made.
		assertNull(shadowOf(home(false)).getLastRequestedPermission()); // home(): the user has granted them
	}

	@Test
	public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The installed package and the archive at the download path get the same package name and
		// signature, so the downloaded file matches this app.
		Signature[] key = {new Signature("0a1b2c3d")};
		shadowOf(pm).getInternalMutablePackageInfo("com.visionly.doctor").signatures = key;
		File apk = new File(Environment.getExternalStorageDirectory(), "MyDownLoad/wsyk1.1.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.visionly.doctor";
		archive.signatures = key;
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive); // what the device reads from the package

		MainActivity a = home(false);
		// For a guest, the first screen started is the unknown-sources setting. By then the
		// downloaded file holds exactly the bytes of the server's resource.
		Intent allow = started(a);
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
		assertArrayEquals(HomeMainTest.class.getResourceAsStream("/server/wsyk1.1.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));

		shadowOf(pm).setCanRequestPackageInstalls(true); // the user allows installing from the app
		// The setting's result is fed back as if the user had returned after allowing installs.
		// After that the update dialog shows its notes, and its button starts a VIEW intent for
		// the file with the package archive type.
		shadowOf(a).receiveResult(allow, Activity.RESULT_OK, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(byText(dialog(), "1. 新增站内消息\n2. 修复已知问题") != null);
		tap(byText(dialog(), "立即升级"));
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void downloadOfAnotherPackageIsDeletedNotInstalled() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// No archive info is set for this path in this test, so the package manager finds no
		// package in the file.
		File apk = new File(Environment.getExternalStorageDirectory(), "MyDownLoad/wsyk1.1.apk");
		MainActivity a = home(false);
		// The cast relies on the AsyncTask pool being a ThreadPoolExecutor. A zero active count is
		// the test's sign that the download task has ended.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// downloaded (its folder made, the download over), then gone: the device finds no package of this app's name and key in it
		waitFor(() -> apk.getParentFile().exists() && tasks.getActiveCount() == 0 && !apk.exists());
		// After extra time, still nothing may be started: neither install nor settings.
		pass(500);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void pushOpensTheContentItNames() {
		// Every push carries id "5" and url "page/push", so an id extra must be 5 and a url extra
		// must be page/push. One type appears three times: from "0" and from "1" open different
		// screens, and with no from it opens the same screen as "1".
		String[][] pushes = { // type, from, the screen, its extra
				{"讨论", null, CaseDiscussionDetailsActivity.class.getName(), "ListView_id"},
				{"期刊", null, JournalContentDetailsActivity.class.getName(), "id"},
				{"指南", null, GuideListActivity.class.getName(), "id"},
				{"讲堂", null, LectureDetailsActivity.class.getName(), "ListView_id"},
				{"科研", null, ScientificDetailsActivity.class.getName(), "ListView_id"},
				{"会议", null, WebViewActivity_meeting.class.getName(), "id"},
				{"视光", null, ShiGuangDetailsActivity.class.getName(), "id"},
				{"分答", "0", TalentToAnswerActivity.class.getName(), "id"},
				{"分答", "1", TalentAnsweredActivity.class.getName(), "id"},
				{"分答", null, TalentAnsweredActivity.class.getName(), "id"},
				{"网页", null, WebADActivity.class.getName(), "url"}};
		// The homes are built directly, not through home(), so permissions are granted here to
		// keep the permission request from being the started activity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.PERMISSIONS);
		for (String[] p : pushes) {
			Intent home = pushed(p[0], p[1], null);
			Intent in = shadowOf(Robolectric.buildActivity(MainActivity.class, home).setup().get()).getNextStartedActivity();
			assertEquals(p[0], p[2], in.getComponent().getClassName());
			if (p[3].equals("url")) {
				assertEquals("page/push", in.getStringExtra("url"));
			} else {
				assertEquals(p[0], 5, in.getIntExtra(p[3], -1));
			}
		}
		// With a logged-in session, a push whose qAUid equals the session's uid must open
		// TalentMineActivity.
		loggedIn();
		Intent mine = pushed("达人", null, unnamed.UserSession.getUid());
		assertEquals(TalentMineActivity.class.getName(), shadowOf(Robolectric.buildActivity(MainActivity.class, mine).setup().get())
				.getNextStartedActivity().getComponent().getClassName());
		// An unknown type, and the known type with from "2", must both start nothing.
		assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, pushed("未知", null, null)).setup().get()).getNextStartedActivity());
		assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, pushed("分答", "2", null)).setup().get()).getNextStartedActivity());
	}

	/** The home intent for a clicked push: the app's click handler builds it, the login screen hands it on. */
	private static Intent pushed(String type, String from, String qaUid) {
		// The push library's message gets its extras here. The id and url are the same for every
		// push, while from and qAUid are added only when given.
		UMessage msg = new UMessage();
		msg.extra.put("type", type);
		msg.extra.put("id", "5");
		msg.extra.put("url", "page/push");
		if (from != null) msg.extra.put("from", from);
		if (qaUid != null) msg.extra.put("qAUid", qaUid);
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).notificationClicked(msg);
		// The click handler's intent is started on the application and must name the login screen.
		// Its extras are copied onto a MainActivity intent, and that intent is returned.
		Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), landing.getComponent().getClassName());
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(landing);
	}
}
