/*
 * Robolectric tests of the public talent screens, run against the test server's store through the
 * helpers of TalentTest. They cover the talent list with its search and paging, and one talent's
 * page with its pending and answered tabs. They also check that the HTTP client can complete one
 * request while another is still being sent. The UI tests check list rows and the intents that
 * clicks start. The last test holds one request inside an interceptor and collects raw replies
 * through reply.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.elroro.ophthalmology.activity.talent.TalentActivity;
import com.elroro.ophthalmology.activity.talent.TalentAnsweredActivity;
import com.elroro.ophthalmology.activity.talent.TalentDetailActivity;
import com.elroro.ophthalmology.activity.talent.TalentMineHomeActivity;
import com.elroro.ophthalmology.activity.talent.TalentToBeAnsweredActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;

/** The talents, searched, and one talent's pending and answered questions. */
@RunWith(RobolectricTestRunner.class)
public class TalentListTest extends TalentTest {
	@Test
	public void talentsAreListedFromHomeAndSearched() {
		// The user's own talent is named after his uid, so the last search below finds exactly his
		// row.
		JsonObject me = loggedIn();
		talent(me, "自己" + me.get("uid").getAsString());
		TalentActivity a = talents();
		ListView lv = list(a, R.id.lv_talent);
		shot(a, "talents");
		assertOnScreen(lv);
		// A header row comes first, then a first page of ten talents.
		assertEquals(1 + 10, rows(lv));
		assertEquals("王建华", text(row(lv, 1), R.id.tv_item_talent_name));
		assertEquals("青光眼、白内障手术二十年", text(row(lv, 1), R.id.tv_item_talent_intro));
		click(lv, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TalentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("30001", detail.getStringExtra("qAUid"));

		type(a, R.id.titlesearch_center, "弱视");
		tap(a.findViewById(R.id.titlesearch_right));
		// After the search, the list keeps only the header and the one matching talent.
		waitFor(() -> rows(lv) == 2);
		assertEquals("陈晓梅", text(row(lv, 1), R.id.tv_item_talent_name));

		type(a, R.id.titlesearch_center, "自己" + me.get("uid").getAsString());
		tap(a.findViewById(R.id.titlesearch_right));
		// Two rows were already shown after the previous search, so the wait also checks that row
		// 1 now shows the user's own talent.
		waitFor(() -> rows(lv) == 2 && text(row(lv, 1), R.id.tv_item_talent_name).startsWith("自己"));
		click(lv, 1);
		// The user's own row opens his home screen instead of the detail screen.
		assertEquals(TalentMineHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void talentPageShowsPendingAndAnsweredQuestions() {
		loggedIn();
		TalentDetailActivity d = detailOf("王建华");
		ListView lv = list(d, R.id.lv_talent_detail);
		waitFor(() -> rows(lv) > 1);
		shot(d, "talent-detail");
		assertOnScreen(lv);
		assertEquals("王建华", text(row(lv, 0), R.id.tv_talent_detail_name));
		assertEquals("儿童弱视遮盖治疗每天多久合适？", text(row(lv, 1), R.id.tv_talent_detail_question));
		assertEquals("剩余", text(row(lv, 1), R.id.tv_talent_detail_which1));
		click(lv, 1);
		Intent pending = shadowOf(d).getNextStartedActivity();
		assertEquals(TalentToBeAnsweredActivity.class.getName(), pending.getComponent().getClassName());
		assertEquals(3, pending.getIntExtra("id", -1));

		tap(d.findViewById(R.id.layout_talent_detail_right));
		// Both tabs show more than one row, so the wait checks row 1's question text to see that
		// the tab has switched.
		waitFor(() -> rows(lv) > 1 && text(row(lv, 1), R.id.tv_talent_detail_question).equals("高度近视患者做ICL手术需要注意什么？"));
		assertEquals("偷听", text(row(lv, 1), R.id.tv_talent_detail_which1));
		click(lv, 1);
		Intent answered = shadowOf(d).getNextStartedActivity();
		assertEquals(TalentAnsweredActivity.class.getName(), answered.getComponent().getClassName());
		assertEquals(1, answered.getIntExtra("id", -1));
	}

	/** The next page starts after the rows shown (the header row is none of them), also after an empty search. */
	@Test
	public void pagingContinuesAfterTheShownTalentsAlsoAfterAnEmptySearch() throws Exception {
		loggedIn();
		TalentActivity a = talents();
		ListView lv = list(a, R.id.lv_talent);
		type(a, R.id.titlesearch_center, "没有这个人");
		tap(a.findViewById(R.id.titlesearch_right));
		assertEquals("没有含有“没有这个人”的内容", waitForToast());
		type(a, R.id.titlesearch_center, "");
		// Clearing the box, without tapping search, brings back the header and the first ten
		// talents.
		waitFor(() -> rows(lv) == 1 + 10);
		// Clears the earlier toast, so the null check below sees only a toast from the pull-up.
		ShadowToast.reset();
		pullUp((PullToRefreshListView) a.findViewById(R.id.lv_talent));
		List<JsonObject> all = server.store.find("talents", t -> t.get("status").getAsInt() == 1);
		// The pull-up adds at most ten rows: with 15 listed talents the list ends at 1 + 15 = 16
		// rows, with 25 talents at 1 + 20 = 21.
		waitFor(() -> rows(lv) == 1 + Math.min(20, all.size()));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// Rows from 11 on must hold the store's talents from index 10 on, so the next page's
		// offset counted the ten talents and not the header.
		for (int i = 10; i < rows(lv) - 1; i++) {
			assertEquals(all.get(i).get("userName").getAsString(), text(row(lv, 1 + i), R.id.tv_item_talent_name));
		}
	}

	/**
	 * The talent page sends its info and pending requests together: the pending page arrives though the
	 * info request was sent, answered and done while the pending one was still being sent.
	 */
	@Test
	public void aRequestArrivesThoughAnotherWasDoneWhileItWasSent() throws Exception {
		loggedIn();
		DefaultHttpClient http = (DefaultHttpClient) client(ApiClient.class).getHttpClient();
		CountDownLatch pendingSent = new CountDownLatch(1), infoDone = new CountDownLatch(1);
		// Runs on the client's request thread before the request goes out. Only the pending
		// request is held, after it signals that it has started, until the info request is done or
		// ten seconds pass.
		HttpRequestInterceptor hold = (request, context) -> {
			if (request.getRequestLine().getUri().endsWith("api/talent/pending")) {
				pendingSent.countDown();
				try {
					infoDone.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		};
		String[] replies = new String[2];
		http.addRequestInterceptor(hold, 0);
		try {
			ApiClient.getPendingQuestions("30001", 0, reply(replies, 0));
			// The info request is sent only after this point, so it overlaps the held pending
			// request.
			assertTrue(pendingSent.await(10, TimeUnit.SECONDS));
			ApiClient.getQaUserInfo("30001", reply(replies, 1));
			waitFor(() -> replies[1] != null);
			infoDone.countDown();
			waitFor(() -> replies[0] != null);
		} finally {
			// Counted down again so a failed wait never leaves the request thread held; removing
			// the interceptor stops it from holding later requests of this client.
			infoDone.countDown();
			http.removeRequestInterceptorByClass(hold.getClass());
		}
		assertTrue(replies[1], replies[1].contains("王建华"));
		assertTrue(replies[0], replies[0].contains("儿童弱视遮盖治疗每天多久合适？"));
	}

	/**
	 * Stores the UTF-8 body in slot i, or the text "failed: " followed by the error, so a wait on
	 * that slot also ends on failure and the assertion message shows why.
	 */
	private static AsyncHttpResponseHandler reply(String[] replies, int i) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] body) {
				replies[i] = new String(body, StandardCharsets.UTF_8);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
				replies[i] = "failed: " + error;
			}
		};
	}
}
