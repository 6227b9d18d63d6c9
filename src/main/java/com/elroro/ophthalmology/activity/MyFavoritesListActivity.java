/*
 * Lists the user's favorites of one category, chosen by the "type" extra. Each onResume calls
 * getDate, which shows the loading view, requests NetUtil.get_FAVORITES(type), parses the reply
 * with ParserJson.NewsBeanParser into mListBean and refreshes MyAdapter. The adapter reads
 * mListBean directly, so replacing the list and then calling notifyDataSetChanged is enough to
 * redraw. An item click routes by type to a detail screen; type 4 opens an already downloaded PDF
 * or a guide page, depending on whether the item has a PDF URL.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.NewsBean;
import com.elroro.ophthalmology.download.DownloadUtils;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.FileUtils;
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

public class MyFavoritesListActivity extends BaseUserActivity implements View.OnClickListener{

	private TitleBar mBar;
	private ListView content_list;
	private MyAdapter mAdapter;
	/**
	 * Starts empty, so the list shows no rows until the first response; each response replaces the
	 * whole list rather than appending to it.
	 */
	private List<NewsBean> mListBean = new ArrayList<NewsBean>();
	/**
	 * This is -1 when the extra is missing; that value is still sent in the request and matches no
	 * click case.
	 */
	private int type;
	private int id;
	private String name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph_list);
		type = getIntent().getIntExtra("type", -1);
		setTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched again every time the screen returns to the foreground, not only when
		// it is created.
		getDate();
	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("收藏列表");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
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

		content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent i = new Intent();
				// The extra key differs by type: types 1 and 2 send "ListView_id", while types 3,
				// 4 and 5 send "id".
				switch (type) {
				case 1:
					i.setClass(MyFavoritesListActivity.this, InfoDetailsActivity.class);
					i.putExtra("ListView_id", mListBean.get(position).getId());
					startActivity(i);
					break;
				case 2:
					i.setClass(MyFavoritesListActivity.this,
							LectureDetailsActivity.class);
					i.putExtra("ListView_id", mListBean.get(position).getId());
					startActivity(i);
					break;
				case 3:
					i.setClass(MyFavoritesListActivity.this,
							JournalContentDetailsActivity.class);
					i.putExtra("id", mListBean.get(position).getId());
					startActivity(i);
					break;
				case 4:
					// A guide with a PDF URL takes the local-file branch; a guide without one
					// opens GuideDetailActivity.
					if (!TextUtils.isEmpty((mListBean.get(position).getPdf_url()))){
						 String path=mListBean.get(position).getPdf_url();
						// The file name is the text after the last slash; for example,
						// "/files/g/a.pdf" gives "a.pdf". A path with no slash gives lastIndexOf
						// -1, so the whole path is used.
						String  format=path.substring(path.lastIndexOf("/")+1,path.length());
						// The PDF opens only if the file exists under "PDF/" and the download
						// manager reports the full URL (SERVER_HOST plus the path) as downloaded;
						// otherwise a toast points the user to the guide section.
						if (FileUtils.isFileExist("PDF/"+format)&&DownloadUtils.getDownloadMG(MyFavoritesListActivity.this).getDownStatus(Constant.SERVER_HOST+path)) {
							Intent intent = new Intent(MyFavoritesListActivity.this, DocDetailsActivityold.class);
							intent.putExtra("id", mListBean.get(position).getId());
							if (mListBean.get(position).getPdf_url() != null) {
								intent.putExtra("pdf_url", mListBean.get(position).getPdf_url());
							}
							intent.putExtra("name", mListBean.get(position).getName());
							intent.putExtra("path", FileUtils.getDownloadPath() + format);
							startActivity(intent);
						}else{
							ToastUtil.makeText(MyFavoritesListActivity.this,"请去临床指南中下载！");
						}
					}else{
						i.setClass(MyFavoritesListActivity.this,
								GuideDetailActivity.class);
						i.putExtra("id", mListBean.get(position).getId());
						if (mListBean.get(position).getPdf_url() != null) {
							i.putExtra("pdf_url", mListBean.get(position).getPdf_url());
						}
						startActivity(i);
					}
					break;
				case 5:
					i.setClass(MyFavoritesListActivity.this,
							GraphDetailActivity.class);
					i.putExtra("id", mListBean.get(position).getId());
					startActivity(i);
					break;
				}
			}
		});
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public MyAdapter() {
			mInflater = LayoutInflater.from(MyFavoritesListActivity.this);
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
			// Rows use their position as the id; the click handler indexes mListBean by position,
			// not by this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled; the ViewHolder stored in the tag avoids repeating the
			// findViewById lookups on reuse.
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

			// Items without an image hide the icon; otherwise the image is loaded from SERVER_HOST
			// plus the item's relative path.
			if (TextUtils.isEmpty(mListBean.get(position).getTitle_img())) {
				holder.info_icon.setBackgroundResource(R.drawable.ic_launcher);
				holder.info_icon.setVisibility(View.GONE);
			} else {
				holder.info_icon.setVisibility(View.VISIBLE);
				mImagetLoader.displayImage(Constant.SERVER_HOST
						+ mListBean.get(position).getTitle_img(),
						holder.info_icon);
			}
			holder.info_name.setText(mListBean.get(position).getTitle());
			holder.info_desc.setText(mListBean.get(position).getDescription());
			holder.info_time.setText(mListBean.get(position).getRelease_date());
			return convertView;
		}

	}

	class ViewHolder {
		ImageView info_icon;
		TextView info_name;
		TextView info_desc;
		TextView info_time;
	}

	public void getDate() {
		// Success hides the loading view, while failure leaves it visible and switches it into its
		// network-error state.
		setWaitVisble();
		NetUtil.get_FAVORITES(type, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				setWaitGone();
				try {
					String responseSting = new String(responseBody, "UTF-8");
					// The response body is used as both the log tag and the message.
					Log.e(responseSting, responseSting);
					// Replaces the list reference that getCount, getItem and getView read, so the
					// following notify redraws with the new data.
					mListBean = ParserJson.NewsBeanParser(responseSting);
					mAdapter.notifyDataSetChanged();

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] responseBody,
					Throwable arg3) {
				// The body can be null on failure, so it is decoded only when present; the error
				// view is shown in either case.
				if (responseBody != null) {
					try {
						String responseSting = new String(responseBody, "UTF-8");
						Log.e(responseSting, responseSting);

					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
				SetNetError();
			}
		});
	}

	private void SetNetError() {
		LoadingView mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		mLoadingView.SetNetErro();
	};

	private void setWaitVisble() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
	};

	private void setWaitGone() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	};

	/**
	 * Empty: in this class only the ListView gets a listener, and that is an item-click listener.
	 */
	@Override
	public void onClick(View v) {
	}
}
