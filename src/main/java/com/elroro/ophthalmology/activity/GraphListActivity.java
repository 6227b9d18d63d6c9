/*
 * Lists the gallery entries of one category. onCreate reads the category id and name from the
 * intent, titles the bar with the name, attaches MyAdapter to the ListView, then requests the
 * list. The success handler replaces mListBean with the parsed list and notifies the adapter. The
 * adapter reads the field on every call, so it picks up the new list. Tapping a row opens
 * GraphDetailActivity with that row's bean id.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.NewsBean;
import com.elroro.ophthalmology.utils.Constant;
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

public class GraphListActivity extends BaseUserActivity implements
		OnClickListener {

	private TitleBar mBar;

	/**
	 * Overwritten in onCreate by the "name" extra. getStringExtra returns null when that extra is
	 * absent.
	 */
	private String name = "";

	/**
	 * Starts empty, so the adapter reports 0 rows until the response arrives. The field is
	 * reassigned rather than filled in place.
	 */
	private List<NewsBean> mListBean = new ArrayList<NewsBean>();

	private ListView content_list;

	private int id;
	private MyAdapter mAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph_list);
		// Category id, or -1 without the extra; it selects which gallery list is requested.
		id = getIntent().getIntExtra("id", -1);
		name = getIntent().getStringExtra("name");
		setTitle();
		initView();
		getDate();
	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle(name);
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mBar.setRigtHide();
	}

	private void initView() {
		content_list = (ListView) findViewById(R.id.content_list);
		mAdapter = new MyAdapter();
		content_list.setAdapter(mAdapter);
		content_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				Intent intent = new Intent();
				intent.setClass(GraphListActivity.this,
						GraphDetailActivity.class);
				// position indexes mListBean, the same list that getCount sizes, so a row maps to
				// its bean.
				intent.putExtra("id", mListBean.get(position).getId());
				GraphListActivity.this.startActivity(intent);
			}
		});
	}

	public void getDate() {
		setWaitVisble();
		NetUtil.get_GALLERY_LIST(id,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				setWaitGone();
				try {
					String responseSting = new String(responseBody, "UTF-8");
					Log.e(responseSting, responseSting);
					// notifyDataSetChanged makes the ListView ask the adapter again, and the
					// adapter now reads the new list.
					mListBean = ParserJson.NewsBeanParser(responseSting);
					mAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failure shows the loading view's network-error state instead of the list.
				SetNetError();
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

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = LayoutInflater.from(GraphListActivity.this);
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
			// Row ids are positions, not bean ids; the click handler gets the bean id from
			// mListBean itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates only when no recycled row is offered, and keeps the child views in a
			// ViewHolder tag to avoid repeated findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.info_list_item, null);
				holder.info_icon = (ImageView) convertView
						.findViewById(R.id.info_icon);
				holder.info_name = (TextView) convertView
						.findViewById(R.id.info_name);
				holder.info_desc = (TextView) convertView
						.findViewById(R.id.info_desc);
				holder.info_time = (TextView) convertView
						.findViewById(R.id.info_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With no title image, the loader is called with null for this view and the launcher
			// icon is set as the background. Every bind sets the icon, because rows are reused
			// across positions.
			if (TextUtils.isEmpty(mListBean.get(position).getTitle_img())) {
				mImagetLoader.displayImage(null, holder.info_icon);
				holder.info_icon.setBackgroundResource(R.drawable.ic_launcher);
			} else {
				// Like the detail URL, title_img is a server path prefixed with
				// Constant.SERVER_HOST.
				mImagetLoader.displayImage(Constant.SERVER_HOST
						+ mListBean.get(position).getTitle_img(),
						holder.info_icon);
			}
			holder.info_name.setText(mListBean.get(position).getTitle());
			holder.info_desc
					.setText(mListBean.get(position).getDescription());
			holder.info_time.setText(mListBean.get(position).getRelease_date());
			return convertView;
		}

	}

	/**
	 * Caches one row's four child views so a reused row can be bound without searching the layout.
	 */
	class ViewHolder {
		ImageView info_icon;
		TextView info_name;
		TextView info_desc;
		TextView info_time;
	}

}
