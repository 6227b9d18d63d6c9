/*
 * Checks downloads to the mounted card. A voice memo attached to a case is fetched by the
 * attachment grid's adapter into the audio download folder, then played from that local copy. A
 * PDF download sends the Downloaded_BR broadcast, but only when the card is mounted. Each file is
 * first saved on the test server, and its local name is the last path segment of the server path.
 */
package com.elroro.ophthalmology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.elroro.ophthalmology.activity.MediaPlayerDemo_Audio;
import com.elroro.ophthalmology.adapter.MyGridAdapter2;
import com.elroro.ophthalmology.download.DownloadUtils;
import com.elroro.ophthalmology.model.SendFileModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.FileUtils;
import com.elroro.ophthalmology.utils.Setting;
import com.visionly.doctor.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Downloads of case attachments and PDFs to the SD card, with their broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDownloadTest extends AppTest {
	@Test
	public void caseVoiceMemoIsDownloadedAndThenPlayedFromTheCard() throws Exception {
		// The card is marked as mounted before the adapter runs. The PDF test shows that without a
		// mounted card nothing is queued.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] memo = "#!AMR\n voice memo".getBytes(StandardCharsets.UTF_8);
		String path = server.saveUpload("memo.amr", memo);
		SendFileModel f = new SendFileModel();
		f.setType(1);
		f.setPath(path);
		// With setNet(true) the path is read as a server path, and SERVER_HOST plus this path is
		// the URL whose download status is checked below.
		f.setNet(true);
		f.setDuration("4000");
		List<SendFileModel> files = new ArrayList<>();
		files.add(f);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// the case details' grid of a record's attachments, as MrDetailsActivity builds it
		MyGridAdapter2 adapter = new MyGridAdapter2(files, host, false, false, false, null);
		GridView grid = new GridView(host);
		grid.setAdapter(adapter);
		// The local name is what follows the last '/' in the server path, appended to
		// getDownloadAudioPath. For example, ".../memo.amr" becomes "<audio dir>memo.amr".
		File local = new File(FileUtils.getDownloadAudioPath() + path.substring(path.lastIndexOf('/') + 1));

		// The first getView starts the download. A second getView, after the status turns true,
		// returns a row whose tap opens the player.
		adapter.getView(0, null, grid);
		waitFor(() -> DownloadUtils.getDownloadMG(host).getDownStatus(Constant.SERVER_HOST + path));
		assertArrayEquals(memo, Files.readAllBytes(local.toPath()));
		tap(adapter.getView(0, null, grid).findViewById(R.id.root));
		Intent play = shadowOf(host).getNextStartedActivity();
		assertEquals(MediaPlayerDemo_Audio.class.getName(), play.getComponent().getClassName());
		// With isnet false and the card path as "path", the player is sent the local copy, not the
		// server URL.
		assertFalse(play.getBooleanExtra("isnet", true));
		assertEquals(local.getPath(), play.getStringExtra("path"));
	}

	@Test
	public void pdfDownloadIsBroadcastWhenItStartsAndEndsAndNeedsTheCard() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> told = new ArrayList<>();
		host.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent.getAction());
				// Robolectric hands two ordered broadcasts sent at once the same pending result:
				// the receiver ends it itself, once
				PendingResult done = goAsync();
				if (done != null) done.finish();
			}
		}, new IntentFilter(Setting.Downloaded_BR));
		byte[] pdf = "%PDF-1.4 guide".getBytes(StandardCharsets.UTF_8);
		String url = Constant.SERVER_HOST + server.saveUpload("guide.pdf", pdf);

		DownloadUtils.download(url, host); // no SD card: nothing is queued
		// Idling the main looper runs anything already posted. A count of zero therefore means no
		// broadcast was sent, not that one had yet to arrive.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, told.size());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadUtils.download(url, host);
		// Two broadcasts arrive, one when the download starts and one when it ends. The filter
		// lets only Downloaded_BR through, so both carry that action.
		waitFor(() -> told.size() == 2);
		assertEquals(Setting.Downloaded_BR, told.get(0));
		assertEquals(true, DownloadUtils.getDownloadMG(host).getDownStatus(url));
		// PDFs go to getDownloadPath, not the audio folder, under the URL's last segment.
		assertArrayEquals(pdf, Files.readAllBytes(new File(FileUtils.getDownloadPath() + url.substring(url.lastIndexOf('/') + 1)).toPath()));
	}
}
