/*
 * Shows the entries of one handbook category as a pull-to-refresh list, under a header that
 * describes the parent handbook, and opens an entry when it is tapped. loadPage asks the server
 * for a batch starting at a given offset. Its success handler appends the parsed entries to items,
 * which the adapter reads, and sets noMoreData when a batch comes back empty. Pulling down reloads
 * from offset 0 and replaces the list; pulling up asks from items.size(). Tapping a PDF entry
 * either queues its download or opens the local copy; any other entry opens in a web view.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ShouCeBean;
import com.elroro.ophthalmology.download.DownloadUtils;
import unnamed.FileUtil;
import unnamed.ApiClient;
import unnamed.ToastUtil;

/**
 * Expects the extras mShouCeBean (the header handbook), typeId and title, which ShouCeActivityTwo
 * sends when one of its items is tapped.
 */
public class ShouCeActivityThree extends BaseUserActivity {

	private LoadingView loadingView;
	private PullToRefreshListView listView;//listview列表
	private ShouCeNextAdapter adapter;//适配器
	/**
	 * loadPage fills this list, and the adapter and click handler read it; its size is the offset
	 * for the next pull-up request.
	 */
	private ArrayList<ShouCeBean> items = new ArrayList<ShouCeBean>();//已加载的手册条目
	private ArrayList<ShouCeBean> pageItems;//本次请求获取的条目
	private int page = 1;//默认的开始页面设置为1
	/**
	 * Set when a response holds no entries. Only a pull-down clears it, so after the first empty
	 * batch a pull-up stops querying the server.
	 */
	private boolean noMoreData;//请求下一页页面如果没有更多的数据，设置boolean型的值为true
	private ShouCeBean shouCeBean;//引入shoucebean参数来接收存在于intent活动中传过来的值
	private int typeId;//定义一个typeId传值
	/**
	 * Overwritten on each tap of a PDF entry, so it holds the last one tapped.
	 */
	private String pdfUrl;//pdf文件的url
	private String title;//标题


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouce_next);
		shouCeBean = (ShouCeBean) getIntent().getSerializableExtra("mShouCeBean");
		// 分类id，默认为-1
		typeId = getIntent().getIntExtra("typeId", -1);
		title = getIntent().getStringExtra("title");
		initTitleBar();//初始化titlebar
		initViews();//初始化视图
		// Offset 0 with firstPage true, so the first response replaces whatever items holds.
		loadPage(0, true);//加载页面的数据。（0，真值）
	}

	//初始化titlebar
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		// 左按钮设置为关闭 ，回退到上一个页面
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle(title);//设置标题文字
		titleBar.setRigtHide();
	}


	private void initViews() {
		loadingView=(LoadingView) findViewById(R.id.LoadingView);
		ImageView iv_item_shouce=(ImageView)findViewById(R.id.iv_item_shouce);
		TextView tv_item_shouce_title=(TextView)findViewById(R.id.tv_item_shouce_title);//手册文字标题
		TextView tv_item_shouce_zuozhe=(TextView)findViewById(R.id.tv_item_shouce_zuozhe);//手册作者
		TextView tv_item_shouce_time=(TextView)findViewById(R.id.tv_item_shouce_time);//手册时间
		// The image is loaded only when the bean carries a url; the text fields below read the
		// bean directly.
		if(shouCeBean!=null&&shouCeBean.getUrl()!=null){
			imageLoader.displayImage(shouCeBean.getUrl(), iv_item_shouce, options);
		}
		tv_item_shouce_title.setText(shouCeBean.getTitle());
		// The literal text "null" counts as no author. org.json's optString yields that text for a
		// JSON null, and that is how ShouCeActivityTwo fills this field.
		if(shouCeBean.getAuthor().equals("null")){
			tv_item_shouce_zuozhe.setText("");
		}else{
			tv_item_shouce_zuozhe.setText(shouCeBean.getAuthor());	
		}
		if(shouCeBean.getPublicationDate().equals("null")){
			tv_item_shouce_time.setText("");
		}else {
			tv_item_shouce_time.setText(shouCeBean.getPublicationDate());
		}
		listView= (PullToRefreshListView) findViewById(R.id.lv_shouce_next);//定义listview
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {//刷新以及重新加载，设置监听事件

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//刷新的listener监听
				String label = DateUtils.formatDateTime(ShouCeActivityThree.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Cleared before the reload so that a later pull-up may query again, even after an
				// earlier empty batch.
				noMoreData = false;
				loadPage(0, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//加载的listener监听
				String label = DateUtils.formatDateTime(ShouCeActivityThree.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新lastupdatedlabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// No request is sent here; a Handler task posted to the main thread closes the
				// pull-up indicator after one second.
				if (noMoreData) {
					new Handler().postDelayed(new Runnable() {//更新页面的时候如果没有更多的数据：
						@Override
						public void run() {
							listView.onRefreshComplete();//结束刷新
						}
					}, 1000);//延时一秒结束刷新

					ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);//提示没有更多数据

				}
				else {
					// The offset is the number of entries already loaded, not a page number: with
					// 20 entries shown, the next request starts at 20.
					loadPage(items.size(), false);
				}
			}//传值，每次的items的sizes的数值，不是第一次加载，false值
		});
		// BOTH enables pull-down reload and pull-up append on the same list.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new ShouCeNextAdapter();//初始化shoucenextadapter适配器
		listView.setAdapter(adapter);//设置适配器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//设置监听事件

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// The positions this list reports include one leading header row before items, so
				// one is subtracted: tapping the first entry gives position 1 and index 0.
				position=position-1;
				// A url containing ".pdf" anywhere is treated as a downloadable file; every other
				// url opens in WebViewActivity.
				if(items.get(position).getUrl().contains(".pdf")) {
					pdfUrl = items.get(position).getUrl();//获取pdf文件的url
					// The local name is the text after the url's last slash, e.g.
					// ".../docs/guide.pdf" gives "guide.pdf". A download is queued when that file
					// is absent under PDF/ or when getDownStatus returns false for the url.
					if (!FileUtil.exists("PDF/" + pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1, pdfUrl.length()))
					|| !DownloadUtils.getDownloadMG(ShouCeActivityThree.this).getDownStatus(pdfUrl)) {
					DownloadUtils.download(pdfUrl, ShouCeActivityThree.this);
						ToastUtil.show(ShouCeActivityThree.this, "已添加下载，在PDF文件下："+pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1, pdfUrl.length()));
					} else {
					// Same name as derived above, joined to the directory returned by
					// FileUtil.getPdfDir().
					String fileName = FileUtil.getPdfDir() + pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1, pdfUrl.length());//获取本地文件路径
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//判断手机版本，如果版本不低于21，则用自定义页面打开文件
						Intent intent = new Intent(ShouCeActivityThree.this, DocDetailsActivityold.class);
						intent.putExtra("name", items.get(position).getTitle());//名字
						intent.putExtra("path", fileName);//打开路径
						intent.putExtra("pdf_url", pdfUrl);
						startActivity(intent);
					} else {
						// Below API 21, the local file goes to any installed PDF viewer through
						// ACTION_VIEW with a file Uri.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri uri = Uri.fromFile(new File(fileName));
						intent.setDataAndType(uri, "application/pdf");
						startActivity(intent);
					}
				}
				}else{
					Intent intent = new Intent(ShouCeActivityThree.this, WebViewActivity.class);
					intent.putExtra("url",items.get(position).getUrl());
					startActivity(intent);
				}
			}
		});
	}

	//显示加载失败页面
	private void showError() {
		loadingView.SetNetErro();
	}
	//显示加载页面
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}
	//隐藏加载页面
	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
	/**
	 * Requests the entries of typeId starting at offset i; firstPage decides whether the response
	 * replaces items or extends it. The loading view is shown at once, hidden only on a successful
	 * HTTP reply, and switched to its error state on failure.
	 */
	private void loadPage(int i, final boolean firstPage) {

		showLoading();//显示加载页面
		ApiClient.getShouCeFiles(typeId, i, new AsyncHttpResponseHandler() {//通过之前传过来的id调用网络api接口，将id和起始位置进行传递

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();//隐藏加载页面
				// Both the success and the failure handler end the pull indicator, so a reply of
				// either kind closes it.
				listView.onRefreshComplete();//结束刷新
				try {
					String text = new String(responseBody, "UTF-8");//以utf-8格式将返回的字节转换为字符串
					JSONObject response = new JSONObject(text);//返回的json包为response

					// When success is false, items is left unchanged; the loading view is already
					// hidden.
					if (response.optBoolean("success")) {//查询是否成功
						if (firstPage) {//如果是第一页
							// The list is cleared when the reply arrives, not when the request is
							// sent, so the old list stays visible during a reload.
							items.clear();//清空相关items数组中的内容
						}

						JSONArray array = response.optJSONArray("data");//获取键名为data的数组
						// A missing or empty data array marks the end. On a first page this leaves
						// items empty.
						if (array != null && array.length() > 0) {//数组不为空
							pageItems = new ArrayList<ShouCeBean>();//初始化本页条目列表
							for (int i = 0; i < array.length(); i++) {//遍历本页数据
								ShouCeBean bean = new ShouCeBean();//新建手册条目
								JSONObject json = array.optJSONObject(i);//json为json下的array的optjsonobject数组
								bean.setId(json.optInt("id"));//设置id
								bean.setTitle(json.optString("title"));//设置标题
								bean.setUrl(json.optString("url"));//设置文件url
								pageItems.add(bean);//对pageitems进行赋值
							}
							items.addAll(pageItems);//items全部赋值
							adapter.notifyDataSetChanged();//刷新适配器
						}else {//如果展示完数据后就显示没有更多数据了
							// The toast appears only when earlier entries exist, so an empty
							// category shows an empty list with no message.
							if(items.size()>0){
								ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_LONG);
							}
							adapter.notifyDataSetChanged();
							noMoreData = true;
						}
					}
				} catch (Exception e) {//捕获解析异常
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {//展示错误的页面，结束刷新
				showError();
				listView.onRefreshComplete();
			}
		});
	}


	/**
	 * Row adapter over items that shows each entry's title. It reads the field directly, so
	 * notifyDataSetChanged must follow any change to items.
	 */
	class ShouCeNextAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			View view;
			// A recycled row carries its ItemHolder in its tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				holder = new ItemHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_shouce_next, null);//对view进行赋值
				holder.titleView = (TextView) view.findViewById(R.id.tv_item_shouce_next);//对textview进行赋值
				view.setTag(holder);//对view的tag进行赋值holder
			} else {
				view = convertView;
				holder = (ItemHolder) view.getTag();//对holder进行赋值，值来自view的tag
			}

			ShouCeBean bean = items.get(position);//取出当前条目
			holder.titleView.setText(bean.getTitle());//显示条目标题
			return view;//返回view
		}

		class ItemHolder {//条目视图缓存
			TextView titleView;
		}
	}

}
