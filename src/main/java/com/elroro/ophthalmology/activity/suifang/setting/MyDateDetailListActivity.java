/*
 * Lists the records returned for one date, passed in as the "plusDate" intent extra, split into
 * morning (am), afternoon (pm) and evening (nm) lists. onCreate binds the views and calls
 * loadRecords. loadRecords fetches the day's detail, sets the title, parses each of the three
 * arrays into DateRecord lists and gives each list its own DateRecordAdapter. It then sizes every
 * ListView with setListViewHeight to fit all its rows and sets the three count labels from the
 * list sizes. All three adapters share one row layout and view holder.
 */
package com.elroro.ophthalmology.activity.suifang.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.DateRecord;
import unnamed.ToastUtil;

//加号详情列表

public class MyDateDetailListActivity extends BaseUserActivity{
	
	private TextView titleView;
	
	private TextView amCountView;
	private TextView pmCountView;
	private TextView nmCountView;
	
	private ListView amList;
	private ListView pmList;
	private ListView nmList;
	
	private DateRecordAdapter amAdapter;
	private DateRecordAdapter pmAdapter;
	private DateRecordAdapter nmAdapter;
	
	/**
	 * Each list is null until its array has entries. A non-empty am array also sets the pm and nm
	 * lists to empty lists before those are parsed.
	 */
	private ArrayList<DateRecord> amRecords;
	private ArrayList<DateRecord> pmRecords;
	private ArrayList<DateRecord> nmRecords;
	
	private String plusDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydate_detail_list);
		
		// getStringExtra returns null when the extra is absent, and the value is passed to the
		// request unchanged.
		plusDate = getIntent().getStringExtra("plusDate");
		
		initTitleBar();
		
		initAmPmViews();
		
		loadRecords(plusDate);
	}
	
	private void initAmPmViews(){
		amCountView = (TextView) findViewById(R.id.tv_am);
		pmCountView = (TextView) findViewById(R.id.tv_pm);
		nmCountView = (TextView) findViewById(R.id.tv_nm);
		
		amList = (ListView) findViewById(R.id.relayout_am);
		pmList = (ListView) findViewById(R.id.relayout_pm);
		nmList = (ListView) findViewById(R.id.relayout_nm);
		
	}
	
	private void initTitleBar(){
		titleView = (TextView) findViewById(R.id.titlebar_centerview);
		
		Button rightView = (Button) findViewById(R.id.titlebar_rightview);
		rightView.setVisibility(View.GONE);
		
		ImageView backButton = (ImageView) findViewById(R.id.titlebar_leftview);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Only a true success flag leads to the rebuild below. A false flag shows a toast, and a
	 * transport failure does nothing. Any exception while parsing is printed and stops the update
	 * at that point, including the NullPointerException from a missing data object.
	 */
	public void loadRecords(String plusDate){
		ApiClient.getPlusDateDetail(plusDate, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					JSONObject dataJson = new JSONObject(json);
					if(dataJson.optBoolean("success")){
						
						JSONObject record = dataJson.optJSONObject("data");
						
						String titleTxt = record.optString("title");
						titleView.setText(titleTxt);
						
						//上午加号
						JSONArray amRecord = record.optJSONArray("am");
						int len = amRecord == null ? 0 : amRecord.length();
						
						// When am has entries, pm and nm are reset to empty lists as well. Each is
						// replaced again below only if its own array has entries.
						if(amRecord != null && len > 0){
							amRecords = new ArrayList<DateRecord>();
							pmRecords = new ArrayList<DateRecord>();
							nmRecords = new ArrayList<DateRecord>();
							for(int i = 0; i < len; i++){
								JSONObject json_kind = amRecord.optJSONObject(i);
								
								DateRecord item = new DateRecord();
								
								item.setType(json_kind.optInt("type"));
								item.setCreateTime(json_kind.optString("createTime"));
								item.setNickName(json_kind.optString("nickName"));
								item.setOpenId(json_kind.optString("openId"));
								item.setPhoto(json_kind.optString("photo"));
								item.setTypeName(json_kind.optString("typeName"));

								amRecords.add(item);
							}
						}
						//下午加号
						JSONArray pmRecord = record.optJSONArray("pm");
						int pmLen = pmRecord == null ? 0 : pmRecord.length();
						
						if(pmRecord != null && pmLen > 0){
							pmRecords = new ArrayList<DateRecord>();
							for(int i = 0; i < pmLen; i++){
								JSONObject json_kind = pmRecord.optJSONObject(i);
								
								DateRecord item = new DateRecord();
								
								item.setType(json_kind.optInt("type"));
								item.setCreateTime(json_kind.optString("createTime"));
								item.setNickName(json_kind.optString("nickName"));
								item.setOpenId(json_kind.optString("openId"));
								item.setPhoto(json_kind.optString("photo"));
								item.setTypeName(json_kind.optString("typeName"));
								
								pmRecords.add(item);
							}
						}
						
						//晚上加号
						JSONArray nmRecord = record.optJSONArray("nm");
						int nmLen = nmRecord == null ? 0 : nmRecord.length();
						
						if(nmRecord != null && nmLen > 0){
							nmRecords = new ArrayList<DateRecord>();
							for(int i = 0; i < nmLen; i++){
								JSONObject json_kind = nmRecord.optJSONObject(i);
								
								DateRecord item = new DateRecord();
								
								item.setType(json_kind.optInt("type"));
								item.setCreateTime(json_kind.optString("createTime"));
								item.setNickName(json_kind.optString("nickName"));
								item.setOpenId(json_kind.optString("openId"));
								item.setPhoto(json_kind.optString("photo"));
								item.setTypeName(json_kind.optString("typeName"));
								
								nmRecords.add(item);
							}
						}
						
						// A null list gives an adapter with zero rows, so all three ListViews get
						// an adapter even when a period has no records.
						amAdapter = new DateRecordAdapter(amRecords);
						pmAdapter = new DateRecordAdapter(pmRecords);
						nmAdapter = new DateRecordAdapter(nmRecords);
						
						
						amList.setAdapter(amAdapter);
						pmList.setAdapter(pmAdapter);
						nmList.setAdapter(nmAdapter);
						
						// Must run after setAdapter, because the height is measured from the
						// adapter's rows.
						setListViewHeight(amList);
						setListViewHeight(pmList);
						setListViewHeight(nmList);
						
						// A null list shows as 0. For example, two pm entries give "下午加号 2 条".
						if(amRecords != null){
							amCountView.setText("上午加号 " +amRecords.size()+ " 条");
						}else{
							amCountView.setText("上午加号 0 条");
						}
						
						if(pmRecords != null){
							pmCountView.setText("下午加号 " +pmRecords.size()+ " 条");
						}else{
							pmCountView.setText("下午加号 0 条");
						}
						
						if(nmRecords != null){
							nmCountView.setText("晚上加号 " +nmRecords.size()+ " 条");
						}else{
							nmCountView.setText("晚上加号 0 条");
						}
					}else{
						ToastUtil.show(getApplicationContext(), "联网失败..", Toast.LENGTH_SHORT);
					}
					
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			
			}
		});
	}
	
	// 按所有子项高度设置ListView高度
	public void setListViewHeight(ListView listView) {
		// Without an adapter the height is left unchanged. The ListView must already have layout
		// params, which this method modifies.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		
		// Adds one divider between each pair of rows. For example, 3 rows of 120 px with 2 px
		// dividers give 360 + 2 × 2 = 364. The max(0, …) keeps an empty list at height 0 instead
		// of subtracting one divider.
		params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		
		listView.setLayoutParams(params);
		
	}
	
	/**
	 * Adapter over one period's list. The list may be null, in which case getCount reports no
	 * rows.
	 */
	class DateRecordAdapter extends BaseAdapter{
		
		ArrayList<DateRecord> records;
		
		public DateRecordAdapter(ArrayList<DateRecord> records){
			this.records = records;
		}
		
		@Override
		public int getCount() {
			return records == null ? 0: records.size();
		}

		@Override
		public Object getItem(int index) {
			return records.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DateRecordViewHolder holder = null;
			if(convertView == null){
				holder = new DateRecordViewHolder();
				
				convertView = LayoutInflater.from(MyDateDetailListActivity.this).inflate(R.layout.item_myweishi_home, null);
				
				holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_item_photo);
				holder.bubbleView = (TextView) convertView.findViewById(R.id.tv_item_qipao);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_item_content);
				holder.plusView = (TextView) convertView.findViewById(R.id.tv_item_content_jiahao);
				
				// setCompoundDrawables draws nothing without bounds, so the plus icon is given a
				// 40 × 40 box, once, when the row is inflated.
				Drawable draw = getResources().getDrawable(R.drawable.icon_myws_item_jiahao_red);
				draw.setBounds(0, 0, 40, 40);
				holder.plusView.setCompoundDrawables(draw, null, null, null);
				
				holder.typeView = (TextView) convertView.findViewById(R.id.tv_item_typename);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_item_date);
				
				convertView.setTag(holder);
			}else{
				holder = (DateRecordViewHolder) convertView.getTag();
			}
			
			DateRecord item = records.get(position);
			
			// A null or empty photo shows the bundled default avatar. Otherwise the photo path is
			// appended to ApiConfig.IMAGE_URL and loaded by the imageLoader inherited from
			// BaseUserActivity.
			if(TextUtils.isEmpty(item.getPhoto())){
				holder.avatarView.setImageResource(R.drawable.mini_avatar_shadow);
			}else{
				imageLoader.displayImage(ApiConfig.IMAGE_URL + item.getPhoto(), holder.avatarView);
			}
			
			// Visibility is set on every call because rows are recycled: the content view is
			// hidden and the plus text is shown instead.
			holder.plusView.setVisibility(View.VISIBLE);
			holder.contentView.setVisibility(View.GONE);
			
			holder.nameView.setText(item.getNickName());
			
			// The plus text and the date label both show createTime.
			holder.plusView.setText(item.getCreateTime());
			
			holder.typeView.setText(item.getTypeName());
			
			holder.dateView.setText(item.getCreateTime());
			
			return convertView;
		}
	}
	
	class DateRecordViewHolder{
		//气泡旁边头像
		ImageView avatarView;
		//气泡
		TextView bubbleView;
		//姓名
		TextView nameView;
		//内容
		TextView contentView;
		
		/**
		 * Label with the red plus icon on its left. getView fills it with the record's createTime.
		 */
		TextView plusView;
		//类型
		TextView typeView;
		//日期
		TextView dateView;
	}
}
