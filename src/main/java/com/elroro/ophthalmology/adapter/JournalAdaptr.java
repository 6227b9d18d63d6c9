/*
 * Shows journals in a ListView two per row: row r binds items 2r and 2r+1 to a pair of image
 * buttons and labels. Each button's id is set to its item index, and the shared click listener
 * uses that id to decide whether to open JournalContentListActivity. When the adapter is built
 * with isLoading false, a footer holding a progress area is appended to the list, and clicking
 * that footer makes the progress area visible. The scroll callbacks do nothing.
 */
package com.elroro.ophthalmology.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.JournalContentListActivity;
import com.elroro.ophthalmology.bean.JournalBean;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JournalAdaptr extends BaseAdapter implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	protected LayoutInflater mInflater;
	protected Context mContext;
	/**
	 * getItem, getItemId and the button ids all depend on the two-per-row pairing: row r holds
	 * items 2r and 2r + 1.
	 */
	protected ArrayList<JournalBean> mInfos = new ArrayList<JournalBean>();

	private View mView;
	private ListView mListView;
	/**
	 * Index of the first item in the row most recently bound; getView resets it on every call
	 * before setting the button ids.
	 */
	private int index = 0;
	/**
	 * Keeps the first holder seen for each row position; later binds of the same position leave
	 * the stored entry unchanged.
	 */
	private Map<Integer, ViewHolder> mViewHolderMap = new HashMap<Integer, ViewHolder>();
	private LinearLayout mProgressbar;

	public JournalAdaptr(Context context, boolean isLoading,
			ListView mListView, boolean isFristLoading) {
		this.mContext = context;
		this.mListView = mListView;
		mInflater = LayoutInflater.from(context);
		// Only in this case is a footer added and mProgressbar assigned; when isLoading is true,
		// mProgressbar stays null.
		if (!isLoading) {
			mView = mInflater.inflate(R.layout.morevalues, null);
			mProgressbar = (LinearLayout) mView.findViewById(R.id.more_progress);
			mListView.addFooterView(mView);
		}
	}

	@Override
	public int getCount() {
		// Gives half the item count plus one, with a floor of two rows. For example, 0 items gives
		// 1, so 2 rows are reported, and 5 items gives 5 / 2 + 1 = 3 rows.
		return mInfos.size() / 2 + 1 > 2 ? mInfos.size() / 2 + 1 : 2;
	}

	@Override
	public Object getItem(int position) {
		// A row maps to its first item, so row 2 returns item 4.
		return mInfos.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return position * 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		index = position * 2;
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.journal_cell, null);
			mHolder.imBtu[0] = (ImageButton) convertView
					.findViewById(R.id.im_cell1);
			mHolder.imBtu[1] = (ImageButton) convertView
					.findViewById(R.id.im_cell2);
			mHolder.tv[0] = (TextView) convertView
					.findViewById(R.id.tv_vision_one);
			mHolder.tv[1] = (TextView) convertView
					.findViewById(R.id.tv_vision_two);
			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();

		}
		if (!mViewHolderMap.containsKey(position)) {
			mViewHolderMap.put(position, mHolder);
		}

		mHolder.imBtu[0].setImageResource(R.drawable.ic_launcher);
		// The buttons of a row get ids index and index + 1, which the click handler reads back.
		mHolder.imBtu[0].setId(index);
		mHolder.imBtu[0].setOnClickListener(mClickListener);
		mHolder.tv[0].setText("0");
		mHolder.imBtu[1].setImageResource(R.drawable.ic_launcher);
		mHolder.imBtu[1].setId(index + 1);
		mHolder.imBtu[1].setOnClickListener(mClickListener);
		mHolder.tv[1].setText("1");
		return convertView;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the content list only when the button id is below the item count. For example,
			// the second button of row 1 has id 3 and needs at least 4 items.
			if (v.getId() < mInfos.size()) {
				Intent i = new Intent(mContext,
						JournalContentListActivity.class);
				mContext.startActivity(i);
			}

		}
	};

	static class ViewHolder {
		ImageButton imBtu[] = new ImageButton[2];
		TextView tv[] = new TextView[2];
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The footer's list position equals getCount() because it follows every adapter row, so
		// only a footer click reaches this branch.
		if (position == getCount()) {
			mProgressbar.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
