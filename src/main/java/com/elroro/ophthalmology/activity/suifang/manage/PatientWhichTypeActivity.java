/*
 * Shows the patients of one group and opens PatientDetailActivity for a tapped row. The group is
 * given by the typeId and name extras from the caller. onCreate reads the extras, sets the title
 * to the group name, prepares the list and loads it. Pulling down loads the same group again and
 * replaces the rows, and each request passes only the group id, with no page number. The response
 * handler, the click listener and the adapter share patients, which stays null until the first
 * successful load.
 */
package com.elroro.ophthalmology.activity.suifang.manage;

import android.content.Intent;
import android.os.Bundle;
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

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.JsonParser;
import unnamed.PatientItem;
import unnamed.PatientPageData;

public class PatientWhichTypeActivity extends BaseUserActivity {
	private String typeName;
	/**
	 * Group id from the intent; 0 when the extra is absent.
	 */
	private int typeId;
	private PullToRefreshListView listView;
	private PatientWhichTypeAdapter adapter;
	/**
	 * Last parsed response; only its patient list is read here.
	 */
	private PatientPageData pageData;
	private ArrayList<PatientItem> patients;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_whichtype);
		Intent intent = getIntent();
		typeId = intent.getIntExtra("typeId", 0);
		typeName = intent.getStringExtra("name");
		setupTitleBar(typeName);
		// The list and its adapter are set up before loading, because the response handler calls
		// onRefreshComplete on listView and notifyDataSetChanged on adapter.
		initListView();
		// Both the first load and each refresh clear before adding, so the list holds only the
		// latest response.
		loadPatients(typeId, true);
	}
	
	private void setupTitleBar(String title) {
		ImageView leftView = (ImageView)findViewById(R.id.titlebar_leftview);
		leftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView centerView = (TextView)findViewById(R.id.titlebar_centerview);
		centerView.setText(title);
	}

	private void initListView() {
		listView = (PullToRefreshListView)findViewById(R.id.pull_listview);
		adapter = new PatientWhichTypeAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(PatientWhichTypeActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reloads the whole group and replaces the current rows.
				loadPatients(typeId, true);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Positions include the list's header row, so row n of patients is at position n +
				// 1.
				intent.putExtra("openId", patients.get(position - 1).getOpenId());
				intent.setClass(PatientWhichTypeActivity.this, PatientDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Fetches the patients of groupId and merges them into patients: when isClearBeforeAdd is true
	 * the rows are replaced, otherwise the new rows are appended.
	 */
	private void loadPatients(int groupId, final boolean isClearBeforeAdd) {
		ApiClient.getPatientsByType(groupId, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The refresh indicator is ended before parsing, so it stops even when decoding
				// fails.
				listView.onRefreshComplete();
				try {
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
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				listView.onRefreshComplete();
				// A failed request leaves patients unchanged and only prints the error.
				error.printStackTrace();
				
			}
		});
	}
	
	class PatientWhichTypeAdapter extends BaseAdapter {
		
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
			PatientWhichTypeViewHolder holder = null;
			// Rows are recycled: the row layout is inflated and its child views are cached in a
			// holder tag only when no view is passed in.
			if(convertView == null) {
				holder = new PatientWhichTypeViewHolder();
				convertView = LayoutInflater.from(PatientWhichTypeActivity.this)
						.inflate(R.layout.item_myweishi_home, null);
				holder.avatar = (ImageView)convertView.findViewById(R.id.iv_item_photo);
				holder.bubble = (TextView)convertView.findViewById(R.id.tv_item_qipao);
				holder.name = (TextView)convertView.findViewById(R.id.tv_item_name);
				holder.content = (TextView)convertView.findViewById(R.id.tv_item_content);
				holder.typeName = (TextView)convertView.findViewById(R.id.tv_item_typename);
				holder.date = (TextView)convertView.findViewById(R.id.tv_item_date);
				convertView.setTag(holder);
			} else {
				holder = (PatientWhichTypeViewHolder) convertView.getTag();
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
			// The content line and the type label both show the patient's type name.
			holder.content.setText(item.getTypeName());
			holder.typeName.setText(item.getTypeName());
			holder.date.setText(item.getCreateDate());
			return convertView;
		}
	}
	
	class PatientWhichTypeViewHolder {
		ImageView avatar;
		TextView bubble;
		TextView name;
		TextView content;
		TextView typeName;
		TextView date;
	}
}
