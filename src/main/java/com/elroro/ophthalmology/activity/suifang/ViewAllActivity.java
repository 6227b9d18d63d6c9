/*
 * Shows a paged chat list that the user can pull down to reload from page one or pull up to extend
 * with the next page, fetched through ApiClient.getChatList fifteen items at a time. Each load
 * swaps the list for the loading view, and the response handler merges parsed items into the
 * shared chatList, notifies ChatAdapter, and then shows either the list or an error state.
 * ChatAdapter builds rows straight from chatList and marks items whose chat name is "plus"
 * differently from ordinary messages. Tapping a row opens JiaHaoActivity or ChatPageActivity, and
 * the title bar's right view gathers every "plus" item into one list for JustLookJiahaoActivity.
 */
package com.elroro.ophthalmology.activity.suifang;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.bean.ViewAllBean;
import com.elroro.ophthalmology.model.MyweishiHomeModle_chatList;
import com.elroro.ophthalmology.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.JsonParser;
import unnamed.ToastUtil;

public class ViewAllActivity extends BaseUserActivity {

	private LoadingView loadingView;
	private PullToRefreshListView listView;
	private ChatAdapter adapter;
	/**
	 * Last page requested: pull-up increments it before loading and pull-down resets it to 1, so
	 * after two pull-ups from the start it holds 3.
	 */
	private int pageIndex = 1;
	/**
	 * Bean parsed from the latest successful reply; only its success flag and data are read.
	 */
	private ViewAllBean response;
	/**
	 * Rows shown by ChatAdapter and read by the click and plus handlers; it stays null until the
	 * first successful reply, and ChatAdapter.getCount treats null as zero rows.
	 */
	private ArrayList<MyweishiHomeModle_chatList> chatList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_all);

		initTitleBar();
		initViews();
		// The first load passes refresh false, which makes no difference here because chatList is
		// still null and is created fresh.
		loadChatList(1, 15, false);
	}

	private void initTitleBar() {
		TextView textView = (TextView) findViewById(R.id.titlebar_rightview);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openJiaHaoList();
			}
		});
		ImageView imageView = (ImageView) findViewById(R.id.titlebar_leftview);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		listView = (PullToRefreshListView) findViewById(R.id.lv_viewall);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ViewAllActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reloads page 1 with refresh true so the reply replaces the rows instead of being
				// appended to them.
				loadChatList(1, 15, true);
				pageIndex = 1;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ViewAllActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The increment comes before the call, so the request asks for the page after the
				// last one loaded, and its rows are appended without clearing.
				pageIndex++;
				loadChatList(pageIndex, 15, false);
			}
		});
		// 设置两边都可以刷新
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {// 点击事件 查看对话。

				// The click position counts a leading header row, so position - 1 gives the
				// chatList index: row 1 is chatList item 0.
				if (chatList.get(position - 1).getChatName().equals("plus")) {
					// 显示加号信息 还是对话形式。
					Intent intent = new Intent();
					// The whole item is sent as one Serializable extra, so its class must be
					// serializable or the cast fails at runtime.
					intent.putExtra("mList_position", (Serializable) chatList.get(position - 1));
					intent.setClass(getApplicationContext(),
							JiaHaoActivity.class);
					startActivity(intent);
				} else {
					// Ordinary chats pass only the nickname, open id and photo path to the chat
					// page.
					Intent intent = new Intent();
					intent.putExtra("NickName", chatList.get(position - 1)
							.getNickname());
					intent.putExtra("OpenId", chatList.get(position - 1)
							.getOpenId());
					intent.putExtra("Pphoto", chatList.get(position - 1)
							.getPhoto());
					intent.setClass(getApplicationContext(),
							ChatPageActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Fetches one page and merges it into chatList: refresh true clears the list first and false
	 * appends. Both callbacks stop the pull-to-refresh indicator, so it does not keep spinning
	 * after a reply.
	 */
	private void loadChatList(final int page, final int pageSize,
			final boolean refresh) {
		// The list stays hidden for the whole request, and the callbacks either restore it or show
		// the error state.
		showLoading();
		ApiClient.getChatList(page, pageSize, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				listView.onRefreshComplete();
				String str;
				try {
					str = new String(responseBody, "UTF-8");
					response = JsonParser.parseViewAll(str);
					// A reply that reports failure leaves chatList unchanged but still reaches
					// showContent below.
					if (response.isSuccess()) {
						if (chatList == null) {
							chatList = new ArrayList<MyweishiHomeModle_chatList>();
						}
						// Clearing happens only after a successful parse, so a failed reload keeps
						// the old rows.
						if (refresh) {
							chatList.clear();
						}
						chatList.addAll(response.getData());

						// The adapter is set only when it is new, so a next page keeps the list's
						// place.
						if (adapter == null) {
							adapter = new ChatAdapter();
							listView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				showContent();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				listView.onRefreshComplete();
				// A failed request leaves chatList unchanged and keeps the list hidden behind
				// LoadingView's SetNetErro state.
				showError();
			}
		});
	}

	private void showError() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.SetNetErro();
	}

	private void showLoading() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	private void showContent() {
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads chatList directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as loadChatList does.
	 */
	class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chatList == null ? 0 : chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Child views are inflated and looked up only for new rows; recycled rows reuse the
			// ViewHolder stored as their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ViewAllActivity.this)
						.inflate(R.layout.item_myweishi_home, null);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.iv_item_photo);
				holder.bubble = (TextView) convertView
						.findViewById(R.id.tv_item_qipao);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_item_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_item_content);
				holder.typeName = (TextView) convertView
						.findViewById(R.id.tv_item_typename);
				holder.date = (TextView) convertView
						.findViewById(R.id.tv_item_date);
				holder.jiaHaoContent = (TextView) convertView
						.findViewById(R.id.tv_item_content_jiahao);
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_myws_item_jiahao_red);
				// setCompoundDrawables draws nothing without bounds, so the icon is sized here to
				// 40 by 40 pixels, once for each inflated row.
				drawable.setBounds(0, 0, 40, 40);
				holder.jiaHaoContent.setCompoundDrawables(drawable, null, null,
						null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MyweishiHomeModle_chatList data = chatList.get(position);
			// Plus items show their content beside the icon and hide the normal content line. Both
			// visibilities are set on every call because rows are recycled.
			if (data.getChatName().equals("plus")) {
				holder.jiaHaoContent.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
				holder.jiaHaoContent.setText(data.getContent());
			} else {
				holder.jiaHaoContent.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
			}

			// Photo paths are prefixed with ApiConfig.baseUrl, and an empty path shows the default
			// avatar instead.
			if (TextUtils.isEmpty(data.getPhoto())) {
				holder.avatar.setImageResource(R.drawable.mini_avatar_shadow);
			} else {
				imageLoader.displayImage(
						ApiConfig.baseUrl + data.getPhoto(), holder.avatar);
			}
			// The bubble shows only for counts above one: a count of 3 shows "3", and a count of 1
			// or 0 hides it.
			if (data.getCount() > 1) {
				holder.bubble.setVisibility(View.VISIBLE);
				holder.bubble.setText("" + data.getCount());
			} else {
				holder.bubble.setVisibility(View.GONE);
			}
			holder.name.setText(data.getNickname());

			// Non-text messages show a fixed bracketed label instead of their content.
			if (data.getChatName().equals("image")) {
				holder.content.setText("[图片]");
			} else if (data.getChatName().equals("text")) {
				holder.content.setText(data.getContent());
			} else if (data.getChatName().equals("audio")) {
				holder.content.setText("[音频]");
			} else if (data.getChatName().equals("visit")) {
				holder.content.setText("[发送随访消息]");
			} else if (data.getChatName().equals("ptedu")) {
				holder.content.setText("[发送患教消息]");
			}

			holder.typeName.setText(data.getTypeName());
			holder.date.setText(data.getDateTime());
			return convertView;
		}

		class ViewHolder {
			ImageView avatar;
			TextView bubble;
			TextView name;
			TextView content;
			TextView typeName;
			TextView date;
			TextView jiaHaoContent;
		}
	}

	private ArrayList<MyweishiHomeModle_chatList> plusList = new ArrayList<MyweishiHomeModle_chatList>();

	/**
	 * Filters chatList for items named "plus" and sends them as one list extra. The toast appears
	 * only while chatList is still null, that is, before any page has loaded.
	 */
	private void openJiaHaoList() {

		// The list is rebuilt on each tap, so repeated taps don't pile up duplicates.
		plusList = new ArrayList<MyweishiHomeModle_chatList>();

		if (chatList != null) {
			// 挑取加号信息... 放在新的list 显示
			for (int i = 0; i < chatList.size(); i++) {
				if (chatList.get(i).getChatName().equals("plus")) {
					plusList.add(chatList.get(i));
				}
			}
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					JustLookJiahaoActivity.class);
			intent.putExtra("mList_justlookJiahao", plusList);
			startActivity(intent);
		} else {
			ToastUtil.show(getApplicationContext(), "您没有加号消息", 0);
		}
	}
}
