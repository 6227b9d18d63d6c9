/*
 * Robolectric tests that drive three pages of the home activity: the page behind R.id.home_3 (page
 * 2) with its chat list and shortcut buttons, the journals page (page 3) and the profile page
 * (page 4). Each test builds the home screen with home(...), slides a page in with tab(), reads
 * its list through rows() and taps entries through tapRow(), then checks the intent each tap
 * started. Both list helpers account for header and footer views, so row indexes count data rows
 * only. The first test changes the shared user's "flag" property and then switches to page 3 and
 * back, so the page reloads and applies the new state.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.MyFavoritesActivity;
import com.elroro.ophthalmology.activity.ModifyPWActivity;
import com.elroro.ophthalmology.activity.QikanActivitySearch;
import com.elroro.ophthalmology.activity.QikanActivityTwo;
import com.elroro.ophthalmology.activity.UserInfoModifyActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.activity.huizhen.HuiZhenActivity;
import com.elroro.ophthalmology.activity.suifang.manage.AddPatientCodeActivity;
import com.elroro.ophthalmology.activity.suifang.manage.CaseManageActivity;
import com.elroro.ophthalmology.activity.suifang.ChatPageActivity;
import com.elroro.ophthalmology.activity.suifang.JiaHaoActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientManagementActivity;
import com.elroro.ophthalmology.activity.suifang.ViewAllActivity;
import com.elroro.ophthalmology.activity.suifang.setting.MySettingHome;
import com.elroro.ophthalmology.activity.suifang.setting.PersonalinformationActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.HuanjiaoHomeActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.SuiFangHomeActivity;
import com.elroro.ophthalmology.bean.QikanBean;
import com.elroro.ophthalmology.model.MyweishiHomeModle_chatList;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiConfig;

/** The E-clinic tab, the journals tab, the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends HomeAreaTest {
	/**
	 * Casts the found view to TextView, so the id must name a TextView under root, or the call
	 * throws.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps a tab and lets its page slide in. */
	private static View tab(MainActivity a, int tab, int position) {
		// The tab is slid in first so that page(a, position) finds the page already in place.
		slideInTab(a, tab);
		return page(a, position);
	}

	/** The rows a list shows, without the pull-to-refresh header and footer. */
	private static int rows(ListView list) {
		// A list with no adapter yet counts as zero, so waitFor can poll it before the first load.
		// For example, an adapter count of 7 with one header and one footer gives 5 data rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void tapRow(ListView list, int row) {
		// The data row becomes an adapter position by adding the headers. The child index then
		// subtracts the first visible position, because getChildAt only indexes views on screen.
		// For example, row 2 with one header and first visible 0 gives position 3 and child 3.
		int p = row + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, p);
	}

	@Test
	public void eClinicShowsChatsAndOpensEntriesByAuthentication() {
		MainActivity a = home(true);
		// All four tables are loaded with copyRows before the page opens, so its first load can
		// reach the five rows awaited below.
		for (String t : new String[] {"patients", "patient_groups", "chats", "bookings"}) copyRows(t);
		View three = tab(a, R.id.home_3, 2);
		ListView chats = three.findViewById(R.id.lv_home_03);
		waitFor(() -> rows(chats) == 5); // the five latest: two bookings, a chat, a booking, a chat
		// A one-element array serves as a counter the anonymous observer can change, because a
		// captured local must be effectively final.
		int[] loads = {0};
		chats.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				loads[0]++;
			}
		});
		assertOnScreen(chats.getChildAt(0));
		assertEquals(user.get("cname").getAsString(), text(three, R.id.tv_home_03_name));
		// The job line joins the user's hospital and duty with a single space.
		assertEquals(user.get("hospital").getAsString() + " " + user.get("duty").getAsString(), text(three, R.id.tv_home_03_job));
		assertEquals("谢谢", text(chats.getChildAt(2), R.id.tv_item_content));
		assertEquals(View.VISIBLE, chats.getChildAt(0).findViewById(R.id.tv_item_content_jiahao).getVisibility());
		assertEquals(View.GONE, three.findViewById(R.id.ib_huizhen).getVisibility());

		// An unverified user gets a dialog instead of the row's screen; confirming it opens
		// PersonalinformationActivity.
		tapRow(chats, 0); // not verified yet
		tap(byText(dialog(), "确定"));
		opened(a, PersonalinformationActivity.class);
		assertOnScreen(three.findViewById(R.id.layout_huanzheguanli));
		// The patient management button is gated the same way; cancelling its dialog leaves the
		// page as it was.
		tap(three.findViewById(R.id.layout_huanzheguanli));
		pass(500);
		tap(byText(dialog(), "取消"));

		user.addProperty("flag", 2); // verification sent, in review
		// Leaving for page 3 and coming back makes the page reload with the new flag; waiting on
		// loads ensures the reload has run before the next tap.
		tab(a, R.id.home_4, 3);
		tab(a, R.id.home_3, 2);
		waitFor(() -> loads[0] > 0);
		tapRow(chats, 0);
		assertEquals(View.VISIBLE, byText(dialog(), "您的信息正在审核中，请耐心等待").getVisibility());

		user.addProperty("flag", 1);
		tab(a, R.id.home_4, 3);
		tab(a, R.id.home_3, 2);
		waitFor(() -> three.findViewById(R.id.ib_huizhen).getVisibility() == View.VISIBLE);
		shot(a, "home-e-clinic");
		assertEquals(View.GONE, three.findViewById(R.id.titlebar_leftview).getVisibility()); // a tab has nothing to go back to
		// Row 2 is a chat, so it opens the chat screen and passes the peer's name and open id as
		// extras.
		tapRow(chats, 2);
		Intent chat = opened(a, ChatPageActivity.class);
		assertEquals("郭华", chat.getStringExtra("NickName"));
		assertEquals("op17", chat.getStringExtra("OpenId"));
		// Row 0 is a booking; it opens JiaHaoActivity and passes that row's model object as a
		// serializable extra.
		tapRow(chats, 0);
		assertEquals("张伟", ((MyweishiHomeModle_chatList) opened(a, JiaHaoActivity.class)
				.getSerializableExtra("mList_position")).getNickname());
		// Pairs of a view id and the activity it must open. Each view is checked on screen before
		// it is tapped.
		Object[][] buttons = {{R.id.layout_huanzheguanli, PatientManagementActivity.class}, {R.id.layout_bingliguanli, CaseManageActivity.class},
				{R.id.tv_jiangtang_more, ViewAllActivity.class}, {R.id.bt_addhuanzhe, AddPatientCodeActivity.class},
				{R.id.layout_suifangfangan, SuiFangHomeActivity.class}, {R.id.layout_huanzhekepu, HuanjiaoHomeActivity.class},
				{R.id.ib_huizhen, HuiZhenActivity.class}};
		for (Object[] b : buttons) {
			assertOnScreen(three.findViewById((Integer) b[0]));
			tap(three.findViewById((Integer) b[0]));
			opened(a, (Class<?>) b[1]);
		}
		tap(three.findViewById(R.id.titlebar_rightview));
		// The auth extra carries the flag value 1; the default of -1 makes a missing extra fail
		// the assertion.
		assertEquals(1, opened(a, MySettingHome.class).getIntExtra("auth", -1));
	}

	@Test
	public void journalsPageByTypeAndOpenOrSearch() {
		MainActivity a = home(false);
		View four = tab(a, R.id.home_4, 3);
		PullToRefreshListView pull = four.findViewById(R.id.lv_qikan);
		ListView list = pull.getRefreshableView();
		// The first load shows 10 journals.
		waitFor(() -> rows(list) == 10);
		shot(a, "home-journals");
		assertOnScreen(list.getChildAt(1));
		assertEquals("中华眼科杂志", text(list.getChildAt(1), R.id.tv_item_qikan_title));
		assertEquals("影响因子 1.8", text(list.getChildAt(1), R.id.tv_item_qikan_if));
		// The expected total counts the server's journals with type 1, the set this page lists
		// before any type is picked.
		int all = server.store.find("journals", o -> o.get("type").getAsInt() == 1).size();
		// Each pull(pull, false) loads the next page. After one pull, the list holds min(all, 20)
		// rows. The later toast and the final assertEquals(all, ...) together require all to be at
		// most 20. For example, with 15 journals the list goes 10, then 15, then shows the no-more
		// toast.
		pull(pull, false);
		waitFor(() -> rows(list) == Math.min(all, 20));
		pull(pull, false);
		assertEquals("没有更多数据了", waitForToast()); // the second page was the last
		assertEquals(all, rows(list));

		// This view switches the list to another journal type, which has 2 entries.
		tap(four.findViewById(R.id.layout_qikan_yw));
		waitFor(() -> rows(list) == 2);
		pass(200);
		tapRow(list, 0);
		// The tapped row passes its QikanBean object as the mQikanBean extra.
		QikanBean journal = (QikanBean) opened(a, QikanActivityTwo.class).getSerializableExtra("mQikanBean");
		assertEquals("Ophthalmology", journal.getTitle());
		assertEquals(4, journal.getId());

		// Typing into the search box relabels the button next to it to 确定. Tapping it opens the
		// search screen with the typed text as "title".
		type(a, R.id.et_qikan_search, "眼科");
		assertEquals("确定", text(four, R.id.tv_qikan_search));
		tap(four.findViewById(R.id.tv_qikan_search));
		assertEquals("眼科", opened(a, QikanActivitySearch.class).getStringExtra("title"));
	}

	@Test
	public void profileShowsHeaderPointsAndUnreadCountAndOpensItsRows() {
		MainActivity a = home(true);
		copyRows("messages");
		View five = tab(a, R.id.home_5, 4);
		waitFor(() -> text(five, R.id.tv_qipao).equals("3") && text(five, R.id.tv_home05_name).equals("李明"));
		shot(a, "home-profile");
		assertOnScreen(five.findViewById(R.id.tv_home05_name));
		assertEquals("待认证", text(five, R.id.tv_home05_renzheng_type));
		assertEquals("可兑换积分120分", text(five, R.id.tv_home05_jifen));
		String uid = user.get("uid").getAsString();
		// Each entry holds a view id, the activity the tap must open, and a url path or null. A
		// path is checked against ApiConfig.BASE_URL plus the path; null skips the url check.
		Object[][] rows = {{R.id.layout_home05_jifenshangcheng, WebViewActivity.class, "page/points/mall?uid=" + uid},
				{R.id.layout_home05_zhuanjifen, WebViewActivity.class, "page/points/earn?uid=" + uid},
				{R.id.layout_home05_tiaokuan, WebViewActivity.class, "page/terms"}, {R.id.layout_home05_about, WebViewActivity.class, "page/about"},
				{R.id.layout_home05_message, WebViewActivity.class, "page/messages?uid=" + uid},
				{R.id.layout_home05_shoucang, MyFavoritesActivity.class, null}, {R.id.layout_home05_xiugaimima, ModifyPWActivity.class, null},
				{R.id.iv_home05_renzheng, UserInfoModifyActivity.class, null}};
		for (Object[] r : rows) {
			tap(five.findViewById((Integer) r[0]));
			Intent in = opened(a, (Class<?>) r[1]);
			if (r[2] != null) assertEquals(ApiConfig.BASE_URL + r[2], in.getStringExtra("url"));
		}
		ShadowToast.reset();
	}
}
