/*
 * Drives the literature search screens under Robolectric. A PubMed term typed on the search screen
 * becomes a percent-encoded query URL in its WebView. A result link caught by the WebView client
 * opens a mail dialog, and the test server's store records what the dialog sends. The Chinese and
 * English search buttons each lead to a web screen, and the standalone search screen opens by
 * component name and closes from its back button.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.elroro.ophthalmology.activity.DocIndexActivity;
import com.elroro.ophthalmology.activity.DocSearchActivity;
import com.elroro.ophthalmology.activity.DocWebActivity;
import com.elroro.ophthalmology.dialog.DialogEdit;
import com.google.gson.JsonObject;
import com.visionly.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PubMed search and e-mailing a link, web literature search, the literature search screen. */
@RunWith(RobolectricTestRunner.class)
public class LiteratureSearchScreensTest extends GuideScreensBase {
	@Test
	public void pubmedSearchLoadsTheTermAndALinkTappedIsMailed() {
		DocIndexActivity search = open(DocIndexActivity.class, fromHome("文献检索"));
		WebView web = search.findViewById(R.id.webview);
		assertEquals("文献检索", title(search));
		tap(search.findViewById(R.id.tv_search));
		// An empty term is rejected on the device before any load, so the latest toast can be read
		// at once.
		assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());
		type(search, R.id.et_search, "dry eye 干眼");
		tap(search.findViewById(R.id.tv_search));
		// The typed text is percent-encoded as UTF-8: each space becomes %20 and each Chinese
		// character becomes its three encoded bytes.
		assertEquals("http://www.ncbi.nlm.nih.gov/m/pubmed/?term=dry%20eye%20%E5%B9%B2%E7%9C%BC", web.getUrl());
		assertOnScreen((View) web.getParent());
		shot(search, "literature-search");

		String link = "http://www.ncbi.nlm.nih.gov/m/pubmed/12345/";
		// A true return means the WebView does not load the link itself; the screen answers by
		// opening the mail dialog fetched on the next line.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		DialogEdit mail = (DialogEdit) ShadowDialog.getLatestDialog();
		tap(mail.findViewById(R.id.btn_commit));
		// The address field is checked for emptiness before anything is sent.
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) mail.findViewById(R.id.tv_content)).setText("doctor@hospital.cn");
		tap(mail.findViewById(R.id.btn_commit));
		// The success toast follows a server round trip, so it is waited for rather than read at
		// once.
		assertEquals("已发送到邮箱", waitForToast());
		// The sent mail is looked up by the logged-in user's uid, so the address and link checked
		// below belong to this request.
		JsonObject sent = server.store.first("emails", o -> o.get("uid").getAsString().equals(user.get("uid").getAsString()));
		assertEquals("doctor@hospital.cn", sent.get("email").getAsString());
		assertEquals(link, sent.get("url").getAsString());
	}

	@Test
	public void chineseAndEnglishLiteratureOpenTheirSearchSites() {
		DocIndexActivity search = open(DocIndexActivity.class, fromHome("文献检索"));
		String[] buttons = {"中文文献检索", "英文文献检索"};
		for (int i = 0; i < 2; i++) {
			tap(byText(search.getWindow().getDecorView(), buttons[i]));
			Intent in = shadowOf(search).getNextStartedActivity();
			// Only the Chinese button, index 0, sets isChain to true; for the English one the
			// extra reads false, which is also the default when it is absent.
			assertEquals(i == 0, in.getBooleanExtra("isChain", false));
			DocWebActivity site = open(DocWebActivity.class, in);
			assertEquals(buttons[i], title(site));
			WebView web = site.findViewById(R.id.webview);
			assertTrue(web.getUrl(), web.getUrl().contains(i == 0 ? "xueshu.baidu.com" : "ncbi.nlm.nih.gov/m/pubmed"));
			assertOnScreen((View) web.getParent());
		}
	}

	@Test
	public void literatureSearchScreenOpensFromTheHost() {
		// The screen is addressed by the application's package name plus the class name, not by a
		// class-based intent.
		DocSearchActivity screen = open(DocSearchActivity.class, new Intent().setClassName("com.visionly.doctor", DocSearchActivity.class.getName()));
		assertEquals("文献检索", title(screen));
		assertOnScreen(screen.findViewById(R.id.titleactionbar));
		assertNull(screen.findViewById(R.id.register_phone)); // no registration form of another screen
		shot(screen, "doc-search");
		tap(screen.findViewById(R.id.titlebar_leftview));
		assertTrue(screen.isFinishing());
	}
}
