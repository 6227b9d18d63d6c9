/*
 * Shows a list of categories, each stored as an "id#name" string, and returns the chosen one to
 * the caller. Items come from the "bl_type" string-list extra. When that list is empty and the
 * "isShequ" extra is true, they are fetched with NetUtil.get_community and appended instead.
 * Tapping a row sets result code 100 with the id and the name split at '#', then finishes.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.CommunityBean;
import com.elroro.ophthalmology.model.ChanneModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BcListActivity extends Activity implements View.OnClickListener{
	private ListView mList;
	private MyAdapter mMyAdapter;
	private LoadingView loading_view;
	/**
	 * Every entry must contain a '#', since both the row text and the result read index 1 of the
	 * split.
	 */
	private List<String> mFl_list=new ArrayList<String>();
	private boolean isShequ = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bc_list);
		loading_view = (LoadingView) findViewById(R.id.LoadingView);
		// A missing extra yields null, which is replaced by an empty list so the adapter's size
		// and get calls have a list to read.
		mFl_list=getIntent().getStringArrayListExtra("bl_type");
		if(mFl_list==null){
			mFl_list=new ArrayList<String>();
		}
		initTitle();
		inintView();
		// The fetch starts only when the caller passed no categories and asked for the community
		// list.
		isShequ = getIntent().getBooleanExtra("isShequ", false);
		if(mFl_list.size()==0&&isShequ){
			initData();
		}
	}
	/**
	 * 显示网络错误
	 */
	private void SetNetError(){
		mList.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
		loading_view.SetNetErro();
	}
	/**
	 * 显示加载视图
	 */
	private void setWaitVisble(){
		mList.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏加载视图
	 */
	private void setWaitGone(){
		loading_view.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
	}
	private void initData(){
		setWaitVisble();
		NetUtil.get_community(new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The loading view is hidden before decoding and parsing, so the list becomes
					// visible even if they then fail.
					BcListActivity.this.setWaitGone();
					String responseSting = new String(responseBody,"UTF-8");
					CommunityBean cb = ParserJson.CommunityParser(responseSting);
					for(int i=0;i<cb.getChanneList().size();i++){
						// 每项格式为 "频道id#频道名称"
						String bl_item = ((ChanneModel) cb.getChanneList().get(i)).getChannel_id()+"#"+((ChanneModel) cb.getChanneList().get(i)).getChannel_name();
						mFl_list.add(bl_item);
					}
					mMyAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the list is hidden and the loading view shows its network-error
				// state.
				BcListActivity.this.SetNetError();
			}
		});
	}
	private void inintView(){
		loading_view = (LoadingView) findViewById(R.id.LoadingView);
		loading_view.setVisibility(View.GONE);
		mList=(ListView) findViewById(R.id.list);
		mMyAdapter=new MyAdapter();
		mList.setAdapter(mMyAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// For "12#Retina" the result carries bc_list_item_id "12" and bc_list_item_name
				// "Retina".
				intent.putExtra("bc_list_item_id", mFl_list.get(position).split("#")[0]);
				intent.putExtra("bc_list_item_name", mFl_list.get(position).split("#")[1]);
				setResult(100, intent);
				finish();
			}
		});

	}
	/**
	 * 初始化标题栏
	 */
	private void initTitle(){
		((TextView)findViewById(R.id.titlebar_centerview)).setText("新分类");
		((Button)findViewById(R.id.titlebar_rightview)).setVisibility(View.GONE);
		Button titlebar_leftview=(Button)findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setBackgroundResource(R.drawable.icon_back);
		titlebar_leftview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		
	}
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mFl_list.size();
		}
		@Override
		public Object getItem(int position) {
			return mFl_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			if(convertView==null){
				holder=new MyHolder();
				convertView=LayoutInflater.from(BcListActivity.this).inflate(R.layout.bc_list_item, null);
				holder.tv=(TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(holder);
			}else{
				holder=(MyHolder) convertView.getTag();
			}
			// Each row shows only the name part after the '#'.
			holder.tv.setText(mFl_list.get(position).split("#")[1]);
			return convertView;
		}
		class MyHolder{
			TextView tv;
		}
	}

}
