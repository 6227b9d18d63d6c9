/*
 * Shows a list of case-discussion entries fetched from the server and opens a detail screen for
 * the entry tapped. On creation the loading view is shown and a request is started through
 * NetUtil. On success the UTF-8 JSON body is parsed into communityBean, and the adapter is told to
 * redraw. The adapter reads communityBean directly for its count and rows. The list is fetched
 * again silently each time the activity restarts.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.CommunityBean;
import com.elroro.ophthalmology.model.CommunityContentModel;
import com.elroro.ophthalmology.model.CommunityModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.XListView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class CaseDiscussionActivity extends BaseActivity {

	private XListView mListView;
	private LoadingView mLoading_view;
	private MyAdapter myAdapter;
	/**
	 * Latest parsed server response, replaced whole on each successful load. While it is null, the
	 * adapter reports zero rows.
	 */
	private CommunityBean communityBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_discussion);
		initTitle();
		initView();

		// Only the first load shows the loading view.
		initDataForCommunity(true);
	}

	@Override
	protected void onRestart() {
		// Reloads when the user returns to this screen, without showing the loading view, so the
		// current rows stay visible until new data arrives.
		initDataForCommunity(false);
		super.onRestart();
	}

	private void initDataForCommunity(boolean isFirst) {

		if (isFirst) {
			setWaitVisble();
		}

		NetUtil.get_DISSCUSS_LIST(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String responseSting;
				try {
					// The spinner is hidden before decoding. If decoding fails, communityBean
					// keeps its previous value and the list is not refreshed.
					setWaitGone();
					// 统一编码格式，转换成String类型
					responseSting = new String(responseBody, "UTF-8");
					System.out.println("responseSting-->" + responseSting);
					// 解析JSON
					communityBean = ParserJson.CommunityParser(responseSting);

					setWaitGone();
					// Makes the adapter read communityBean again and rebuild its rows.
					myAdapter.notifyDataSetChanged();

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On any failure the loading view switches to its error state, and the previous
				// list data is kept.
				SetNetError();
			}
		});
	}

	// 网络出现异常
	private void SetNetError() {
		mLoading_view.setVisibility(View.VISIBLE);
		mLoading_view.SetNetErro();
	}

	private void setWaitVisble() {
		mLoading_view.setVisibility(View.VISIBLE);
	}

	private void setWaitGone() {
		mLoading_view.setVisibility(View.GONE);
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.xlist);
		// Pull-to-refresh and load-more are turned off, so data only reloads in onCreate and
		// onRestart.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mLoading_view = (LoadingView) findViewById(R.id.LoadingView);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
	}

	private void initTitle() {
		TextView titlebar_centerview = (TextView) findViewById(R.id.titlebar_centerview);
		titlebar_centerview.setText("病例讨论");
		Button titlebar_rightview = (Button) findViewById(R.id.titlebar_rightview);
		titlebar_rightview.setVisibility(View.GONE);
		Button titlebar_leftview = (Button) findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setBackgroundResource(R.drawable.icon_menu);

		// Opens MainActivity and finishes this one, so pressing back there does not return here.
		titlebar_leftview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseDiscussionActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the news list size once a response has been parsed.
			return communityBean != null ? communityBean.getNewsList().size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return communityBean != null ? communityBean.getNewsList().get(
					position) : position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder myHolder;

			// Each row is inflated once, with its child views cached in a MyHolder tag, and then
			// reused for later positions.
			if (convertView == null) {
				convertView = LayoutInflater.from(CaseDiscussionActivity.this)
						.inflate(R.layout.case_discussion_list_item, null);
				myHolder = new MyHolder();
				myHolder.time = (TextView) convertView.findViewById(R.id.time);
				myHolder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				myHolder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				myHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
				myHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
				myHolder.zan = (TextView) convertView.findViewById(R.id.zan);
				convertView.setTag(myHolder);
			} else {
				myHolder = (MyHolder) convertView.getTag();
			}

			// The list is only asked for positions below getCount, so communityBean is non-null
			// here. Each entry is cast to CommunityModel.
			final CommunityContentModel communityContentModel = ((CommunityModel) communityBean
					.getNewsList().get(position)).getContent();
			myHolder.text1.setText(communityContentModel.getTitle());

			String subhead = communityContentModel.getSubhead();
			if (!TextUtils.isEmpty(subhead)) {
				myHolder.text2.setVisibility(View.VISIBLE);
				myHolder.text2.setText(communityContentModel.getSubhead());
			} else {
				// INVISIBLE rather than GONE keeps the subhead's space, so rows with and without a
				// subhead share one layout.
				myHolder.text2.setVisibility(View.INVISIBLE);
			}
			// Concatenating with an empty string turns the number into text, so the CharSequence
			// overload of setText is used rather than the resource-id one.
			myHolder.zan.setText("" + communityContentModel.getComment_num());

			myHolder.time.setText(communityContentModel.getRelease_date());

			// The image path from the server is relative and is prefixed with the server host.
			mImagetLoader.displayImage(Constant.SERVER_HOST +
					communityContentModel.getTitle_img(), myHolder.imageView);

			// A new listener is set on every bind, so a recycled row always opens the item it
			// currently shows.
			myHolder.root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("ListView_id", communityContentModel.getId());
					
					String subhead = communityContentModel.getSubhead();
					// The iszhanjia flag uses the same non-empty subhead test that decides whether
					// text2 is shown.
					if (!TextUtils.isEmpty(subhead)) {
						intent.putExtra("iszhanjia", true);
					} else {
						intent.putExtra("iszhanjia", false);
					}
					
					intent.putExtra("title_image", communityContentModel.getTitle_img());
					intent.setClass(CaseDiscussionActivity.this,
							CaseDiscussionDetailsActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * Holds a row's child views so getView avoids repeated findViewById lookups.
		 */
		class MyHolder {
			public ImageView imageView;
			public TextView text1;
			public TextView text2;
			public TextView zan;
			public TextView time;
			public RelativeLayout root;
		}
	}

}
