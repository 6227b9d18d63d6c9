/*
 * Fills a grid with one centred three-line text cell per schedule day, reusing a TextView passed
 * back as convertView and rewriting all of its text.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The doctor's extra-slot days, one cell a day: weekday, date and the number of bookings. */
public class ScheduleGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<ScheduleDay> days;

	public ScheduleGridAdapter(Context context, List<ScheduleDay> days) {
		this.context = context;
		this.days = days;
	}

	public int getCount() {
		// A null list counts as no days.
		return days == null ? 0 : days.size();
	}

	public Object getItem(int position) {
		return days.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(4, 12, 4, 12);
		ScheduleDay day = days.get(position);
		// A day with count 3 reads weekday, date, then 3人; a count of 0 or less leaves the third
		// line empty.
		cell.setText(day.getWeek() + "\n" + day.getPlusDate() + "\n" + (day.getCount() > 0 ? day.getCount() + "人" : ""));
		return cell;
	}
}
