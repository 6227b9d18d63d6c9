/*
 * Picks the source from the intent, shows its last path segment as the label and prepares a
 * MediaPlayer asynchronously. Playback starts on its own once preparation ends, which also enables
 * the pause and resume button. onDestroy releases the player.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elroro.ophthalmology.utils.Constant;
import com.visionly.doctor.R;

import java.io.IOException;

/**
 * Plays a recording: from the server ("isnet", "uri_path" under Constant.SERVER_HOST) or from the
 * local file "path". The button pauses and resumes it.
 */
public class MediaPlayerDemo_Audio extends Activity {
	private MediaPlayer mPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_audio);
		Intent intent = getIntent();
		String source = intent.getBooleanExtra("isnet", false) ? Constant.SERVER_HOST
				+ intent.getStringExtra("uri_path") : intent.getStringExtra("path");
		final TextView tv = (TextView) findViewById(R.id.tv_audio);
		final Button btn = (Button) findViewById(R.id.btn_audio);
		// For "/x/rec/a.amr" the label is "a.amr"; a source without "/" gives index -1 and is
		// shown whole.
		tv.setText(source.substring(source.lastIndexOf("/") + 1));
		// Disabled until onPrepared, since isPlaying, start and pause need a prepared player.
		btn.setEnabled(false);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					btn.setText("播放");
				} else {
					mPlayer.start();
					btn.setText("暂停");
				}
			}
		});
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				btn.setEnabled(true);
				mp.start();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Only the text changes; the next tap calls start, which plays again from the
				// beginning.
				btn.setText("播放");
			}
		});
		try {
			mPlayer.setDataSource(source);
			mPlayer.prepareAsync();
		} catch (IOException e) {
			// On an IOException the button stays disabled and only this text shows the failure.
			tv.setText("无法播放");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPlayer.release();
	}
}
