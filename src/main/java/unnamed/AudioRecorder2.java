/*
 * Records the microphone as AAC audio in an MPEG-4 container into the one file given at
 * construction. Call start() before stop(). Each start() first ends any recording still running,
 * then writes the same file again.
 */
package unnamed;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/** Records the microphone into one file (an answer to a talent question). */
public class AudioRecorder2 {
	private final File file;
	private MediaRecorder recorder;

	public AudioRecorder2(File file) {
		this.file = file;
	}

	public void start() throws IOException {
		// Releasing an earlier recorder first keeps two recorders from holding the microphone at
		// once.
		stop();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(file.getAbsolutePath());
		recorder.prepare();
		recorder.start();
	}

	public void stop() {
		if (recorder == null) {
			return;
		}
		// MediaRecorder.stop throws a RuntimeException when no valid data was recorded. The
		// exception is only printed, and the release below still runs, so recorder always ends up
		// null.
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
	}
}
