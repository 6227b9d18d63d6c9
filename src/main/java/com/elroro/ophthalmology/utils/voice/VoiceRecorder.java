package com.elroro.ophthalmology.utils.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.elroro.ophthalmology.utils.FileUtils;

import java.io.File;

/**
 * Records the microphone to an AMR file. The handler given is told when a recording stops
 * (what 0, obj = the file's path).
 */
public class VoiceRecorder {
	private final Handler mHandler;
	private MediaRecorder mRecorder;
	private String mPath;

	public VoiceRecorder(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Starts recording into dir (the audio download folder when null) as name.amr and returns the
	 * file's path, or null when recording cannot start.
	 */
	public String startRecording(String dir, String name, Context context) {
		File file = new File(dir == null ? FileUtils.getDownloadAudioPath() : dir, name + ".amr");
		file.getParentFile().mkdirs();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(file.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			return null;
		}
		mPath = file.getAbsolutePath();
		return mPath;
	}

	public void stopRecoding() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			new File(mPath).delete();
			return;
		}
		mRecorder.release();
		mRecorder = null;
		mHandler.sendMessage(mHandler.obtainMessage(0, mPath));
	}

	public boolean isRecording() {
		return mRecorder != null;
	}
}
