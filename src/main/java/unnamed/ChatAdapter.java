/*
 * Builds each chat row by hand for a list. getView makes a fresh row on every call and never
 * reuses convertView. It stacks the send time over a line holding the patient's avatar (for his
 * messages only) and a body that body() picks by type code. url() resolves relative picture,
 * avatar and voice paths against ApiConfig.BASE_URL. Tapping a voice message plays it through the
 * shared AudioPlayerHolder, which first releases any player still held there.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The chat's rows. A message whose "from" is the logged-in doctor's uid stands on the right,
 * the patient's (with his photo) on the left. Kinds: 0001 text, 0002 voice (tap plays it),
 * 0003 picture, 0005/0006 a link (visit plan, patient education).
 */
public class ChatAdapter extends BaseAdapter {
	private final Context context;
	private final List<ChatMessage> messages;
	private final String patientPhoto;

	public ChatAdapter(Context context, List<ChatMessage> messages, String patientPhoto) {
		this.context = context;
		this.messages = messages;
		this.patientPhoto = patientPhoto;
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessage msg = messages.get(position);
		// A null from never equals the uid, so such a message is treated as the patient's and goes
		// on the left with his avatar.
		boolean mine = msg.getFrom() != null && msg.getFrom().equals(UserSession.getUid());
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(16, 8, 16, 8);
		TextView time = new TextView(context);
		time.setText(msg.getCreateTime());
		time.setGravity(Gravity.CENTER);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the time spans the row's width.
		row.addView(time, new LinearLayout.LayoutParams(-1, -2));
		LinearLayout line = new LinearLayout(context);
		line.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		if (!mine) {
			ImageView avatar = new ImageView(context);
			// The photo goes through url(), so both an absolute http address and a path on the app
			// server work.
			ImageLoader.getInstance().displayImage(url(patientPhoto), avatar);
			line.addView(avatar, new LinearLayout.LayoutParams(80, 80));
		}
		line.addView(body(msg));
		row.addView(line, new LinearLayout.LayoutParams(-1, -2));
		return row;
	}

	/**
	 * Any type code other than 0002, 0003, 0005 or 0006, null included, falls through to plain
	 * text.
	 */
	private View body(final ChatMessage msg) {
		String code = msg.getTypeCode();
		if ("0003".equals(code)) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(new LinearLayout.LayoutParams(300, 300));
			ImageLoader.getInstance().displayImage(url(msg.getContent()), image);
			return image;
		}
		TextView text = new TextView(context);
		text.setPadding(16, 8, 16, 8);
		if ("0002".equals(code)) {
			text.setText("[语音]");
			text.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					play(url(msg.getContent()));
				}
			});
		} else if ("0005".equals(code) || "0006".equals(code)) {
			// Html.fromHtml turns the content's markup into spans, and LinkMovementMethod makes
			// the links in it tappable.
			text.setText(Html.fromHtml(msg.getContent()));
			text.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			text.setText(msg.getContent());
		}
		return text;
	}

	/**
	 * The two strings are joined with no separator added: "upload/a.jpg" becomes BASE_URL +
	 * "upload/a.jpg". Anything starting with "http" (https too) and null come back unchanged.
	 */
	private static String url(String path) {
		return path == null || path.startsWith("http") ? path : ApiConfig.BASE_URL + path;
	}

	/**
	 * Releasing the held player before making the next one keeps one clip playing at a time.
	 * isPlaying turns true after start, and false again on completion or when loading throws.
	 */
	private static void play(String url) {
		if (AudioPlayerHolder.player != null) {
			AudioPlayerHolder.player.release();
		}
		MediaPlayer player = new MediaPlayer();
		AudioPlayerHolder.player = player;
		try {
			player.setDataSource(url);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					AudioPlayerHolder.isPlaying = false;
				}
			});
			player.prepare();
			player.start();
			AudioPlayerHolder.isPlaying = true;
		} catch (Exception e) {
			AudioPlayerHolder.isPlaying = false;
			e.printStackTrace();
		}
	}
}
