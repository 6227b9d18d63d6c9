/*
 * Shows a doctor's settings home: a header filled from UserSession, three tappable lines that open
 * other screens, a grid of schedule days and a list of charge records. onCreate reads the "auth"
 * extra, wires the title bar and views, then calls loadData. Its single HTTP response fills both
 * the schedules and chargeList fields before the adapters are attached. The schedule grid and the
 * second and third lines act only when authLevel is 1; otherwise they show a toast.
 * adjustListHeight must run after the charge adapter is set, because it measures that adapter's
 * rows.
 */
package com.elroro.ophthalmology.activity.suifang.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.activity.suifang.utilforsuifang.ExpandGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.ChargeRecord;
import unnamed.DialogUtil;
import unnamed.ScheduleDay;
import unnamed.ScheduleGridAdapter;
import unnamed.ToastUtil;
import unnamed.UserSession;

public class MySettingHome extends BaseUserActivity implements View.OnClickListener{

	private LoadingView loadingView;
	private ImageView doctorPicture;
	private TextView doctorName,doctorContents,lineOne,lineTwo,lineThree;
	private ExpandGridView dataGrid;
	private ListView incomeList;
	private ScrollView scrollView;
	
	private ScheduleGridAdapter gridAdapter;
	/**
	 * Schedule days parsed from the response's "data" array; stays null until a response with a
	 * non-empty array arrives, and the grid click handler checks for that null.
	 */
	private ArrayList<ScheduleDay> schedules;
	/**
	 * Value of the "auth" intent extra, 0 when absent; only 1 unlocks the schedule grid and the
	 * second and third lines.
	 */
	private int authLevel;
	private IncomeAdapter incomeAdapter;
	/**
	 * Charge records from "chargeList"; IncomeAdapter reads this field on every call, and loadData
	 * sets it to an empty list if it is still null after a response.
	 */
	private ArrayList<ChargeRecord> chargeList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysetting_home);
		
		authLevel = getIntent().getIntExtra("auth", 0);
		
		initTitleBar();
		initViews();
		loadData();
	}

	private void initTitleBar() {
		((TextView)findViewById(R.id.titlebar_centerview)).setText("个人设置");
		Button titleRight = (Button) this.findViewById(R.id.titlebar_rightview);
		titleRight.setVisibility(View.GONE);
		
		ImageView titleLeft = (ImageView) this.findViewById(R.id.titlebar_leftview);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initViews() {

		loadingView = ((LoadingView)findViewById(R.id.LoadingView));
		doctorPicture = ((ImageView)findViewById(R.id.iv_docter_picture));
		if(UserSession.getAvatar().contains("http://")||UserSession.getAvatar().contains("https://")){
			imageLoader.displayImage(UserSession.getAvatar(), doctorPicture,imageOptions);
		}else{
			imageLoader.displayImage(ApiConfig.baseUrl+UserSession.getAvatar(), doctorPicture,imageOptions);
		}
		doctorName = ((TextView)findViewById(R.id.tv_docter_name));
		doctorName.setText(UserSession.getName()+"医生");
		doctorContents = ((TextView)findViewById(R.id.tv_docter_contents));
		doctorContents.setText("");		
		lineOne = ((TextView)findViewById(R.id.tv_line_one));
		lineTwo = ((TextView)findViewById(R.id.tv_line_two));
		lineThree = ((TextView)findViewById(R.id.tv_line_three));
		incomeList = ((ListView) findViewById(R.id.lv_shouru_details));
		
		// All three lines share this activity's onClick, which tells them apart by view id.
		lineOne.setOnClickListener(this);
		lineTwo.setOnClickListener(this);
		lineThree.setOnClickListener(this);
		scrollView = ((ScrollView) findViewById(R.id.scrollview_setting));
		scrollView.scrollTo(0, 500);
		dataGrid = ((ExpandGridView) findViewById(R.id.gv_my_datalist));
		dataGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is used directly as the index into schedules, so the grid
				// adapter and this list must stay in the same order. A day opens its detail screen
				// only if its count is positive, passing plusDate and week under the "plusDate"
				// and "xingqi" keys.
				if(authLevel==1){					
					if(schedules!=null&&schedules.get(position).getCount()>0){
						Intent intent = new Intent();
						intent.putExtra("plusDate", schedules.get(position).getPlusDate());
						intent.putExtra("xingqi",schedules.get(position).getWeek());
						intent.setClass(getApplicationContext(), MyDateDetailListActivity.class);
						startActivity(intent);
					}else{
						DialogUtil.showMessage(MySettingHome.this, "暂无日程", true);
					}
				}else{
					ToastUtil.show(getApplicationContext(), "请先通过审核再进行操作");
				}
				
			}
		});
		
		
		
	}

	@Override
	public void onClick(View view) {
		// Line one opens for any authLevel; lines two and three need authLevel 1, like the
		// schedule grid.
		switch(view.getId()){
		case R.id.tv_line_one:
			startActivity(new Intent(getApplicationContext(), PersonalinformationActivity.class));
		  break;	 
		case R.id.tv_line_two:
			if(authLevel==1){
				startActivity(new Intent(getApplicationContext(), ChargesActivity.class));
			}else{
				ToastUtil.show(getApplicationContext(), "请先通过审核再进行操作");
			}			
			break;
		case R.id.tv_line_three:
			if(authLevel==1){
				startActivity(new Intent(getApplicationContext(), MySettingMenzhenActivity.class));
			}else{
				ToastUtil.show(getApplicationContext(), "请先通过审核再进行操作");
			}			
			break;
		}		
	}
	
	
	public void loadData(){
		// Schedule and charge data come from one request; onSuccess rebuilds the fields and
		// creates both adapters again, so calling loadData again refreshes the screen.
		ApiClient.getSettingHome(new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                 try{
                	 // The body is decoded as UTF-8 before JSON parsing; any decoding, parsing or
                	 // view error lands in the catch below and leaves the previous adapters in
                	 // place.
                	 String responseStr = new String(responseBody, "UTF-8");
                	 JSONObject jsonObject = new JSONObject(responseStr);
                	 if(jsonObject.optBoolean("success")){
                		 JSONArray array = jsonObject.optJSONArray("data");
                		 // A missing or empty "data" array leaves schedules unchanged rather than
                		 // clearing it, so it is still null on a first load.
                		 int dataLength = array==null?0:array.length();
                		 if(array!=null&&dataLength>0){
                			 schedules = new ArrayList<ScheduleDay>();
	                		 for (int i = 0; i < dataLength; i++) {
	                			 JSONObject jo = array.optJSONObject(i);
	                			 ScheduleDay day = new ScheduleDay();
	                			 day.setCount(jo.optInt("count"));
	                			 day.setPlusDate(jo.optString("plusDate"));
	                			 day.setWeek(jo.optString("week"));
	                			 schedules.add(day);
							}
                		 }
                		 JSONArray array2 = jsonObject.optJSONArray("chargeList");
                		 final int dataLength2 = array2==null?0:array2.length();
                		 if(array2!=null&&dataLength2>0){
                			 chargeList = new ArrayList<ChargeRecord>();
	                		 for (int i = 0; i < dataLength2; i++) {
	                			 JSONObject jo = array2.optJSONObject(i);
	                			 ChargeRecord charge = new ChargeRecord();
	                			 charge.setDateTime(jo.optString("dateTime"));
	                			 charge.setDescription(jo.optString("description"));
	                			 chargeList.add(charge);
							}
                		 }                		 
                	 }
                	 // Reached whenever parsing succeeded, whether or not "success" was true, so
                	 // the charge list is attached even when it is empty.
                	 if(chargeList==null){
                		 chargeList = new ArrayList<ChargeRecord>();
                	 }
                	 //取到账单数据，显示账单列表
                	 incomeAdapter = new IncomeAdapter();
                	 incomeList.setAdapter(incomeAdapter);
                	 // Must follow setAdapter, since adjustListHeight returns without changing
                	 // anything when the list has no adapter.
                	 adjustListHeight(incomeList);                	 
                	 //加载日程数据
                	 gridAdapter = new ScheduleGridAdapter(getApplicationContext(), schedules);
                	 dataGrid.setAdapter(gridAdapter);
                 }catch(Exception e){
                	 e.printStackTrace();
                 }
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
		
	}

	/**
	 * listview的大小设置函数
	 */
	public void adjustListHeight(ListView listView) {
        // Sets the list's height to the sum of every row's natural height, plus 100 pixels and one
        // divider between each pair of rows. For example, three 60-pixel rows with 2-pixel
        // dividers give 100 + 180 + 2*2 = 284; with no rows the result is 100 minus one divider
        // height.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int heightConsume = 100;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each row is inflated fresh with no recycled view, and measure(0, 0) passes an
            // UNSPECIFIED spec, so the row reports its unconstrained height.
            View temp = adapter.getView(i, null, listView);
            temp.measure(0, 0);
            heightConsume += temp.getMeasuredHeight();
        }
        ViewGroup.LayoutParams param = listView.getLayoutParams();
        param.height = heightConsume + listView.getDividerHeight() * (adapter.getCount() - 1);

        listView.setLayoutParams(param);
    }
	
	
	/**
	 * Keeps the two text views of a charge row in the row's tag, so a recycled row skips
	 * findViewById.
	 */
	class ViewHolder{
		TextView contentText,dateText;
	}
	
	/**
	 * Lists chargeList in order, reading the outer field on every call rather than keeping its own
	 * copy.
	 */
	class IncomeAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return chargeList==null?0:chargeList.size();
		}

		@Override
		public Object getItem(int position) {
			return chargeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// stored in its tag is reused.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MySettingHome.this).inflate(R.layout.item_sr_detail, null);
				viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content_sr);
				viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_date_sr);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ChargeRecord chargeRecord = chargeList.get(position);
			viewHolder.contentText.setText(chargeRecord.getDescription());
			viewHolder.dateText.setText(chargeRecord.getDateTime());
			
			return convertView;
		}
		
	}

}
