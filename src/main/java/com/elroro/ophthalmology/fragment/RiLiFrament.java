/*
 * Shows a month grid with a schedule list beneath. updata fills the cells for mMonth with weekday
 * labels, blank padding and day numbers, then asks the server which dates have schedules; those
 * fill mMarked, and DaysAdapter paints a day blue when date(day) is in it. Tapping a day fetches
 * its schedules into mDayItems, the list's backing data.
 */
package com.elroro.ophthalmology.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.SchedulesBean;
import com.elroro.ophthalmology.model.SchedulesModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

/**
 * The schedule calendar: one month of days, days with schedules in blue. Tapping a day lists its
 * schedules below the month.
 */
@SuppressLint("NewApi")
public class RiLiFrament extends Fragment {
	/**
	 * Labels for the grid's first row; the padding in updata assumes the week starts on Sunday, as
	 * in Calendar, where SUNDAY is 1.
	 */
	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
	/**
	 * The shown month, held on day 1 so DAY_OF_WEEK gives the weekday the month starts on.
	 */
	private Calendar mMonth = Calendar.getInstance();
	private List<String> mCells = new ArrayList<String>();
	/**
	 * Dates with schedules, in the yyyy-MM-dd text that date() makes; dates in any other text form
	 * never match.
	 */
	private Set<String> mMarked = new HashSet<String>();
	private List<String> mDayItems = new ArrayList<String>();
	private TextView mTitle;
	private DaysAdapter mDaysAdapter = new DaysAdapter();
	private ArrayAdapter<String> mDayAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rili_fragment, container, false);
		// Must happen before the first updata, or the padding would follow today's weekday instead
		// of the first's.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mTitle = (TextView) view.findViewById(R.id.tv_month);
		view.findViewById(R.id.tv_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, -1);
				updata();
			}
		});
		view.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, 1);
				updata();
			}
		});
		GridView days = (GridView) view.findViewById(R.id.gv_days);
		days.setAdapter(mDaysAdapter);
		days.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions 0 to 6 are labels and empty cells are padding; only day numbers reach
				// parseInt.
				if (position >= WEEK.length && mCells.get(position).length() > 0) {
					loadDay(date(Integer.parseInt(mCells.get(position))));
				}
			}
		});
		// The adapter wraps mDayItems itself, which is why loadDay edits that list instead of
		// assigning a new one.
		mDayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mDayItems);
		((ListView) view.findViewById(R.id.lv_day)).setAdapter(mDayAdapter);
		updata();
		return view;
	}

	private String date(int day) {
		Calendar c = (Calendar) mMonth.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		// Example: cell "5" in a month shown as yyyy-MM gives yyyy-MM-05; this string is both the
		// key looked up in mMarked and the date sent by loadDay.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Redraws the shown month and reloads which of its days have schedules. */
	public void updata() {
		// Before onCreateView runs there are no views, so a call then does nothing.
		if (mTitle == null) {
			return;
		}
		String month = new SimpleDateFormat("yyyy-MM").format(mMonth.getTime());
		mTitle.setText(month);
		mCells.clear();
		for (String w : WEEK) {
			mCells.add(w);
		}
		// One blank per weekday before the first: a month starting on Sunday (1) gets none, and
		// one starting on Saturday (7) gets six.
		for (int i = 1; i < mMonth.get(Calendar.DAY_OF_WEEK); i++) {
			mCells.add("");
		}
		for (int d = 1; d <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			mCells.add("" + d);
		}
		// Drawn now, before the reply; the previous month's marks stay in mMarked until then, but
		// they cannot match, since their dates carry another month.
		mDaysAdapter.notifyDataSetChanged();
		NetUtil.get_SHEDULE_ALL_DAY(month, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				List<SchedulesBean> list = ParserJson.schedulesBeanParser(new String(responseBody));
				mMarked.clear();
				if (list != null) {
					for (SchedulesBean bean : list) {
						mMarked.add(bean.getSchedule_date());
					}
				}
				mDaysAdapter.notifyDataSetChanged();
			}

			// A failed request leaves the old marks in place.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	private void loadDay(String date) {
		NetUtil.get_SHEDULE_DAY(date, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				List<SchedulesBean> list = ParserJson.schedulesBeanParser(new String(responseBody));
				// Cleared only once a reply arrives, so a failed request keeps the previous day's
				// items.
				mDayItems.clear();
				if (list != null) {
					for (SchedulesBean bean : list) {
						for (SchedulesModel s : bean.getSchedules()) {
							mDayItems.add(s.getBegin_time() + " - " + s.getEnd_time() + "  " + s.getName());
						}
					}
				}
				mDayAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	class DaysAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCells.size();
		}

		@Override
		public Object getItem(int position) {
			return mCells.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView == null ? new TextView(getActivity()) : (TextView) convertView;
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 16, 0, 16);
			String cell = mCells.get(position);
			tv.setText(cell);
			boolean marked = position >= WEEK.length && cell.length() > 0 && mMarked.contains(date(Integer.parseInt(cell)));
			// Both colors are set, so a recycled blue view turns black again when its new day has
			// no schedule.
			tv.setTextColor(marked ? Color.BLUE : Color.BLACK);
			return tv;
		}
	}
}
