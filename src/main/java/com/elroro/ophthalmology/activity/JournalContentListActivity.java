/*
 * Fetches the items for the int "id" extra of the launching Intent and shows them in a ListView,
 * last parsed item first. onCreate builds the title bar and the list, then getDate sends the
 * request through NetUtil.get_MAGAZINE_LIST. On success the body is parsed by ParserJson into
 * mListBean and the adapter is notified; on failure the LoadingView switches to its error state.
 * MyAdapter and the row click listener both index mListBean from the end, so a row and the item it
 * opens stay matched. Each row whose bean has a pdf_url gets a button that opens the downloaded
 * PDF or starts its download.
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
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.JournalContentBean;
import com.elroro.ophthalmology.download.DownloadUtils;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.Constant_new;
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

public class JournalContentListActivity extends BaseUserActivity {

	private TitleBar mBar;
	/**
	 * Each successful response replaces this reference. The adapter holds no copy and reads the
	 * field on every call, so the new list shows once notifyDataSetChanged runs.
	 */
	private List<JournalContentBean> mListBean = new ArrayList<JournalContentBean>();
	private ListView content_list;
	private MyAdapter mAdapter;
	/**
	 * Defaults to -1 when the Intent carries no "id" extra, and is passed unchanged to the
	 * request.
	 */
	private int id = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_contentlist);

		id = getIntent().getIntExtra("id", -1);

		setTitle();

		initView();

		// Runs after initView so that mAdapter already exists when the success callback notifies
		// it.
		getDate();
	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("期刊列表");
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
				// the list is shown in reverse order
				Intent it = new Intent();
				it.setClass(JournalContentListActivity.this,
						JournalContentDetailsActivity.class);
				// Maps the row back to its bean: with 5 items, position 0 reads index 4 and
				// position 4 reads index 0, matching getView.
				it.putExtra("id", mListBean.get(mListBean.size() - position - 1).getId());
				startActivity(it);
			}

		});
	}

	public void getDate() {
		setWaitVisble();
		// onSuccess hides the loading view; onFailure leaves it visible and switches it to its
		// error state.
		NetUtil.get_MAGAZINE_LIST(id,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setWaitGone();
				try {
					String result = new String(responseBody, "UTF-8");
					Log.e(result, result);
					mListBean = ParserJson.JournalContentlsitParser(result);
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
	
	private void SetNetError() {
		((LoadingView) findViewById(R.id.LoadingView)).SetNetErro();
	}

	private void setWaitVisble() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
	}

	private void setWaitGone() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	}

	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = LayoutInflater.from(JournalContentListActivity.this);
		}

		public int getCount() {
			return mListBean.size();
		}

		public Object getItem(int position) {
			return mListBean.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder tag. The issue button's visibility is set in
		 * both branches, so a recycled row never shows another item's button.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.journal_content_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.info = (TextView) convertView.findViewById(R.id.tv_info);
				holder.issue = (TextView) convertView.findViewById(R.id.tv_issue);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Index size - position - 1 reverses the list: with 3 items, row 0 shows
			// mListBean.get(2).
			holder.name.setText(mListBean.get(mListBean.size() - position - 1).getTitle());
			holder.time.setText(mListBean.get(mListBean.size() - position - 1).getShort_title());
			holder.info.setText("作者："+mListBean.get(mListBean.size() - position - 1).getAuthor());
			if(!TextUtils.isEmpty(mListBean.get(mListBean.size() - position - 1).getPdf_url())){
				final String pdf_url = mListBean.get(mListBean.size() - position - 1).getPdf_url();
				if(!TextUtils.isEmpty(pdf_url)){
					// The file name is the part of pdf_url after its last slash, so
					// "/files/x/a.pdf" is checked as "PDF/a.pdf". A url with no slash is used
					// whole, because lastIndexOf returns -1.
					if(FileUtils.isFileExist("PDF/"
							+ pdf_url.substring(pdf_url.lastIndexOf("/") + 1, pdf_url.length()))) {
						holder.issue.setText("已下载");
					} else {
						holder.issue.setText("下载");
					}
				}
				final String name = mListBean.get(mListBean.size() - position - 1).getTitle();
				holder.issue.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Unless Constant_new.getAuthen() returns 1, a click only shows a
								// toast.
								if(Constant_new.getAuthen()!=1){
									ToastUtil.makeText(JournalContentListActivity.this, "请您实名认证后应用");
									return;
								}
								// Existence is checked again at click time, because a download
								// started by an earlier click may have finished after the label
								// was set.
								if(FileUtils.isFileExist("PDF/"
										+ pdf_url.substring(pdf_url.lastIndexOf("/") + 1, pdf_url.length()))) {
									Intent in = new Intent(JournalContentListActivity.this, DocDetailsActivityold.class);
									in.putExtra("name", name);
									in.putExtra("path", FileUtils.getDownloadPath()
											+ pdf_url.substring(pdf_url.lastIndexOf("/") + 1, pdf_url.length()));
									startActivity(in);
								} else {
									// The relative pdf_url is appended to Constant.SERVER_HOST to
									// form the download address. The toast shows the same file
									// name that the existence check uses.
									DownloadUtils.download(Constant.SERVER_HOST+pdf_url, JournalContentListActivity.this);
									ToastUtil.makeText(JournalContentListActivity.this, "已添加下载，在PDF文件下："
											+pdf_url.substring(pdf_url.lastIndexOf("/") + 1, pdf_url.length()));
								}
							}
						});
				holder.issue.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE keeps the button's space, so rows with and without a PDF keep the same
				// layout.
				holder.issue.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}
	

	class ViewHolder {
		TextView name, time, info,issue;
	}
}
