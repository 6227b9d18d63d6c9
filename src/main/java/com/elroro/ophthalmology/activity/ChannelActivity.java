/*
 * Lets the current user choose which channel entries are switched on and saves that choice per
 * user. onCreate reads a comma-separated index string from the "USER_INDEXS" preferences under the
 * user id, or keeps the built-in default. initData turns every Constant_new.INDEXS entry from
 * position 6 on into a list row plus an on/off flag in mMaps. Each row's button flips its flag,
 * and the confirm button writes the flags back as an index string before finishing. setTitle and
 * initView must run before initData, because initData notifies the adapter that initView creates.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.SystemInfo;
import com.elroro.ophthalmology.view.TitleBar;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelActivity extends Activity {
	/**
	 * On/off state for each entry, keyed by its label text rather than its position, so entries
	 * with equal labels share one flag.
	 */
	private Map<String, Boolean> mMaps = new HashMap<String, Boolean>();
	/**
	 * Labels shown in the list, in INDEXS order starting at index 6; row position p matches
	 * INDEXS[p + 6].
	 */
	private List<String> mList = new ArrayList<String>();
	private ListView list;
	private MyAdapter mAdapter;
	/**
	 * 0,1,2,3,4,5,6,7,8,9,10,11,12,13
	 */
	private String indexs = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,";
	private TitleBar mBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"USER_INDEXS", MODE_PRIVATE);
		// With no saved value for this user, indexs keeps its default, so every entry from 0 to 13
		// starts switched on.
		indexs = mSharedPreferences.getString(SystemInfo.getUserId(), indexs);
		setTitle();
		initView();
		initData();
	}

	private void initView() {
		list = (ListView) findViewById(R.id.channel_list);
		mAdapter = new MyAdapter(this);
		list.setAdapter(mAdapter);
	}

	private void initData() {

		// Entries 0 to 5 are left out of the list; the save handler always adds them back, so they
		// cannot be switched off.
		for (int i = 6; i < Constant_new.INDEXS.length; i++) {
			mList.add(Constant_new.INDEXS[i]);

			// Looks for "i," as a substring; for example, with "0,1,2,3,4,5,7," saved, entry 7
			// starts on and entry 6 starts off.
			if (indexs.indexOf(i + ",") > -1) {
				mMaps.put(Constant_new.INDEXS[i], true);
			} else {
				mMaps.put(Constant_new.INDEXS[i], false);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("频道管理");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBar.setRigtBackground(R.drawable.duihao);
		mBar.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds the string in ascending index order with a trailing comma, the same
				// shape that initData searches, so a saved "6," or "9," is found again next time.
				String indexBuilder = "";

				for (int i = 6; i < Constant_new.INDEXS.length; i++) {
					if (mMaps.get(Constant_new.INDEXS[i])) {
						indexBuilder = indexBuilder + i + ",";
					}
				}
				indexs = "0,1,2,3,4,5," + indexBuilder;

				SharedPreferences mSharedPreferences = getSharedPreferences(
						"USER_INDEXS", MODE_PRIVATE);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(SystemInfo.getUserId(), indexs);
				// commit writes synchronously before finish, so the stored choice is in place when
				// the activity closes.
				editor.commit();

				finish();
			}
		});

	}

	/**
	 * Reads mList and mMaps straight from the outer activity, so it holds no copy of the data.
	 */
	class MyAdapter extends BaseAdapter implements
			android.widget.AdapterView.OnItemClickListener {
		protected LayoutInflater mInflater;
		protected Context mContext;

		public MyAdapter(Context context) {
			super();
			mContext = context;

			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {

			return mList.size();
		}

		@Override
		public Object getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.channel_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.status = (Button) convertView.findViewById(R.id.status);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(mList.get(position));

			// The button shows the action a tap will take: an entry that is on offers "撤销" and one
			// that is off offers "添加".
			if (mMaps.get(mList.get(position))) {
				holder.status.setText("撤销");
				holder.status.setTextColor(getResources().getColor(
						R.color.cancel_text_color));
				holder.status.setBackgroundResource(R.drawable.btn_cancel_shape);
			} else {
				holder.status.setText("添加");
				holder.status.setTextColor(getResources().getColor(
						R.color.add_text_color));
				holder.status.setBackgroundResource(R.drawable.btn_add_shape);
			}
			// The listener captures this row's position when the row is bound; because a recycled
			// view is rebound here, the listener is replaced each time.
			final int key = position;
			holder.status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mMaps.get(mList.get(key))) {
						mMaps.put(mList.get(key), false);
					} else {
						mMaps.put(mList.get(key), true);
					}
					// Redraws every row so the button label and colours follow the new flag;
					// nothing is saved until the confirm button is pressed.
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

		class ViewHolder {
			TextView tv;
			Button status;
		}
	}
}
