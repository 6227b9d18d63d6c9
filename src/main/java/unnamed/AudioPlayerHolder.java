package unnamed;

import android.media.MediaPlayer;

/** The one voice message or answer playing now, so that a screen can stop it. */
public class AudioPlayerHolder {
	public static boolean isPlaying;
	public static MediaPlayer player;
}
