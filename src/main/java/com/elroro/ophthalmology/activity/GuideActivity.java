/*
 * Shows the clinical-guide channels as a pinned-header expandable list. Groups are top-level
 * ChannelModel entries, and each group's children are its sublist. onCreate sets up the title bar
 * and ListAdapter. It requests data only when CheckUtils reports a network connection; otherwise
 * it shows the network-error state. The success handler replaces mList and notifies the adapter,
 * whose methods all index mList directly. Tapping a child opens GuideListActivity with that
 * child's channel id and name.
 */
package com.elroro.ophthalmology.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elroro.ophthalmology.model.ChannelModel;
import com.elroro.ophthalmology.utils.CheckUtils;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.PinnedHeaderExpandableListView;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GuideActivity extends BaseActivity implements OnClickListener,
		OnChildClickListener {
	private ListAdapter mAdapter;
	private PinnedHeaderExpandableListView expandableListView;

	/**
	 * Starts empty, so getGroupCount is 0 and the list is blank until the response is parsed.
	 */
	private List<ChannelModel> mList = new ArrayList<ChannelModel>();
	TitleBar mBar;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph);
		setTitle();
		initView();
		initDate();
	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("临床指南");
		mBar.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back starts MainActivity explicitly before finishing, instead of only returning
				// to the previous screen.
				startActivity(new Intent(GuideActivity.this,
						MainActivity.class));
				GuideActivity.this.finish();
			}
		});
		mBar.setRigtHide();
	}

	private void initView() {
		expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.expandablelist);
		expandableListView.setOnChildClickListener(this);
		mAdapter = new ListAdapter(this);
		expandableListView.setAdapter(mAdapter);
	}

	private void initDate() {
		// Without a connection no request is made, and the loading view shows its network-error
		// state straight away.
		if (CheckUtils.isNetworkConnected(this)) {
			getDate();
		} else {
			SetNetError();
		}
	}

	private void getDate() {
		setWaitVisble();
		NetUtil.get_GUIDE(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				setWaitGone();
				try {
					String responseSting = new String(responseBody, "UTF-8");
					Log.e("responseSting", responseSting);
					// The adapter reads the mList field on each call, so replacing the reference
					// and notifying is enough to redraw the groups.
					mList = ParserJson.ChannelModelParser(responseSting);
					mAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Unlike the other list screens, a failure here only hides the loading view and
				// shows no error state.
				setWaitGone();
			}
		});
	}

	private void SetNetError() {
		((LoadingView) findViewById(R.id.LoadingView)).SetNetErro();
	}

	private void setWaitVisble() {
		((LoadingView) findViewById(R.id.LoadingView))
				.setVisibility(View.VISIBLE);
	}

	private void setWaitGone() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	}

	private class ListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;
		private Context context;

		public ListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return mList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group's sublist must be non-null, because its size is read directly.
			return mList.get(groupPosition).getSublist().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mList.get(groupPosition).getSublist().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions: group n has id n, and child ids restart at 0 inside every
			// group.
			return groupPosition;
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
			GroupHolder groupHolder;

			// Group rows are reused. The holder stores the arrow and title, and each bind below
			// resets both along with the background.
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = inflater.inflate(R.layout.expandable_list_group,
						null);

				groupHolder.iv = (ImageView) convertView
						.findViewById(R.id.imageView);
				groupHolder.tv_name = (TextView) convertView
						.findViewById(R.id.textView);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}

			ChannelModel channeModel = mList.get(groupPosition);
			groupHolder.tv_name.setText(channeModel.getChannel_name());
			// Color.parseColor accepts forms such as "#FF0000" (red) or "#80FF0000" and throws
			// IllegalArgumentException on text it cannot parse.
			if (!TextUtils.isEmpty(channeModel.getBgcolor())) {
				convertView.setBackgroundColor(Color.parseColor(channeModel
						.getBgcolor()));
			} else {
				// Resource 0 removes the background, so a reused view does not keep another
				// group's color.
				convertView.setBackgroundResource(0);
			}
			// The arrow follows the expanded flag: up_1 when expanded, down when collapsed.
			if (isExpanded) {
				groupHolder.iv.setBackgroundResource(R.drawable.up_1);
			} else {
				groupHolder.iv.setBackgroundResource(R.drawable.down);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder;
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = inflater.inflate(
						R.layout.expandable_list_child_img, null);
				childHolder.tv_name = (TextView) convertView
						.findViewById(R.id.textView);
				childHolder.im = (ImageView) convertView.findViewById(R.id.im);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}

			// Children are ChannelModel objects too, taken from the group's sublist by
			// childPosition.
			ChannelModel channeModel = mList.get(groupPosition).getSublist()
					.get(childPosition);
			childHolder.tv_name.setText(channeModel.getChannel_name());
			// The image view is set to GONE on every bind, so the image chosen below is assigned
			// but not displayed.
			childHolder.im.setVisibility(View.GONE);
			if (TextUtils.isEmpty(channeModel.getTitle_img())) {
				childHolder.im.setBackgroundResource(R.drawable.ic_launcher);
			} else {
				mImagetLoader.displayImage(Constant.SERVER_HOST
						+ channeModel.getTitle_img(), childHolder.im);
			}
			// A child's background follows the same rule as its group: a parsed bgcolor, or none
			// when bgcolor is empty.
			if (!TextUtils.isEmpty(channeModel.getBgcolor())) {
				convertView.setBackgroundColor(Color.parseColor(channeModel
						.getBgcolor()));
			} else {
				convertView.setBackgroundResource(0);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets ExpandableListView pass child taps on to onChildClick.
			return true;
		}

	}

	class ChildHolder {
		TextView tv_name;
		ImageView im;
	}

	class GroupHolder {
		TextView tv_name;
		ImageView iv;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The intent carries the child's channel id and name as "id" and "name", the extras the
		// next list screen reads.
		Intent intent = new Intent();
		intent.setClass(GuideActivity.this, GuideListActivity.class);
		intent.putExtra("id", mList.get(groupPosition).getSublist().get(childPosition)
				.getChannel_id());
		intent.putExtra("name", mList.get(groupPosition).getSublist().get(childPosition)
				.getChannel_name());
		startActivity(intent);
		// Returning false reports the click as not consumed, even though the screen has already
		// been launched.
		return false;
	}

}
