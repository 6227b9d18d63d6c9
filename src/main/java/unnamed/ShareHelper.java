/*
 * Sends a page through the system share chooser as plain text: the title is the subject, and the
 * body joins the title, the text when not empty, and the url, one per line.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/** Shares a page through the apps the phone offers for text. */
public class ShareHelper {

    /**
     * Returns a new, stateless helper on each call; the activity argument is not used.
     */
    public static ShareHelper getInstance(Activity activity) {
        return new ShareHelper();
    }

    public void share(Activity activity, String title, String text, String url) {
        StringBuilder body = new StringBuilder(title);
        if (!TextUtils.isEmpty(text)) {
            body.append('\n').append(text);
        }
        body.append('\n').append(url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
