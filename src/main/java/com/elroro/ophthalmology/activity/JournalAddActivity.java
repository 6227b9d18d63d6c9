/*
 * Shows the journals the server returns and lets the user subscribe to or unsubscribe from each
 * one. onCreate sets up the title bar, attaches an empty adapter, and then starts the first load,
 * so the list is already bound before any data arrives. The activity and its inner adapter share
 * one field, mInfos: getDate replaces it with each parsed response, and the adapter reads it on
 * every call. Each row's button sends a subscribe or cancel request depending on the row's
 * subscription text, and any success reloads the whole list so the buttons redraw.
 */
package com.elroro.ophthalmology.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.NewsBean;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class JournalAddActivity extends BaseUserActivity{
	
	private TitleBar mBar;
	private ListView list;
	/**
	 * Holds the rows shown by the adapter. getDate swaps in a new list object on every successful
	 * load, so no other code should keep its own reference to this list.
	 */
	protected List<NewsBean> mInfos = new ArrayList<NewsBean>();
	private JournalAdaptr mJournalAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal);
		setTitle();
		initView();
		getDate();
	}
	private void setTitle(){
		mBar=(TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle(R.string.journal);
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBar.setRigtBackground(R.drawable.search_icon);
		mBar.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(JournalAddActivity.this,JournalSearchActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initView(){
		list=(ListView) findViewById(R.id.journal_list);
		mJournalAdapter=new JournalAdaptr(this);
		list.setAdapter(mJournalAdapter);
	}
	
	public void getDate(){
		setWaitVisble();
		NetUtil.get_MAGAZINE_MAGLIST(new AsyncHttpResponseHandler(){
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The loading view is hidden only on success. On failure it stays visible and is
				// switched to its network-error state instead.
				setWaitGone();
				try {
					String responseSting=new String(arg2,"UTF-8");
					Log.e(responseSting, responseSting);
					mInfos.clear();
					// The adapter reads the outer mInfos field on every call, so assigning the
					// newly parsed list here is enough for notifyDataSetChanged to show it.
					mInfos = ParserJson.NewsBeanParser(responseSting);
					mJournalAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			};
			
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				SetNetError();
			}
		});
	}
	
	private void SetNetError(){
		((LoadingView) this.findViewById(R.id.LoadingView)).SetNetErro();
	}
	
	private void setWaitVisble() {
		((LoadingView) this.findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
	}
	
	private void setWaitGone() {
		((LoadingView) this.findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	}
	/**
	 * 期刊列表适配器
	 * */
	public class JournalAdaptr extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
		
		protected Context mContext;
		protected LayoutInflater mInflater;
		
		public JournalAdaptr(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so a null parse result shows no rows instead of failing
			// inside the ListView.
			return mInfos == null ? 0 : mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Rows are recycled. A new row is inflated and its child views are cached in a
			// ViewHolder tag only when convertView is null, and later binds reuse that tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.journal_add_item, null);	
				holder.im=(ImageView) convertView.findViewById(R.id.im);
				holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				holder.status=(Button) convertView.findViewById(R.id.status);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// An empty or null image path falls back to the bundled logo. Otherwise the relative
			// path is appended to Constant.SERVER_HOST to form the image URL.
			if(TextUtils.isEmpty(mInfos.get(position).getTitle_img())){
				holder.im.setImageResource(R.drawable.logo);
			}else{
				mImagetLoader.displayImage(Constant.SERVER_HOST+mInfos.get(position).getTitle_img(), holder.im);
			}
			// Only the exact "not subscribed" text gets the subscribe button. Any other value,
			// including an unexpected one, gets the cancel styling.
			if (mInfos.get(position).getSubscribed().equals("未订阅")) {
				holder.status.setText("订阅");
				holder.status.setBackgroundResource(R.drawable.btn_add_shape);
				holder.status.setTextColor(getResources().getColor(R.color.add_text_color));
			}else{
				holder.status.setText("取消");
				holder.status.setBackgroundResource(R.drawable.btn_cancel_shape);
				holder.status.setTextColor(getResources().getColor(R.color.cancel_text_color));
			}
			
			// The listener is replaced on every bind. A recycled row therefore acts on the
			// position it currently shows, not the one it was first created for.
			final int key=position;
			holder.status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The subscription state is read again at click time from mInfos. This keeps
					// the decision in step with the latest loaded data.
					if (mInfos.get(key).getSubscribed().equals("未订阅")) {
						Add(key);
					}else{
						Cancel(key);	
					}
				}
			});
			holder.tv_title.setText(mInfos.get(position).getName());
			return convertView;
		}
		
		/**
		 * 添加订阅期刊
		 * */
		private void Add(int key){
			// Sends the row's id. A result code of 1 shows the server message and reloads the
			// list, so the row comes back with cancel styling. Any other code only shows the
			// message and leaves the list as it is.
			NetUtil.set_MAGAZINE_SUBSCRIBEX(mInfos.get(key).getId(), new AsyncHttpResponseHandler(){
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					try {
						String responseSting=new String(arg2, "UTF-8");
						ResultModel mBean = ParserJson.ResultParser(responseSting);
						if (mBean.getCode()==1) {
							ToastUtil.makeText(JournalAddActivity.this, mBean.getMsg());
							// Reloading shows the loading view again and replaces mInfos with the
							// server's current state. The local row is never edited directly.
							getDate();
						}else{
							ToastUtil.makeText(JournalAddActivity.this, mBean.getMsg());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					
					ToastUtil.makeText(JournalAddActivity.this, "订阅失败，请检查网络");
				}
			});
		}
		
		/**
		 * 取消订阅期刊
		 * */
		private void Cancel(int key){
			// Mirrors Add with the cancel request. Code 1 shows the server message and reloads,
			// and any other code only shows the message.
			NetUtil.set_MAGAZINE_CANCEL(mInfos.get(key).getId(), new AsyncHttpResponseHandler(){
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					try {
						String responseSting=new String(arg2, "UTF-8");
						ResultModel mBean = ParserJson.ResultParser(responseSting);
						if (mBean.getCode()==1) {
							ToastUtil.makeText(JournalAddActivity.this, mBean.getMsg());
							getDate();
						}else{
							ToastUtil.makeText(JournalAddActivity.this, mBean.getMsg());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					
					ToastUtil.makeText(JournalAddActivity.this, "取消失败，请检查网络");
				}
			});
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			if (arg2 == getCount()) {
				return;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}

		/**
		 * Caches the image, title and status views of one inflated row, so findViewById runs once
		 * per row instead of once per bind.
		 */
		class ViewHolder{
			ImageView im;
			TextView tv_title;
			Button status;
		}
	}
}
