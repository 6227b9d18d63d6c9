/*
 * Shows the doctor's patients as a paged list, 15 per request from ApiClient.getPatients, and
 * opens PatientDetailActivity for a tapped row. Pulling down reloads page 1 and replaces the rows.
 * Pulling up appends the next page, as long as the total page count in the last parsed
 * PatientPageData allows it. The refresh listener, the response handler and the adapter share
 * currentPage, pageData and patients, and the adapter reads patients directly.
 */
package com.elroro.ophthalmology.activity.suifang.manage;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.DialogUtil;
import unnamed.JsonParser;
import unnamed.PatientItem;
import unnamed.PatientPageData;
import unnamed.ToastUtil;

/**
 * 分配患者界面
 * 
 */
public class PatientManageFragmentLeft extends Fragment {
	private PullToRefreshListView pullListView;
	/**
	 * Last page requested, counted from 1; it is raised before a next-page load and lowered again
	 * if that load fails.
	 */
	private int currentPage = 1;
	private PatientManageFragmentLeftAdapter adapter;
	/**
	 * Result of the most recent successful load; while it is null, pull-up finds no further pages.
	 */
	private PatientPageData pageData;
	/**
	 * Rows shown by the adapter, in load order; null until the first successful response.
	 */
	private ArrayList<PatientItem> patients;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_patient_manageleft,
				container, false);
		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				loadPatients(1, 15, true);
				// Reset after starting the reload so the next pull-up asks for page 2.
				currentPage = 1;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// 加载下一页数据
				if (pageData != null && pageData.getPageInfo().getTotalPages() > currentPage) {
					currentPage++;
					loadPatients(currentPage, 15, false);
				} else {
					ToastUtil.show(getActivity(), "没有更多数据", Toast.LENGTH_SHORT);
					// No load is started here, so nothing else ends the refreshing indicator; it
					// is ended after a one-second delay.
					pullListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							pullListView.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The first load appends to an empty list. The handler calls notifyDataSetChanged on
		// adapter, so adapter must be assigned before the response arrives, as it is on the next
		// line.
		loadPatients(currentPage, 15, false);
		adapter = new PatientManageFragmentLeftAdapter();
		pullListView.setAdapter(adapter);
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Before any successful load there is no row to open, so a dialog offers to leave
				// the screen instead.
				if (patients == null) {
					View.OnClickListener rightListener =  new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// errorDialog is kept in a field so that this listener can dismiss the
							// dialog it belongs to.
							errorDialog.dismiss();
							getActivity().finish();
						}
						
					};
					errorDialog = DialogUtil
							.showConfirmDialog(getActivity(), true, "数据错误，请返回上页后重新进入",
							null, rightListener, "取消", "确定");
				} else {
					// Positions include the list's header row, so row n of patients is at position
					// n + 1.
					intent.putExtra("openId", patients.get(position - 1).getOpenId());
					intent.setClass(getActivity(),
							PatientDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		
		return view;
	}

	private AlertDialog errorDialog;

	/**
	 * Requests one page and merges it into patients: when isClearBeforeAdd is true the current
	 * rows are replaced, otherwise the page is appended. Both callbacks end the pull-to-refresh
	 * indicator.
	 */
	private void loadPatients(final int page, int perPage,
			final boolean isClearBeforeAdd) {
		ApiClient.getPatients(page, perPage, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// Ended first so the indicator stops even if decoding or parsing throws below;
					// on an exception the list keeps its previous rows.
					pullListView.onRefreshComplete();
					String response = new String(responseBody, "UTF-8");
					pageData = JsonParser.parsePatientPage(response);
					
					if(patients == null) {
						patients = new ArrayList<PatientItem>();
					}
					if(isClearBeforeAdd) {
						patients.clear();
					}
					patients.addAll(pageData.getPatients());
					
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pullListView.onRefreshComplete();
				// Undoes the increment made for a failed next-page load, but only if no other load
				// has moved currentPage since. Example: loading page 3 fails while currentPage is
				// 3, so it returns to 2 and the next pull-up asks for page 3 again.
				if (!isClearBeforeAdd && page > 1 && currentPage == page) {
					currentPage = page - 1;
				}
			}
		});
	}
	
	class PatientManageFragmentLeftAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return patients == null ? 0 : patients.size();
		}

		@Override
		public Object getItem(int position) {
			return patients.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PatientManageFragmentLeftViewHolder holder = null;
			// Rows are recycled: a row view is inflated and its child views are cached in a holder
			// tag only when no view is passed in.
			if(convertView == null) {
				holder = new PatientManageFragmentLeftViewHolder();
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.item_myweishi_home, null);
				holder.avatar = (ImageView)convertView.findViewById(R.id.iv_item_photo);
				holder.bubble = (TextView)convertView.findViewById(R.id.tv_item_qipao);
				holder.name = (TextView)convertView.findViewById(R.id.tv_item_name);
				holder.content = (TextView)convertView.findViewById(R.id.tv_item_content);
				holder.typeName = (TextView)convertView.findViewById(R.id.tv_item_typename);
				holder.date = (TextView)convertView.findViewById(R.id.tv_item_date);
				convertView.setTag(holder);
			} else {
				holder = (PatientManageFragmentLeftViewHolder) convertView.getTag();
			}
			
			PatientItem item = patients.get(position);
			// An empty photo path shows the default avatar; otherwise the path is appended to the
			// image base URL and the image is loaded asynchronously.
			if(TextUtils.isEmpty(item.getPhoto())) {
				holder.avatar.setImageResource(R.drawable.mini_avatar_shadow);
			} else {
				ImageLoader.getInstance().displayImage(ApiConfig.IMAGE_BASE_URL + item.getPhoto(), holder.avatar);
			}
			holder.bubble.setVisibility(View.GONE);
			holder.name.setText(item.getDisplayName());
			// A patient with no type name is shown as unclassified in the content line.
			if(!TextUtils.isEmpty(item.getTypeName())) {
				holder.content.setText(item.getTypeName());
			} else {
				holder.content.setText("未分类");
			}
			holder.typeName.setText(item.getTypeName());
			holder.date.setText(item.getCreateDate());
			return convertView;
		}
	}
	
	class PatientManageFragmentLeftViewHolder {
		ImageView avatar;
		TextView bubble;
		TextView name;
		TextView content;
		TextView typeName;
		TextView date;
	}
}
