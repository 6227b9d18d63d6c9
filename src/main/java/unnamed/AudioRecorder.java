package unnamed;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/** Records a voice message; while recording it sends the handler the mic level (what = 0..13). */
public class AudioRecorder {
	private final Handler handler;
	private MediaRecorder recorder;
	private File file;
	private long startTime;

	private final Runnable levelTask = new Runnable() {
		public void run() {
			if (recorder != null) {
				handler.sendEmptyMessage(Math.min(13, recorder.getMaxAmplitude() * 14 / 32768));
				handler.postDelayed(this, 100);
			}
		}
	};

	public AudioRecorder(Handler handler) {
		this.handler = handler;
	}

	/** Starts recording into dir (the app's audio folder when null) and returns the file's path. */
	public String startRecording(String dir, String name, Context context) throws IOException {
		cancel();
		File folder = dir != null ? new File(dir) : context.getExternalFilesDir("audio");
		if (folder == null) {
			folder = context.getFilesDir();
		}
		folder.mkdirs();
		file = new File(folder, name + ".amr");
		recorder = new MediaRecorder();
		boolean started = false;
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			started = true;
		} finally {
			if (!started) {
				recorder.release();
				recorder = null;
			}
		}
		startTime = SystemClock.elapsedRealtime();
		handler.post(levelTask);
		return file.getAbsolutePath();
	}

	public boolean isRecording() {
		return recorder != null;
	}

	/** Stops and keeps the recording; returns its length in whole seconds (-1011: none was started). */
	public int finishRecording() {
		if (recorder == null) {
			return -1011;
		}
		return stop() ? (int) ((SystemClock.elapsedRealtime() - startTime) / 1000) : 0;
	}

	/** Stops and throws the recording away. */
	public void cancel() {
		boolean active = recorder != null;
		stop();
		if (active && file != null) {
			file.delete();
		}
	}

	private boolean stop() {
		if (recorder == null) {
			return false;
		}
		handler.removeCallbacks(levelTask);
		try {
			recorder.stop();
			return true;
		} catch (RuntimeException e) {
			return false;
		} finally {
			recorder.release();
			recorder = null;
		}
	}
}
