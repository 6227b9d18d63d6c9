/*
 * Shows a list of eye-examination entries fetched from the server and opens an entry's attached
 * images in a pager. onCreate sets up the title bar, then the list and adapter, then starts the
 * request, so the adapter exists before the response handler notifies it. While the request runs,
 * the loading view replaces the list. On success the response is parsed into the list field and
 * the list is shown; on failure the loading view shows a network error. The adapter reads the list
 * field on every call, so swapping in the parsed list and notifying the adapter is enough to
 * redraw.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.CheckEyeBean;
import com.elroro.ophthalmology.model.CheckEyeModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CheckEyeActivity extends BaseUserActivity implements
		View.OnClickListener {

	/**
	 * Replaced as a whole when a response arrives, not filled in place; it stays empty until then,
	 * so the list shows no rows.
	 */
	private List<CheckEyeBean> list = new ArrayList<CheckEyeBean>();
	private MyAdapter myAdapter;

	private LoadingView loading_view;

	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eye_use_drugs);
		initTitle();
		initview();
		initData();

	}

	private void initData() {

		setWaitVisble();
		NetUtil.get_TOOLS_CHECK(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// The list is made visible before parsing, so if the bytes cannot be decoded
					// as UTF-8 the list stays visible and empty.
					setWaitGone();

					String responseSting = new String(responseBody, "UTF-8");
					System.out.println("MrListActivity--responseSting>"
							+ responseSting);
					// Assigning a new list is seen by the adapter because its methods read this
					// field on each call rather than keeping their own reference.
					list = ParserJson.checkEyeParser(responseSting);
					myAdapter.notifyDataSetChanged();

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				SetNetError();

			}

		});
	}

	private void initview() {

		loading_view = (LoadingView) findViewById(R.id.LoadingView);
		mListView = (ListView) findViewById(R.id.list);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each attachment's relative URL is prefixed with Constant.SERVER_HOST; for
				// example, two attachments give a two-element array of full URLs. An entry with no
				// attachments passes an empty array.
				int length = list.get(position).getAttlist().size();
				String uri[] = new String[length];
				for (int i = 0; i < length; i++) {

					uri[i] = Constant.SERVER_HOST
							+ ((CheckEyeModel) list.get(position).getAttlist().get(i)).getUrl();
				}
				Intent intent = new Intent();
				intent.putExtra("image_urls", uri);
				// The pager always opens at the first image, whichever attachment exists.
				intent.putExtra("image_index", 0);
				intent.setClass(CheckEyeActivity.this,
						ImagePagerActivity.class);
				CheckEyeActivity.this.startActivity(intent);
			}

		});

	}

	private void initTitle() {
		((TextView) findViewById(R.id.titlebar_centerview)).setText("眼科检查");
		((Button) findViewById(R.id.titlebar_rightview))
				.setVisibility(View.GONE);

		Button titlebar_leftview = (Button) findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setBackgroundResource(R.drawable.icon_back);
		titlebar_leftview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	/**
	 * Hides the list and keeps the loading view visible, now in its error state. Nothing in this
	 * class issues the request again.
	 */
	private void SetNetError() {
		mListView.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
		loading_view.SetNetErro();
	}

	/**
	 * 网络请求时等待
	 */
	private void setWaitVisble() {
		mListView.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
	}

	private void setWaitGone() {
		loading_view.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

	}
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			if (view == null) {
				holder = new Holder();
				view = LayoutInflater.from(CheckEyeActivity.this).inflate(R.layout.activity_eye_check_item, null);
				holder.tv = (TextView) view.findViewById(R.id.textView);
				holder.tv_title = (TextView) view.findViewById(R.id.textView_title);
				holder.iv = (ImageView) view.findViewById(R.id.imageView);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.tv.setText(list.get(position).getDescription());
			holder.tv_title.setText(list.get(position).getTitle());
			// The title image path is relative as well and gets the same server prefix as the
			// attachment URLs.
			mImagetLoader.displayImage(Constant.SERVER_HOST
					+ list.get(position).getTitle_img(), holder.iv,
					mImageListener);
			return view;
		}

		class Holder {
			TextView tv;
			TextView tv_title;
			ImageView iv;
		}

	}


}
