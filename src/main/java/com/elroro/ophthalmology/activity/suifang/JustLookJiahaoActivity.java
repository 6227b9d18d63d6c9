/*
 * Lists 加号 (add-appointment) requests and chat messages, and lets the doctor open each one or
 * approve all of them at once. The list comes from the "mList_justlookJiahao" extra, or from
 * loadData when that extra is absent; loadData appends the server's reply to chatList. ChatAdapter
 * reads chatList directly, so any change to the list must be followed by notifyDataSetChanged.
 * Tapping a row whose chatName is "plus" opens JiaHaoActivity with that item; tapping any other
 * row opens ChatPageActivity. agreeAll sends every loaded open id in a single request.
 */
package com.elroro.ophthalmology.activity.suifang;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.bean.ViewAllBean;
import com.elroro.ophthalmology.model.MyweishiHomeModle_chatList;
import com.elroro.ophthalmology.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.ApiClient;
import unnamed.JsonParser;
import unnamed.ToastUtil;

/** 加号消息列表 */
public class JustLookJiahaoActivity extends BaseUserActivity {
	private LoadingView					loadingView;
	private PullToRefreshListView		listView;
	private ChatAdapter					adapter;
	private ArrayList<MyweishiHomeModle_chatList>	chatList;
	private ViewAllBean					viewAllData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_all);
		
		chatList = (ArrayList<MyweishiHomeModle_chatList>)getIntent().getSerializableExtra("mList_justlookJiahao");
		if(chatList==null){
			// loadData runs before initListView, but its handler touches listView only when the
			// response arrives on the main thread, after onCreate has finished setting it up.
			loadData();// 获取最新加号列表
		}
		
		initTitleBar();
		initListView();
	}

	/** 初始化标题栏 */
	private void initTitleBar() {
		((TextView) findViewById(R.id.titlebar_centerview)).setText("加号消息");
		
		((TextView) findViewById(R.id.titlebar_rightview)).setText("全部同意");
		((TextView) findViewById(R.id.titlebar_rightview)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agreeAll();
			}
		});

		((ImageView) findViewById(R.id.titlebar_leftview)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JustLookJiahaoActivity.this.finish();
			}
		});
	}

	private void initListView() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		listView = (PullToRefreshListView) findViewById(R.id.lv_viewall);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of chatList indexes, so position-1 picks the tapped
				// row's item; for example, the first data row arrives as position 1 and maps to
				// index 0.
				if (chatList.get(position-1).getChatName().equals("plus")) {
					Intent intent = new Intent();
					intent.putExtra("mList_position", (Serializable) chatList.get(position-1));
					intent.setClass(getApplicationContext(), JiaHaoActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("NickName", chatList.get(position-1).getNickname());
					intent.putExtra("OpenId", chatList.get(position-1).getOpenId());
					intent.putExtra("Pphoto", chatList.get(position-1).getPhoto());
					intent.setClass(getApplicationContext(), ChatPageActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	class ViewHolder {
		ImageView	photo;
		TextView	bubble;
		TextView	nameText;
		TextView	contentText;
		TextView	typeNameText;
		TextView	dateText;
		TextView	jiahaoText;
	}

	// 集合适配器
	class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// While chatList is still null, before loadData's reply arrives, the list shows no
			// rows.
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(JustLookJiahaoActivity.this).inflate(R.layout.item_myweishi_home, null);
				viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_item_photo);
				viewHolder.bubble = (TextView) convertView.findViewById(R.id.tv_item_qipao);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_item_name);
				viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_item_content);
				viewHolder.typeNameText = (TextView) convertView.findViewById(R.id.tv_item_typename);
				viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_item_date);
				viewHolder.jiahaoText = (TextView) convertView.findViewById(R.id.tv_item_content_jiahao);

				Drawable img = getResources().getDrawable(R.drawable.icon_myws_item_jiahao_red); // 加号图标
				// The icon is fixed at 40×40 pixels. It is set once when a row is inflated,
				// because it is the same for every item.
				img.setBounds(0, 0, 40, 40);
				viewHolder.jiahaoText.setCompoundDrawables(img, null, null, null);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 获取数据项并分配给控件
			MyweishiHomeModle_chatList item = chatList.get(position);
			// For "plus" rows, the content is shown in the view that has the icon, and the plain
			// content view is hidden.
			if (item.getChatName().equals("plus")) {
				viewHolder.jiahaoText.setVisibility(View.VISIBLE);
				viewHolder.contentText.setVisibility(View.GONE);
				viewHolder.jiahaoText.setText(item.getContent());
			} else {
				viewHolder.jiahaoText.setVisibility(View.GONE);
				viewHolder.contentText.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(item.getPhoto())) {
				viewHolder.photo.setImageResource(R.drawable.mini_avatar_shadow);
			} else {
				imageLoader.displayImage(ApiConfig.IMAGE_BASE+item.getPhoto(), viewHolder.photo);
			}

			// The bubble appears only for counts of 2 or more; a count of 1 or less hides it.
			if (item.getCount() > 1) {
				viewHolder.bubble.setVisibility(View.VISIBLE);
				viewHolder.bubble.setText("" + item.getCount());
			} else {
				viewHolder.bubble.setVisibility(View.GONE);
			}

			viewHolder.nameText.setText(item.getNickname());
			// contentText is filled for every row, even when it is hidden.
			viewHolder.contentText.setText(item.getContent());
			viewHolder.typeNameText.setText(item.getTypeName());
			viewHolder.dateText.setText(item.getDateTime());


			return convertView;
		}

	}

	private void loadData() {

		ApiClient.fetchPlusList(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] bytes) {
				try {
					String json = new String(bytes, "UTF-8");
					JSONObject object = new JSONObject(json);
					if (object.optBoolean("success")) {
						// parseViewAll parses the same JSON again, and its own success flag is
						// checked a second time.
						viewAllData = JsonParser.parseViewAll(json);
						if (viewAllData.isSuccess()) {
							if(null == chatList){
								chatList = new ArrayList<MyweishiHomeModle_chatList>();
							}
							// The reply is added to whatever is already in the list rather than
							// replacing it. On the first call from onCreate, chatList is null
							// here, so it is created first.
							chatList.addAll(viewAllData.getData());
							if( null == adapter ){
								adapter = new ChatAdapter();
							}
							// The adapter is attached again before notifying, so the list shows
							// the rows that were just added.
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.show(getApplicationContext(), "请求数据失败", Toast.LENGTH_SHORT);
					}
				} catch (Exception ex) {
					// Any encoding or parse error gives the same toast as a refused request.
					ex.printStackTrace();
					ToastUtil.show(getApplicationContext(), "请求数据失败", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtil.show(getApplicationContext(), "请求数据失败", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/** 全部同意 */
	private void agreeAll() {
		// Each open id is followed by a comma, so ids a and b give "a,b,". Every row adds its id,
		// whether it is a plus row or a chat row.
		String openids = "";
		if(chatList!=null && chatList.size()>0){
			int len = chatList.size();
			for(int i=0; i<len; i++){
				openids += (chatList.get(i).getOpenId()+",");
			}
			
			ApiClient.approveAll(openids, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] bytes) {
					try {
						String json = new String(bytes, "UTF-8");
						JSONObject object = new JSONObject(json);
						// Neither the list nor chatList changes after a successful approval.
						if (object.optBoolean("success")) {
							ToastUtil.show(getApplicationContext(), "已同意全部加号", Toast.LENGTH_SHORT);
						} else {
							ToastUtil.show(getApplicationContext(), "失败", Toast.LENGTH_SHORT);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				// A network failure here shows no message.
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				}
			});
		}else{
			// An empty or not-yet-loaded list gives this toast, and no request is sent.
			ToastUtil.show(getApplicationContext(), "您没有加号信息", Toast.LENGTH_SHORT);
		}
	}
}
