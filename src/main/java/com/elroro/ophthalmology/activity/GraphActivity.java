/*
 * Shows a two-level list of gallery channels, where each ChannelModel group carries a sublist of
 * ChannelModel children. On create it checks connectivity, then either fetches the list from the
 * server or shows the LoadingView error state. The fetched list replaces mList, which ListAdapter
 * reads directly for counts and rows, so notifyDataSetChanged must follow each replacement.
 * Tapping a child opens GraphListActivity with that child's channel id and name. The title back
 * button opens MainActivity and finishes.
 */
package com.elroro.ophthalmology.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

/**
 * 图谱
 */
public class GraphActivity extends BaseActivity implements OnClickListener,
		OnChildClickListener {
	TitleBar mBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_graph);
		setTitle();
		initView();
		initDate();
	}

	private void setTitle() {
		mBar = (TitleBar) this.findViewById(R.id.titleactionbar);
		mBar.setTitle("图谱");
		mBar.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back opens MainActivity explicitly and then finishes, instead of only returning
				// to the previous screen.
				startActivity(new Intent(GraphActivity.this,MainActivity.class));
				finish();

			}
		});
		mBar.setRigtHide();
	}

	private PinnedHeaderExpandableListView expandableListView;
	private ListAdapter mAdapter;

	private void initView() {
		expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.expandablelist);
		expandableListView.setOnChildClickListener(this);

		mAdapter = new ListAdapter(this);
		expandableListView.setAdapter(mAdapter);

	}

	/**
	 * Starts empty, so the adapter reports zero groups until the request completes.
	 */
	private List<ChannelModel> mList = new ArrayList<ChannelModel>();

	private void initDate() {
		// Offline, no request is made and the loading view switches to its error state.
		if (CheckUtils.isNetworkConnected(this)) {
			getDate();
		} else {
			SetNetError();
		}
	}

	private void getDate() {
		setWaitVisble();
		NetUtil.get_GALLERY(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The spinner is hidden on both success and failure. A failed request leaves the
				// list empty and shows nothing else.
				setWaitGone();
				try {
					String responseSting = new String(responseBody, "UTF-8");
					Log.e("responseSting", responseSting);
					// The whole list is replaced, not merged, so a later call discards the earlier
					// groups.
					mList = ParserJson.ChannelModelParser(responseSting);
					mAdapter.notifyDataSetChanged();

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				setWaitGone();
			}
		});

	}

	/**
	 * 网络请求异常
	 */
	private void SetNetError() {
		LoadingView mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		mLoadingView.SetNetErro();
	}

	/**
	 * 用途: 正在加载
	 */
	private void setWaitVisble() {
		LoadingView mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 用途: 正在加载完成
	 */
	private void setWaitGone() {
		LoadingView mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		mLoadingView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1,
			int arg2, int arg3, long arg4) {
		Intent intent = new Intent();
		intent.setClass(GraphActivity.this, GraphListActivity.class);
		// arg2 is the group index and arg3 the child index. For example, (1, 2) opens the third
		// channel of the second group.
		intent.putExtra("id", mList.get(arg2).getSublist().get(arg3).getChannel_id());
		intent.putExtra("name", mList.get(arg2).getSublist().get(arg3).getChannel_name());
		startActivity(intent);
		// Returning false reports the click to the ExpandableListView as not consumed.
		return false;
	}

	/**
	 * Backed directly by the activity's mList, so its counts and rows follow whatever list that
	 * field currently holds. Group and child ids are plain positions.
	 */
	private class ListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;

		public ListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getGroupCount() {
			return mList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group must carry a non-null sublist. A group with no channels needs an empty
			// list here.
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

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder = null;
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = inflater.inflate(R.layout.expandable_list_group,
						null);
				groupHolder.iv = (ImageView) convertView
						.findViewById(R.id.imageView);
				groupHolder.tv_name = (TextView) convertView
						.findViewById(R.id.textView);
				// The layout's original background is saved at inflation, so it can be restored on
				// a recycled row whose channel has no colour.
				groupHolder.bg = convertView.getBackground();
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			ChannelModel channeModel = mList.get(groupPosition);
			groupHolder.tv_name.setText(channeModel.getChannel_name());
			if(!TextUtils.isEmpty(channeModel.getBgcolor())){
				// Color.parseColor accepts forms such as "#RRGGBB" and throws
				// IllegalArgumentException on text it cannot read.
				convertView.setBackgroundColor(Color.parseColor(channeModel.getBgcolor()));
			}else{
				convertView.setBackgroundDrawable(groupHolder.bg);
			}
			if (isExpanded) {
				// Shows the up arrow while the group is open and the down arrow otherwise.
				groupHolder.iv.setBackgroundResource(R.drawable.up);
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
				childHolder.im = (ImageView) convertView
						.findViewById(R.id.im);
				childHolder.bg = convertView.getBackground();
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			ChannelModel channeModel = mList.get(groupPosition).getSublist()
					.get(childPosition);
			childHolder.tv_name.setText(channeModel.getChannel_name());
			// Channels without a title image get the launcher icon. Others load SERVER_HOST joined
			// with the relative path through mImagetLoader.
			if(TextUtils.isEmpty(channeModel.getTitle_img())){
				childHolder.im.setBackgroundResource(R.drawable.ic_launcher);
			}else{
				mImagetLoader.displayImage(Constant.SERVER_HOST+channeModel.getTitle_img(), childHolder.im);
			}
			childHolder.im.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(channeModel.getBgcolor())){
				convertView.setBackgroundColor(Color.parseColor(channeModel.getBgcolor()));
			}else{
				// Restoring the saved drawable keeps a recycled row from showing the colour of the
				// channel it displayed before.
				convertView.setBackgroundDrawable(childHolder.bg);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Per-row view cache for group headers. bg keeps the background the layout had when inflated.
	 */
	class GroupHolder {
		Drawable bg;
		ImageView iv;
		TextView tv_name;
	}

	class ChildHolder {
		Drawable bg;
		TextView tv_name;
		ImageView im;
	}

}
