/*
 * Left sliding-menu fragment that lists five fixed menu entries in an ExpandableListView and opens
 * an activity for the entry tapped. Each entry is a group with no children, so tapping it never
 * expands anything and is handled by onGroupClick. A button at the bottom returns to the login
 * screen and finishes the host activity.
 */
package com.elroro.ophthalmology.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.AboutActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.MyMrFolderActivity;
import com.elroro.ophthalmology.activity.SettingActivity;
import com.elroro.ophthalmology.utils.DoubleClickUtil;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class LeftSlidingMenuFragment extends Fragment implements
		ExpandableListView.OnGroupClickListener {
	private ExpandableListView list;
	private MyAdapter mAdapter;
	/**
	 * Group labels in display order; the index of a label is the groupPosition that onGroupClick
	 * switches on.
	 */
	private List<String> mGroupList = new ArrayList<String>();// 一级项目列表
	private TextView mName;
	private View view;
	private Button exitLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_left_fragment, container, false);
		// initView must run before initData, because initData calls notifyDataSetChanged on the
		// adapter that initView creates.
		initView();
		initData();
		return view;
	}

	private void initData() {
		mGroupList.add("我的收藏");
		mGroupList.add("我的病历夹");
		mGroupList.add("设置");
		mGroupList.add("服务和隐私条款");
		mGroupList.add("关于");
		// Each onCreateView call appends the five labels again, since the list is a field and is
		// not cleared here.
		mAdapter.notifyDataSetChanged();
	}

	// 初始化View
	private void initView() {
		list = (ExpandableListView) view.findViewById(R.id.listView);
		exitLogin = (Button) view.findViewById(R.id.backLogin);

		mAdapter = new MyAdapter();
		list.setAdapter(mAdapter);
		list.setOnGroupClickListener(this);
		exitLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
				// Finishing the host activity removes it from the back stack, so Back from the
				// login screen does not return to the menu.
				getActivity().finish();
			}
		});
	}

	/**
	 * getChildrenCount returns 0, so the list has nothing to expand and getChildView is not needed
	 * to show rows.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());

		@Override
		public int getGroupCount() {
			return mGroupList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupList.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = mLayoutInflater.inflate(R.layout.user_center_item,
					null);
			TextView tv = (TextView) view.findViewById(R.id.text);
			ImageView view1 = (ImageView) view.findViewById(R.id.imageView);
			tv.setText(mGroupList.get(groupPosition));

			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = mLayoutInflater.inflate(R.layout.user_center_item,
					null);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Taps that DoubleClickUtil reports as fast repeats open nothing.
		if (!DoubleClickUtil.isFastDoubleClick()) {
			switch (groupPosition) {
			// Positions 0, 1 and 3 all open MyMrFolderActivity, 2 opens SettingActivity and 4
			// opens AboutActivity.
			case 0:
				getActivity().startActivity(
						new Intent(getActivity(), MyMrFolderActivity.class));
				break;
			case 1:
				getActivity().startActivity(
						new Intent(getActivity(), MyMrFolderActivity.class));
				break;
			case 2:
				getActivity().startActivity(
						new Intent(getActivity(), SettingActivity.class));
				break;
			case 3:
				getActivity().startActivity(
						new Intent(getActivity(), MyMrFolderActivity.class));
				break;
			case 4:
				getActivity().startActivity(
						new Intent(getActivity(), AboutActivity.class));
				break;

			default:
				break;
			}
		}
		// Returning false lets the ExpandableListView run its default group handling after this
		// one.
		return false;
	}
}
