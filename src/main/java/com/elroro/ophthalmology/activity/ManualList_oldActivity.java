/*
 * Shows the list of manual channels for the channel id and title passed in the starting Intent,
 * and opens a channel's detail page on tap. onCreate reads the extras, sets up the title bar,
 * builds the list with its adapter, and then getDate requests the data while the loading view is
 * visible. On success the parsed models replace mList, and the adapter, which reads mList on every
 * call, redraws. On failure the loading view switches to its network-error state.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.model.ManualModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ManualList_oldActivity extends BaseUserActivity implements View.OnClickListener {
	
	private int id;
	
	private ListView content_list;
	private MyAdapter mAdapter;
	private List<ManualModel> mList = new ArrayList<ManualModel>();

	private TitleBar mBar;
	private String name="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_manual_list);
	    // Defaults to -1 when the caller puts no "id" extra, and that value is sent to the server
	    // unchanged.
	    id = getIntent().getIntExtra("id",-1);
	    name = getIntent().getStringExtra("name");
	    setTitle();
	    initView();
	    // Must run after initView, because the success callback calls notifyDataSetChanged on
	    // mAdapter, which is created there.
	    getDate();
	}
	private void setTitle(){
		mBar=(TitleBar)findViewById(R.id.titleactionbar);
		mBar.setTitle(name);
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		mBar.setRigtHide();
	}
	private void initView() {
		content_list = (ListView) findViewById(R.id.content_list);
		mAdapter=new MyAdapter();
		content_list.setAdapter(mAdapter);
		content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				Intent mIntent = new Intent();
				mIntent.setClass(ManualList_oldActivity.this,ManualDetailActivity.class);
				// Position indexes mList, the same list the adapter draws, so row n maps to the
				// nth parsed model.
				mIntent.putExtra("id", mList.get(position).getChannel_id());
				// The detail screen loads SERVER_HOST + weburl + id: the server's page of a channel.
				mIntent.putExtra("weburl", "manual/section?id=");
				startActivity(mIntent);
			}
		});
	}
	public void getDate(){
		setWaitVisble();
		NetUtil.get_MANUAL_LIST(id,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setWaitGone();
				try {
					// UTF-8 is a charset every Java runtime must support, so the catch below is
					// not reached in practice.
					String responseSting = new String(responseBody,"UTF-8");
					Log.e(responseSting, responseSting);
					// Assigns a new list rather than filling the old one; this works because
					// MyAdapter reads the outer mList field in each call instead of keeping its
					// own copy.
					mList = ParserJson.ManualModelParser(responseSting);
					mAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				SetNetError();
			}
		});
	}
	/**
	 * getItemId returns the position, so the itemId passed to the click listener equals the
	 * position.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		public MyAdapter() { 
			mInflater = LayoutInflater.from(ManualList_oldActivity.this);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder mHolder;
			// Only a fresh row inflates the layout and builds a holder; a recycled row reuses the
			// holder stored in its tag and skips findViewById.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.expandable_list_child,null);
				mHolder.tv_name = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.tv_name.setText(mList.get(position).getChannel_name());
			return convertView;
		}

	}
	class ViewHolder {
		TextView tv_name;
	}

	/**
	 * All three helpers look up the same LoadingView by id, so the wait state and the error state
	 * share one view.
	 */
	private void SetNetError() {
		((LoadingView)findViewById(R.id.LoadingView)).SetNetErro();
	}
	@SuppressWarnings("rawtypes")
	private void setWaitVisble(){
		((LoadingView)findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
	}
	@SuppressWarnings("rawtypes")
	private void setWaitGone(){
		((LoadingView)findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
	
	}
}
