/*
 * Menu fragment that shows a home entry followed by Constant_new.INDEXS as a two-column grid built
 * from a ListView. Each row holds two slots. Each slot's view id is set to the index id of its
 * label, and one shared click listener reads that id back to choose the activity to open. The
 * static key remembers the last tapped id across fragment instances, so that entry is drawn with
 * its pressed icon. The user-center link is handled by the fragment's own onClick.
 */
package com.elroro.ophthalmology.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.MainActivity;
import com.elroro.ophthalmology.activity.UserCenterActivity;
import com.elroro.ophthalmology.utils.Constant_new;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends Fragment implements View.OnClickListener {
	private TextView user_center;
	private MyAdapter mAdapter;
	private List<String> mGroupList = new ArrayList<String>();// 一级项目列表
	private ListView list;
	private TextView mName;
	private View view;
	/**
	 * Id of the last tapped menu entry, shared statically; -1 until a tap happens.
	 */
	public static int key = -1;
	private LinearLayout ly_setting, ly_favorites;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_menu, container, false);
		// initView creates the adapter that initData then notifies, so the order matters.
		initView();
		initData();
		return view;
	}

	private void initData() {
		// The home label is always first, so it sits in the left slot of row 0.
		mGroupList.add("首页");
		for (int i = 0; i < Constant_new.INDEXS.length; i++) {
			mGroupList.add(Constant_new.INDEXS[i]);
		}
		mAdapter.notifyDataSetChanged();
	}

	// 初始化View
	private void initView() {
		user_center = (TextView) view.findViewById(R.id.user_center);
		user_center.setOnClickListener(this);
		list = (ListView) view.findViewById(R.id.journal_list);
		mAdapter = new MyAdapter(getActivity());
		list.setAdapter(mAdapter);
	}

	class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		protected Context mContext;
		protected LayoutInflater mInflater;
		private ProgressBar mBar;
		private Map<Integer, ViewHolder> mViewHolderMap = new HashMap<Integer, ViewHolder>();
        private int index=0;

		public MyAdapter(Context pContext) {
			mContext = pContext;
			mInflater = LayoutInflater.from(mContext);
		}

		// 每行显示两个菜单项
		public int getCount() {
			return (mGroupList.size() % 2) == 1 ? (mGroupList.size() / 2 + 1)
					: mGroupList.size() / 2;

		}

		public Object getItem(int position) {
			return mGroupList.get(position * 2);
		}

		public long getItemId(int position) {
			return position * 2;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Left slot shows label 2*position and right slot shows the next one; index is a field
			// reused by every call.
			index=position*2;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.menu_item, null);
				holder.lys[0] = (LinearLayout) convertView
						.findViewById(R.id.ly_1);
				holder.lys[1] = (LinearLayout) convertView
						.findViewById(R.id.ly_2);
				holder.tv[0] = (TextView) convertView.findViewById(R.id.tv_1);
				holder.tv[1] = (TextView) convertView.findViewById(R.id.tv_2);
				holder.im[0] = (ImageView) convertView.findViewById(R.id.im_1);
				holder.im[1] = (ImageView) convertView.findViewById(R.id.im_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (!mViewHolderMap.containsKey(position)) {
				mViewHolderMap.put(position, holder);
			}
			
			// The slot's view id is overwritten with the label's index id, which mClickListener
			// later uses to pick the target.
			holder.lys[0].setId(Constant_new.getIndexid(mGroupList.get(index)));
			holder.lys[0].setOnClickListener(mClickListener);
			
			holder.tv[0].setText(mGroupList.get(index));
			// The label whose id equals key gets the getid_ps icon and every other label gets
			// getid.
			if (key != Constant_new.getIndexid(mGroupList.get(index))) {
				holder.im[0].setImageResource(Constant_new.getid(mGroupList
						.get(index)));
			} else {
				holder.im[0].setImageResource(Constant_new.getid_ps(mGroupList
						.get(index)));
			}
				// An odd count leaves the last row with one label. With 5 labels, row 2 has index
				// 4, so its right slot is hidden. INVISIBLE keeps the slot's space, so the left
				// slot stays the same width.
				if (mGroupList.size() != index + 1) {
					holder.lys[1].setId(Constant_new.getIndexid(mGroupList.get(index+1)));
					holder.lys[1].setOnClickListener(mClickListener);
					holder.tv[1].setText(mGroupList.get(index + 1));
					if (key != Constant_new.getIndexid(mGroupList
							.get(index + 1))) {
						holder.im[1].setImageResource(Constant_new
								.getid(mGroupList.get(index + 1)));
					} else {
						holder.im[1].setImageResource(Constant_new
								.getid_ps(mGroupList.get(index + 1)));
					}
					holder.lys[1].setVisibility(View.VISIBLE);
				} else {
					holder.lys[1].setVisibility(View.INVISIBLE);
				}
			return convertView;
		}
		private android.view.View.OnClickListener mClickListener= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only ids below the list size are acted on; -1 passes this check. Any other id is
				// used directly as an index into INDEXS.
				if (v.getId() < mGroupList.size()) {
					// key is set before navigating so the pressed icon is shown on the next
					// render.
					key = v.getId();
					if (v.getId() == -1) {
						 getActivity().startActivity(new Intent(getActivity(),MainActivity.class));
					}else {
						getActivity().startActivity(new Intent(getActivity(), Constant_new.getClass(Constant_new.INDEXS[v.getId()])));
						 
					}
					// The host activity is finished, so each menu choice replaces the current
					// screen instead of stacking on it.
					getActivity().finish();
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}

		class ViewHolder {
			LinearLayout[] lys = new LinearLayout[2];
			TextView[] tv = new TextView[2];
			ImageView[] im = new ImageView[2];
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.user_center:
			getActivity().startActivity(
					new Intent(getActivity(), UserCenterActivity.class));
			break;
		default:
			break;
		}

	}
}
