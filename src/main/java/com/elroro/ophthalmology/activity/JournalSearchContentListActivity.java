/*
 * Searches by the text typed into et_search and lists the results in a ListView, in the order the
 * parser returns them. Nothing is fetched in onCreate. Tapping tv_search rejects empty text;
 * otherwise getDate sends the text through NetUtil.get_MAGAZINE_SEARCH, replaces mListBean with
 * the parsed response and notifies the adapter. A row tap opens JournalContentDetailsActivity for
 * the bean at the same position. Each row whose bean has a pdf_url gets a button that opens the
 * downloaded PDF or starts its download. The LoadingView is shown for each request, then hidden on
 * success or switched to its error state on failure.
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
import android.widget.EditText;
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

public class JournalSearchContentListActivity extends BaseUserActivity {

	private TitleBar mBar;
	/**
	 * Each successful search replaces this reference. The adapter reads it on every call, so the
	 * list shows the results of the latest request whose success callback ran.
	 */
	private List<JournalContentBean> mListBean = new ArrayList<JournalContentBean>();
	private ListView content_list;
	private EditText et_search;
	private TextView tv_search;
	private MyAdapter mAdapter;
	/**
	 * Read from the "id" Intent extra with -1 as the default. The search request sends only the
	 * typed text.
	 */
	private int id = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_search_contentlist);

		id = getIntent().getIntExtra("id", -1);

		setTitle();

		initView();
	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("期刊搜索");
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
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text stops here with a toast, so no request is sent and the current
				// results stay listed.
				if (TextUtils.isEmpty(et_search.getText().toString())) {
					ToastUtil.makeText(JournalSearchContentListActivity.this, "搜索条件不能为空");
					return;
				}
				getDate();
			}
		});
		content_list = (ListView) findViewById(R.id.content_list);
		mAdapter = new MyAdapter();
		content_list.setAdapter(mAdapter);
		content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent();
				it.setClass(JournalSearchContentListActivity.this,
						JournalContentDetailsActivity.class);
				// Positions map straight to list indices, so tapping row 2 opens mListBean.get(2),
				// matching getView.
				it.putExtra("id", mListBean.get(position).getId());
				startActivity(it);
			}

		});
	}

	public void getDate() {
		setWaitVisble();
		// Appending "" turns the Editable into its String text. Each tap sends a new request, so
		// the list shows the response whose success callback runs last.
		NetUtil.get_MAGAZINE_SEARCH(et_search.getText()+"",new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setWaitGone();
				try {
					String result = new String(responseBody, "UTF-8");
					Log.e(result, result);
					mListBean.clear();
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
			mInflater = LayoutInflater.from(JournalSearchContentListActivity.this);
		}

		public int getCount() {
			// Uses the current mListBean reference, so a new search shows once
			// notifyDataSetChanged runs.
			return mListBean.size();
		}

		public Object getItem(int position) {
			return mListBean.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder tag. The issue button's text and visibility are
		 * set on every bind, so a recycled row never keeps another item's label or button state.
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
			holder.name.setText(mListBean.get(position).getTitle());
			holder.time.setText(mListBean.get(position).getShort_title());
			holder.info.setText("作者："+mListBean.get(position).getAuthor());
			if(!TextUtils.isEmpty(mListBean.get(position).getPdf_url())){
				final String pdf_url = mListBean.get(position).getPdf_url();
				holder.issue.setText("下载");
				if(!TextUtils.isEmpty(pdf_url)){
					if (FileUtils.isFileExist("PDF/"
							+ pdf_url.substring(pdf_url.lastIndexOf("/") + 1, pdf_url.length()))) {
						holder.issue.setText("已下载");
					}
				}
				// The viewer's "name" extra gets the magazine name, not the article title.
				final String name = mListBean.get(position).getMagazine_name();
				holder.issue.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Unless Constant_new.getAuthen() returns 1, a click only shows a
								// toast and neither opens nor downloads anything.
								if(Constant_new.getAuthen()!=1){
									ToastUtil.makeText(JournalSearchContentListActivity.this, "请您实名认证后应用");
									return;
								}
								// Rechecked at click time, since a download started earlier may
								// have completed after the row was bound. If the file exists, the
								// viewer gets FileUtils.getDownloadPath() plus the file name.
								if(FileUtils.isFileExist("PDF/"
										+ pdf_url.substring(pdf_url.lastIndexOf("/") + 1, pdf_url.length()))) {
									Intent in = new Intent(JournalSearchContentListActivity.this, DocDetailsActivityold.class);
									in.putExtra("name", name);
									in.putExtra("path", FileUtils.getDownloadPath()
											+ pdf_url.substring(pdf_url.lastIndexOf("/") + 1, pdf_url.length()));
									startActivity(in);
								} else {
									// Downloads from Constant.SERVER_HOST followed by the relative
									// pdf_url. The toast reports the file name taken after the
									// last slash.
									DownloadUtils.download(Constant.SERVER_HOST+pdf_url, JournalSearchContentListActivity.this);
									ToastUtil.makeText(JournalSearchContentListActivity.this, "已添加下载，在PDF文件下："
											+pdf_url.substring(pdf_url.lastIndexOf("/") + 1, pdf_url.length()));
								}
							}
						});
				holder.issue.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE keeps the button's space, so rows without a PDF line up with rows that
				// have one.
				holder.issue.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}
	

	class ViewHolder {
		/**
		 * Holds the child views of one row. It is stored as the row's tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		TextView name, time, info,issue;
	}
}
