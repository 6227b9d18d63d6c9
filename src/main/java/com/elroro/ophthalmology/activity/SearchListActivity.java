/*
 * Searches news by the keyword typed in the search box and lists the results, each of which opens
 * a detail screen. The search button rejects an empty query with a toast. Otherwise getDate shows
 * the loading view, sends the query, and on success replaces mBean with the parsed list and
 * refreshes MyAdapter, which builds one row per NewsBean. Tapping a row starts InfoDetailsActivity
 * with the item id in the "ListView_id" extra.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.NewsBean;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.elroro.ophthalmology.view.XListView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchListActivity extends BaseUserActivity implements
		OnClickListener {
	private TitleBar mBar;
	/**
	 * Current results, replaced rather than appended by each successful search and read by every
	 * adapter method.
	 */
	private List<NewsBean> mBean = new ArrayList<NewsBean>();
	private MyAdapter myAdapter;
	private EditText et_search;
	private TextView tv_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		initTitle();
	}

	private void initTitle() {
		Button titlebar_leftview = (Button) findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setBackgroundResource(R.drawable.btn_back);
		titlebar_leftview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button titlebar_rightview = (Button) findViewById(R.id.titlebar_rightview);
		titlebar_rightview.setVisibility(View.GONE);

		TextView textView = (TextView) findViewById(R.id.titlebar_centerview);
		textView.setText("搜索资讯");
	}

	private void initView() {
		XListView listView = (XListView) this.findViewById(R.id.xlist);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a fully empty query is rejected; a query of spaces counts as text and is
				// sent.
				if (TextUtils.isEmpty(et_search.getText().toString())) {
					ToastUtil.makeText(SearchListActivity.this, "搜索条件不能为空");
				} else {
					getDate();
				}
			}
		});

	}

	public void getDate() {
		setWaitVisble();

		// The query is read from the box here rather than passed in, so the text sent is the box's
		// content at request time.
		NetUtil.get_INFO_SEARCH(et_search.getText().toString(),
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// The loading view hides before decoding, so it is gone even if decoding
						// throws.
						setWaitGone();
						try {
							String string = new String(responseBody, "UTF-8");
							Log.e(string, string);
							// The old list is cleared and then replaced by the parser's list, so
							// results from an earlier search never mix with new ones.
							mBean.clear();
							mBean = ParserJson.NewsBeanParser(string);
							myAdapter.notifyDataSetChanged();

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// Failure switches the loading view, still visible from setWaitVisble, to
						// its error state and keeps the previous results.
						SetNetError();

					}
				});
	}

	/**
	 * Each of these helpers looks the loading view up again instead of keeping it in a field.
	 */
	private void SetNetError() {
		LoadingView loadingview = (LoadingView) findViewById(R.id.LoadingView);
		loadingview.SetNetErro();

	}

	private void setWaitVisble() {
		LoadingView loadingview = (LoadingView) findViewById(R.id.LoadingView);
		loadingview.setVisibility(View.VISIBLE);

	}

	private void setWaitGone() {
		LoadingView loadingview = (LoadingView) findViewById(R.id.LoadingView);
		loadingview.setVisibility(View.GONE);

	}

	/**
	 * Opens DocDetailsActivityold with no extras.
	 */
	public void goDoc(View v) {
		Intent intent = new Intent(this, DocDetailsActivityold.class);
		startActivity(intent);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as no rows.
			return mBean != null ? mBean.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mBean != null ? mBean.get(position) : position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder myHolder = null;
			// The holder caches the row's views, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchListActivity.this)
						.inflate(R.layout.activity_lecture_list_item, null);
				myHolder = new MyHolder();
				myHolder.im = (ImageView) convertView.findViewById(R.id.im);
				myHolder.title = (TextView) convertView.findViewById(R.id.title);
				myHolder.time = (TextView) convertView.findViewById(R.id.time);
				myHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				myHolder.zan = (TextView) convertView.findViewById(R.id.zan);
				myHolder.root = (LinearLayout) convertView
						.findViewById(R.id.root);
				convertView.setTag(myHolder);
			} else {
				myHolder = (MyHolder) convertView.getTag();
			}
			final NewsBean mNewsBean = mBean.get(position);
			// An empty image path falls back to the app logo. Setting an image on every bind also
			// replaces the picture left in a recycled row.
			if (TextUtils.isEmpty(mNewsBean.getTitle_img())) {
				myHolder.im.setImageResource(R.drawable.logo);
			} else {
				mImagetLoader.displayImage(Constant.SERVER_HOST
						+ mNewsBean.getTitle_img(), myHolder.im);
			}
			myHolder.title.setText(mNewsBean.getTitle());
			myHolder.time.setText(mNewsBean.getRelease_date());
			// The content line is always blank for search results.
			myHolder.content.setText("");
			myHolder.zan.setText("" + mNewsBean.getComment_num());
			myHolder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// This is the same extra key that ScientificDetailsActivity reads its item id
					// from.
					intent.putExtra("ListView_id", mNewsBean.getId());
					intent.setClass(SearchListActivity.this,
							InfoDetailsActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}

		class MyHolder {
			ImageView im;
			TextView title;
			TextView time;
			TextView content;
			TextView zan;
			LinearLayout root;
		}

		/**
		 * Opens ImagePagerActivity on the given URL array, starting at the image at index
		 * position.
		 */
		private void imageBrower(int position, String[] urls) {
			Intent intent = new Intent(SearchListActivity.this,
					ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
	}

}
