/*
 * Shows a list of guide entries fetched from the server for the category id passed in the
 * launching intent, and lets each row download or open an attached PDF. onCreate reads the "id"
 * and "name" extras, builds the title bar and list, then getDate requests the list; a successful
 * response replaces mListBean and refreshes MyAdapter. While the screen is resumed, a receiver for
 * Setting.Downloaded_BR reloads the list so the download labels are recomputed. A PDF's local file
 * is the part of pdf_url after its last slash, looked up under "PDF/".
 */
package com.elroro.ophthalmology.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.NewsBean;
import com.elroro.ophthalmology.download.DownloadUtils;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.FileUtils;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.Setting;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The click listener it implements has an empty body, so row and button handling lives in
 * MyAdapter.
 */
public class GuideListActivity extends BaseUserActivity implements  View.OnClickListener{

	private TitleBar mBar;
	/**
	 * Replaced as a whole on each successful load rather than changed in place; the adapter always
	 * reads this field, so assigning a new list and calling notifyDataSetChanged is enough to
	 * redraw.
	 */
	private List<NewsBean> mListBean = new ArrayList<NewsBean>();
	private MyAdapter mAdapter;
	private ListView content_list;
	/**
	 * -1 when the intent carries no "id" extra; passed unchanged to the request.
	 */
	private int id;
	/**
	 * Overwritten in onCreate by the "name" extra, which getStringExtra returns as null when
	 * absent; used only as the title.
	 */
	private String name = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph_list);
		id = getIntent().getIntExtra("id", -1);
		name = getIntent().getStringExtra("name");
		// setTitle needs name already read, and initView must create mAdapter before getDate,
		// because the success callback calls mAdapter.notifyDataSetChanged.
		setTitle();
		initView();
		getDate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the receiver is live only while the
		// screen is in the foreground.
		registerBoradcastReceiver();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	public void registerBoradcastReceiver() {  
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction(Setting.Downloaded_BR);   
        registerReceiver(mBroadcastReceiver, myIntentFilter);  
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
                String action = intent.getAction();  
                if(action.equals(Setting.Downloaded_BR)){
                	// Reloads the whole list so getView re-checks each row's file and download
                	// status after a download finishes.
                	getDate();
                }
            }  
        };
	
	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle(name);
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mBar.setRigtHide();
	}

	private void initView() {
		content_list = (ListView)findViewById(R.id.content_list);
		mAdapter = new MyAdapter();
		content_list.setAdapter(mAdapter);
		content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	/**
	 * Shows the loading view, then requests the list for id; on success it hides the loading view,
	 * decodes the body as UTF-8 and parses it; on failure it switches the loading view to its
	 * error state and leaves the current list as it was.
	 */
	public void getDate(){
		setWaitVisble();
		NetUtil.get_GUIDE_LIST(id,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setWaitGone();
				try {
					String responseSting = new String(responseBody,"UTF-8");
					Log.e(responseSting, responseSting);
					mListBean = ParserJson.NewsBeanParser(responseSting);
					mAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				SetNetError();
			}
		});
	}
	
	private void SetNetError() {
		((LoadingView)findViewById(R.id.LoadingView)).SetNetErro();
	}
	private void setWaitVisble() {
		((LoadingView)findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
	}
	private void setWaitGone() {
		((LoadingView)findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View arg0) {
		
	}

	
	class MyAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		
		public MyAdapter(){
			mInflater = LayoutInflater.from(GuideListActivity.this);
		}

		@Override
		public int getCount() {
			return mListBean.size();
		}

		@Override
		public Object getItem(int position) {
			return mListBean.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; no stable ids come from the beans.
			return position;
		}
		
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their previous text, label and listeners, which is why every
			// field below is set again on each call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.info_list_item, null);
				holder.info_icon = (ImageView) convertView.findViewById(R.id.info_icon);
				holder.info_name = (TextView) convertView.findViewById(R.id.info_name);
				holder.info_desc = (TextView) convertView.findViewById(R.id.info_desc);
				holder.info_time = (TextView) convertView.findViewById(R.id.info_time);
				holder.bt_download = (Button)convertView.findViewById(R.id.bt_download);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (TextUtils.isEmpty(mListBean.get(position).getTitle_img())) {
				holder.info_icon.setBackgroundResource(R.drawable.ic_launcher);
			} else {
				mImagetLoader.displayImage(Constant.SERVER_HOST + mListBean.get(position).getTitle_img(),
						holder.info_icon);
			}
			holder.info_icon.setVisibility(View.GONE);
			holder.info_name.setText(mListBean.get(position).getTitle());
			holder.info_desc.setText(mListBean.get(position).getDescription());
			holder.info_time.setText(mListBean.get(position).getRelease_date());
			/**
			 * 有PDF时显示下载按钮，已下载完成的标记为"已下载"
			 * 
			 * 点击按钮：未登录则提示登录；已下载完成则打开文件；否则加入下载
			 */
			if(!TextUtils.isEmpty(mListBean.get(position).getPdf_url())){
				final String pdf_url = mListBean.get(position).getPdf_url();
				holder.bt_download.setText("下载");
				// The label changes only when both checks pass: the file exists locally and the
				// download manager reports the full URL (Constant.SERVER_HOST + pdf_url) as
				// finished. For example, pdf_url "/upload/a.pdf" gives the file name "a.pdf" and
				// the check "PDF/a.pdf".
				if(!TextUtils.isEmpty(pdf_url) && FileUtils.isFileExist
						("PDF/"+pdf_url.substring(pdf_url.lastIndexOf("/")+1,pdf_url.length()))){
					if(DownloadUtils.getDownloadMG(GuideListActivity.this).getDownStatus(Constant.SERVER_HOST+pdf_url.toString())){
						holder.bt_download.setText("已下载");
					}
				}
				// Shadows the activity's name field; the row title is captured for the click
				// handler.
				final String name = mListBean.get(position).getTitle();
				holder.bt_download.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A value of -1 is treated as not logged in, and no download starts.
						if(Constant_new.getAuthen() == -1){
							ToastUtil.makeText(GuideListActivity.this, "请登录后下载！");
						}else{
							// File absent: queue the download. File present but not marked
							// finished: queue it again. File present and finished: open the local
							// copy in DocDetailsActivityold using the download path plus the file
							// name.
							if(!FileUtils.isFileExist("PDF/"
									+pdf_url.substring(pdf_url.lastIndexOf("/")+1,pdf_url.length()))){
									DownloadUtils.download(Constant.SERVER_HOST+pdf_url, GuideListActivity.this);
									ToastUtil.makeText(GuideListActivity.this, "已添加下载，在PDF文件下："
											+pdf_url.substring(pdf_url.lastIndexOf("/")+1,pdf_url.length()));
							}else {
								if(DownloadUtils.getDownloadMG(GuideListActivity.this).getDownStatus(Constant.SERVER_HOST+pdf_url.toString())){
									Intent intent = new Intent(GuideListActivity.this,DocDetailsActivityold.class);
									intent.putExtra("name", name);
									intent.putExtra("path", FileUtils.getDownloadPath()
											+pdf_url.substring(pdf_url.lastIndexOf("/")+1,pdf_url.length()));
									startActivity(intent);
								}else{
									DownloadUtils.download(Constant.SERVER_HOST+pdf_url, GuideListActivity.this);
									ToastUtil.makeText(GuideListActivity.this, "已添加下载，在PDF文件下："
											+pdf_url.substring(pdf_url.lastIndexOf("/")+1,pdf_url.length()));
								}
							}
						}
						
					}
				});
				holder.bt_download.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE rather than GONE keeps the button's space, so rows with and without a
				// PDF line up.
				holder.bt_download.setVisibility(View.INVISIBLE);
			}

			// position is captured but the bean is read again at click time, so the click acts on
			// the current list. Rows with a PDF open the local viewer only when the file exists
			// and is finished, and otherwise show a toast; rows without one open
			// GuideDetailActivity with the entry id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(mListBean.get(position).getPdf_url())){
						String pdf_url = mListBean.get(position).getPdf_url();
							if(FileUtils.isFileExist("PDF/"
								+pdf_url.substring(pdf_url.lastIndexOf("/")+1,pdf_url.length()))
									&& DownloadUtils.getDownloadMG(GuideListActivity.this).
									getDownStatus(Constant.SERVER_HOST+ pdf_url.toString())){
						Intent intent = new Intent(GuideListActivity.this,
								DocDetailsActivityold.class);
						intent.putExtra("id", mListBean.get(position).getId());
						if(mListBean.get(position).getPdf_url() != null){
							intent.putExtra("pdf_url", mListBean.get(position).getPdf_url());
						}
						intent.putExtra("name", mListBean.get(position).getTitle());
						intent.putExtra("path", FileUtils.getDownloadPath()
								+pdf_url.substring(pdf_url.lastIndexOf("/")+1,pdf_url.length()));
						startActivity(intent);
					}else{
						ToastUtil.makeText(GuideListActivity.this,
								"请下载完成后浏览！");
					}
					}else{
						Intent intent = new Intent();
						intent.setClass(GuideListActivity.this, GuideDetailActivity.class);
						intent.putExtra("id",mListBean.get(position).getId());
						if(mListBean.get(position).getPdf_url() != null){
							intent.putExtra("pdf_url",mListBean.get(position).getPdf_url());
						} 
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
		
	};
	/**
	 * Caches the row's child views in the view tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView info_icon;
		TextView info_name;
		TextView info_desc;
		TextView info_time;
		Button bt_download;
	}

}
