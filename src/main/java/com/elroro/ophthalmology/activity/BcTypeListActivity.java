/*
 * Loads course-type names from NetUtil.get_CASE_COURSECAT as soon as it is created, shows them in
 * a list and returns the tapped name to the caller. The loading view covers the list while the
 * request runs and gives way to the list on success. On failure it switches to a network-error
 * state and shows a toast. The chosen name comes back under "bc_type_item_name" with result code
 * 100.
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
import android.widget.Toast;

import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BcTypeListActivity extends Activity implements View.OnClickListener{
	private ListView mList;
	private MyAdapter mMyAdapter;
	/**
	 * Starts empty, so the adapter reports zero rows until the response arrives; on success this
	 * field is replaced by the parser's list rather than filled in place.
	 */
	private List<String> mFl_list=new ArrayList<String>();
	private LoadingView loading_view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bc_list);
		loading_view = (LoadingView) findViewById(R.id.LoadingView);
		initTitle();
		inintView();
		initData();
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
		NetUtil.get_CASE_COURSECAT(new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String responseSting = new String(responseBody,"UTF-8");
					System.out.println("responseSting----->"+responseSting);
					// The adapter reads mFl_list on every call, so pointing the field at the new
					// list and then notifying is enough to redraw the rows.
					mFl_list=ParserJson.bcTypeParser(responseSting);
					System.out.println("mFl_list------>"+mFl_list.size());
					mMyAdapter.notifyDataSetChanged();
					// Hidden only after the adapter is notified; if decoding throws, the loading
					// view stays up.
					setWaitGone();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				BcTypeListActivity.this.SetNetError();
				Toast.makeText(BcTypeListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void inintView(){
		loading_view = (LoadingView) findViewById(R.id.LoadingView);
		// Hidden at first, but initData, which runs right after, shows it again before sending the
		// request.
		loading_view.setVisibility(View.GONE);
		mList=(ListView) findViewById(R.id.list);
		mMyAdapter=new MyAdapter();
		mList.setAdapter(mMyAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// Unlike BcListActivity, the entry is returned whole, with no '#' split.
				intent.putExtra("bc_type_item_name", mFl_list.get(position));
				setResult(100, intent);
				finish();
			}
		});
		
	}
	private void initTitle(){
		((TextView)findViewById(R.id.titlebar_centerview)).setText("选择病程类型");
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
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			if(convertView==null){
				holder=new MyHolder();
				convertView=LayoutInflater.from(BcTypeListActivity.this).inflate(R.layout.bc_list_item, null);
				holder.tv=(TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(holder);
			}else{
				holder=(MyHolder) convertView.getTag();
			}
			holder.tv.setText(mFl_list.get(position));
			return convertView;
		}
		class MyHolder{
			TextView tv;
		}
		
	}

}
