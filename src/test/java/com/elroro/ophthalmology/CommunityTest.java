/*
 * Walks the community screens against the test server's posts table: the channel pager, posting,
 * and a post's detail with its picture viewer. community() opens the screen from the home grid and
 * waits for its four pages. postRow() waits until the shown page holds a row with a given text.
 * Screens the app starts are followed by building the next activity from the recorded intent.
 * Results are handed back with receiveResult to mimic returning from those screens.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.CommunityActivity;
import com.elroro.ophthalmology.activity.CommunityDetailsActivity;
import com.elroro.ophthalmology.activity.ImagePagerActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.SendCardActivity;
import com.elroro.ophthalmology.model.ChanneModel;
import com.elroro.ophthalmology.utils.Constant;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Community posts by channel, starting a post, a post and its pictures. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends NewsScreenTest {
	/** The community screen as the old home grid opens it, once its channels are loaded. */
	private static CommunityActivity community() {
		CommunityActivity a = start(fromGrid("惟视社区"), CommunityActivity.class);
		ViewPager pager = a.findViewById(R.id.viewPager);
		// Four pages means the channels have arrived.
		waitFor(() -> pager.getAdapter().getCount() == 4);
		assertOnScreen(page(pager));
		return a;
	}

	/** The shown page's list once it holds a row with this text; that row. */
	private static View postRow(CommunityActivity a, String txt) {
		// A one-element array lets the lambda hand the matching row out, since a lambda cannot
		// assign a local variable.
		View[] found = new View[1];
		waitFor(() -> {
			ListView list = page(a.findViewById(R.id.viewPager)).findViewById(R.id.xlist);
			// Each check rescans the shown page's rows from the top and stops at the first row
			// containing the text.
			for (int i = 0; i < items(list).getCount() && found[0] == null; i++) {
				if (byText(row(list, i), txt) != null) found[0] = row(list, i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void latestPostsThenAChannelsPosts() {
		loggedIn();
		CommunityActivity a = community();
		View post = postRow(a, "门诊一百个号的一天");
		assertEquals("李明", text(post, R.id.name));
		assertOnScreen(page(a.findViewById(R.id.viewPager)));
		shot(a, "community");

		// The right title button opens the channel strip; its second entry switches the pager to
		// channel 1 and retitles the screen.
		tap(a.findViewById(R.id.titlebar_rightview));
		LinearLayout strip = a.findViewById(R.id.id_gallery);
		assertEquals(4, strip.getChildCount());
		tap(strip.getChildAt(1).findViewById(R.id.textView));
		assertEquals("病例分享", ((TextView) a.findViewById(R.id.titlebar_centerview)).getText().toString());
		View withPictures = postRow(a, "一例急性闭角型青光眼的处理");
		assertEquals(3, ((GridView) withPictures.findViewById(R.id.gridView)).getAdapter().getCount());
		ListView list = page(a.findViewById(R.id.viewPager)).findViewById(R.id.xlist);
		// The channel page lists exactly the posts stored with channel_id 1.
		assertEquals(server.store.find("posts", o -> o.get("channel_id").getAsInt() == 1).size(), items(list).getCount());

		tap(withPictures.findViewById(R.id.root));
		// Details are started for a result and carry the post's id, 201.
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CommunityDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(201, in.getIntExtra("ListView_id", -1));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aNewPostIsStoredAndShownOnReturn() throws Exception {
		JsonObject u = doctor();
		CommunityActivity a = community();
		tap(a.findViewById(R.id.titlebar_add));
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		// The add button passes three channels to the posting screen under sq_id.
		assertEquals(3, ((List<ChanneModel>) in.getSerializableExtra("sq_id")).size());
		SendCardActivity send = start(in, SendCardActivity.class);
		assertOnScreen(send.findViewById(R.id.et_txt));
		((Spinner) send.findViewById(R.id.sp_channel)).setSelection(1);
		type(send, R.id.et_txt, "角膜塑形镜 复查间隔怎么定");
		assertOnScreen(send.findViewById(R.id.bt_add_image));
		tap(send.findViewById(R.id.bt_add_image));
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		ArrayList<String> chosen = new ArrayList<>();
		// Copies two images from the server's uploads into the cache directory, as if the user had
		// picked them.
		for (String name : new String[] {"post201_1.jpg", "post201_2.jpg"}) {
			File f = new File(send.getCacheDir(), name);
			Files.write(f.toPath(), server.upload("img/" + name));
			chosen.add(f.getPath());
		}
		// The picker returns the chosen file paths under its result extra.
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
		shot(send, "community-send");
		tap(send.findViewById(R.id.bt_send));
		// A successful send closes the posting screen.
		waitFor(send::isFinishing);
		JsonObject post = server.store.first("posts", o -> o.get("uid").getAsString().equals(u.get("uid").getAsString()));
		assertEquals("角膜塑形镜 复查间隔怎么定", post.get("txt").getAsString());
		assertEquals(2, post.get("channel_id").getAsInt());
		assertEquals(2, post.getAsJsonArray("images").size());
		// The second stored image path must serve the same bytes as the second picked file.
		assertArrayEquals(server.upload("img/post201_2.jpg"), server.upload(post.getAsJsonArray("images").get(1).getAsString()));

		// RESULT_OK on the community screen makes it reload, putting the new post first with no
		// likes and both pictures.
		shadowOf(a).receiveResult(in, Activity.RESULT_OK, null);
		View row = postRow(a, "角膜塑形镜 复查间隔怎么定");
		ListView list = page(a.findViewById(R.id.viewPager)).findViewById(R.id.xlist);
		assertNotNull(byText(row(list, 0), "角膜塑形镜 复查间隔怎么定"));
		assertEquals("0", text(row, R.id.zan));
		assertEquals(2, ((GridView) row.findViewById(R.id.gridView)).getAdapter().getCount());
		shot(a, "community-new-post");
	}

	@Test
	public void postingNeedsAnAccountAndAConfirmedName() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// to_mian enters the app without an account, so the add button asks the guest to register.
		tap(login.findViewById(R.id.to_mian));
		CommunityActivity guest = community();
		tap(guest.findViewById(R.id.titlebar_add));
		assertEquals("请您注册应用", waitForToast());

		// A user from loggedIn(), unlike doctor(), gets the name-confirmation toast instead.
		loggedIn();
		CommunityActivity a = community();
		tap(a.findViewById(R.id.titlebar_add));
		assertEquals("请您实名认证后应用", waitForToast());
	}

	@Test
	public void postingBeforeTheChannelsArriveSaysThereAreNone() {
		doctor();
		synchronized (server.store) { // the stand-in answers no request until the tap is done
			CommunityActivity a = start(fromGrid("惟视社区"), CommunityActivity.class);
			tap(a.findViewById(R.id.titlebar_add));
			assertEquals("暂无分类", waitForToast());
			// Without channels, no posting screen is started.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void theLatestPageKeepsItsOwnPostsWhileAChannelIsShown() {
		loggedIn();
		CommunityActivity a = community();
		postRow(a, "门诊一百个号的一天");
		tap(a.findViewById(R.id.titlebar_rightview));
		tap(((LinearLayout) a.findViewById(R.id.id_gallery)).getChildAt(1).findViewById(R.id.textView));
		postRow(a, "一例急性闭角型青光眼的处理");
		// Page 0 still lists every stored post after channel 1 loaded, so the channel's load did
		// not overwrite it.
		ListView latest = listOfPage(a.findViewById(R.id.viewPager), 0);
		assertEquals(server.store.table("posts").size(), items(latest).getCount());
		assertNotNull(byText(row(latest, 0), "门诊一百个号的一天"));
	}

	@Test
	public void aPostShowsItsPicturesAndTheyPageFullScreen() {
		loggedIn();
		CommunityActivity a = community();
		tap(postRow(a, "一例急性闭角型青光眼的处理").findViewById(R.id.root));
		CommunityDetailsActivity d = start(shadowOf(a).getNextStartedActivityForResult().intent, CommunityDetailsActivity.class);
		ListView list = d.findViewById(R.id.xlist);
		// Rows arrive after the screen opens: the post itself, then the comment count, then each
		// comment.
		waitFor(() -> items(list).getCount() > 0);
		View head = row(list, 0);
		assertEquals("一例急性闭角型青光眼的处理", text(head, R.id.content));
		assertEquals("1条评论", text(row(list, 1), R.id.textView));
		assertEquals("处理很及时", text(row(list, 2), R.id.text));
		assertOnScreen(list);
		shot(d, "community-detail");

		GridView pictures = head.findViewById(R.id.gridView);
		assertEquals(3, pictures.getAdapter().getCount());
		// Tapping picture index 1 opens the viewer with every picture URL, each prefixed with
		// Constant.SERVER_HOST.
		pictures.performItemClick(null, 1, 1);
		Intent in = shadowOf(d).getNextStartedActivity();
		assertEquals(Constant.SERVER_HOST + "img/post201_3.jpg", in.getStringArrayExtra("image_urls")[2]);
		ImagePagerActivity pager = start(in, ImagePagerActivity.class);
		TextView indicator = pager.findViewById(R.id.indicator);
		// The indicator is one-based: index 1 of 3 shows 2/3, and moving to index 2 shows 3/3.
		assertEquals("2/3", indicator.getText().toString());
		ViewPager full = pager.findViewById(R.id.pager);
		full.setCurrentItem(2);
		assertEquals("3/3", indicator.getText().toString());
		// The page's image arrives later, so this waits for a drawable before checking it is on
		// screen.
		waitFor(() -> ((ImageView) page(full)).getDrawable() != null);
		assertOnScreen(full);
		shot(pager, "image-pager");
	}
}
