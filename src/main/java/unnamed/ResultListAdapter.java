/*
 * Feeds a list view with one vertical row per examination result: a line of name and date, then
 * the description, then a horizontal strip of 150 by 150 px thumbnails when the result has
 * pictures, loaded through Universal Image Loader.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** A patient's examination results: name, date, description and pictures of each. */
public class ResultListAdapter extends BaseAdapter {
	private final Context context;
	private final List<ResultItem> results;

	public ResultListAdapter(Context context, List<ResultItem> results, String openId) {
		this.context = context;
		this.results = results;
	}

	public int getCount() {
		// A null list shows as empty.
		return results == null ? 0 : results.size();
	}

	public Object getItem(int position) {
		return results.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ResultItem item = results.get(position);
		// Each call builds a fresh row and ignores convertView, so nothing from a recycled row can
		// carry over.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(20, 10, 20, 10);
		TextView title = new TextView(context);
		title.setText(item.getName() + "  " + item.getDate());
		row.addView(title);
		TextView text = new TextView(context);
		text.setText(item.getDescription());
		row.addView(text);
		if (item.getImageList() != null) {
			LinearLayout images = new LinearLayout(context);
			for (ResultImage image : item.getImageList()) {
				ImageView view = new ImageView(context);
				images.addView(view, new LinearLayout.LayoutParams(150, 150));
				String url = image.getUrl();
				// Addresses starting with http pass unchanged; a relative one such as upload/a.jpg
				// becomes ApiConfig.BASE_URL followed by upload/a.jpg.
				ImageLoader.getInstance().displayImage(url != null && url.startsWith("http") ? url : ApiConfig.BASE_URL + url, view);
			}
			row.addView(images);
		}
		return row;
	}
}
