/*
 * Shows the doctor's weekly clinic times as a 32-cell grid and offers a link to a separate change
 * screen. onCreate builds the title bar and views, then calls loadSlots, which first rebuilds
 * slots as placeholder cells and then fetches the saved times. Cells come in blocks of four: cell
 * 0 is blank and cells 1-3 label the three time periods. Each day from Monday to Sunday owns a
 * label cell at 4×day, followed by its three period cells. The response handler writes each
 * returned slot into its cell by index and only then attaches SlotAdapter.
 */
package com.elroro.ophthalmology.activity.suifang.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import unnamed.ClinicSlot;
import unnamed.ToastUtil;

/**
 *   个人设置-门诊时间
 * @ClassName: MySettingMenzhenActivity 
 */
public class MySettingMenzhenActivity extends BaseUserActivity {
	
	private GridView slotGrid;
	private TextView changeButton;
	
	private SlotAdapter slotAdapter;
	/**
	 * Holds 32 cells once loadSlots has run; the response handler writes by fixed index with set,
	 * so a shorter list would throw inside its try block.
	 */
	private ArrayList<ClinicSlot> slots = new ArrayList<ClinicSlot>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_menzhen);
		
		initTitleBar();
		initViews();
		loadSlots();
	}

	private void initViews() {
		slotGrid = (GridView) findViewById(R.id.gridview_menzhen);
		// Returning from the change screen does not reload the grid here; only loadSlots refreshes
		// it, and that runs from onCreate.
		changeButton = (TextView) findViewById(R.id.tv_menzhen_change);
		changeButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), MySettingChangeMenzhenActivity.class));
			}
		});
	}

	private void initTitleBar() {
		((TextView)findViewById(R.id.titlebar_centerview)).setText("门诊时间");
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
	
	
	/**
	 * 加载门诊时间
	 */
	public void loadSlots(){
		// Must run before the request, so the handler's set calls hit a freshly built 32-cell
		// list; it also drops the cells of any earlier load.
		buildEmptySlots();
		
		ApiClient.getSlots(new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                	String responseStr = new String(responseBody, "UTF-8");	                	
                	JSONObject jsonObject = new JSONObject(responseStr);
                	// A false "success" shows a toast and attaches no adapter, so the grid stays
                	// as it was.
                	if(jsonObject.optBoolean("success")){
                		JSONArray array = jsonObject.optJSONArray("data");
                		int dataLength = array==null?0:array.length();
                		if(array!=null&&dataLength>0){
                			//有数据，按星期和时段放入slots
	                		for (int i = 0; i < dataLength; i++) {
	                			JSONObject jo = array.optJSONObject(i);
	                			
	                			ClinicSlot clinicSlot = new ClinicSlot();
	                			clinicSlot.setDesc(jo.optString("desc"));
	                			clinicSlot.setId(jo.optInt("id"));
	                			// The period is read from the "timeSlor" key, and the same strings
	                			// are read again below to pick the cell.
	                			clinicSlot.setTimeSlot(jo.optString("timeSlor"));
	                			clinicSlot.setWeek(jo.optString("week"));
	                			String todayStr = jo.optString("week");
	                			String timeStr = jo.optString("timeSlor");

	                			// The cell index is 4×day + period, counting Monday as day 1 and
	                			// the three period strings as 1 to 3 in the order they appear
	                			// here. For example, a Wednesday entry with the third period
	                			// string goes to 4×3 + 3 = 15. An entry whose day or period
	                			// matches none of these strings is skipped and its cell keeps its
	                			// placeholder; a later entry for the same cell replaces an earlier
	                			// one.
	                			if("周一".equals(todayStr)){
	                				if("上午".equals(timeStr)){
	                					slots.set(5, clinicSlot);
	                				}else if("下午".equals(timeStr)){
	                					slots.set(6, clinicSlot);
	                				}else if("晚上".equals(timeStr)){
	                					slots.set(7, clinicSlot);
	                				}
	                			}else if("周二".equals(todayStr)){
	                				if("上午".equals(timeStr)){
	                					slots.set(9, clinicSlot);
	                				}else if("下午".equals(timeStr)){
	                					slots.set(10, clinicSlot);
	                				}else if("晚上".equals(timeStr)){
	                					slots.set(11, clinicSlot);
	                				}
	                			}else if("周三".equals(todayStr)){
	                				if("上午".equals(timeStr)){
	                					slots.set(13, clinicSlot);
	                				}else if("下午".equals(timeStr)){
	                					slots.set(14, clinicSlot);
	                				}else if("晚上".equals(timeStr)){
	                					slots.set(15, clinicSlot);
	                				}
	                			}else if("周四".equals(todayStr)){
	                				if("上午".equals(timeStr)){
	                					slots.set(17, clinicSlot);
	                				}else if("下午".equals(timeStr)){
	                					slots.set(18, clinicSlot);
	                				}else if("晚上".equals(timeStr)){
	                					slots.set(19, clinicSlot);
	                				}
	                			}else if("周五".equals(todayStr)){
	                				if("上午".equals(timeStr)){
	                					slots.set(21, clinicSlot);
	                				}else if("下午".equals(timeStr)){
	                					slots.set(22, clinicSlot);
	                				}else if("晚上".equals(timeStr)){
	                					slots.set(23, clinicSlot);
	                				}
	                			}else if("周六".equals(todayStr)){
	                				if("上午".equals(timeStr)){
	                					slots.set(25, clinicSlot);
	                				}else if("下午".equals(timeStr)){
	                					slots.set(26, clinicSlot);
	                				}else if("晚上".equals(timeStr)){
	                					slots.set(27, clinicSlot);
	                				}
	                				
	                			}else if("周日".equals(todayStr)){
	                				if("上午".equals(timeStr)){
	                					slots.set(29, clinicSlot);
	                				}else if("下午".equals(timeStr)){
	                					slots.set(30, clinicSlot);
	                				}else if("晚上".equals(timeStr)){
	                					slots.set(31, clinicSlot);
	                				}
	                			}
							}
	                		//加载数据
	                		slotAdapter = new SlotAdapter();
	                		// The adapter is attached only after every entry has been placed, so
	                		// the grid is never shown half filled.
	                		slotGrid.setAdapter(slotAdapter);
                		}else{
                			//网络无数据，加载空数据
                			ClinicSlot clinicSlot = new ClinicSlot();
                			
                			// With no data, all 21 period cells are set to one shared new
                			// ClinicSlot whose desc is never set, while the label cells 1-4, 8,
                			// 12, 16, 20, 24 and 28 keep their text.
                			slots.set(5, clinicSlot);
                			slots.set(6, clinicSlot);
                			slots.set(7, clinicSlot);
                			slots.set(9, clinicSlot);
                			slots.set(10, clinicSlot);
                			slots.set(11, clinicSlot);
                			slots.set(13, clinicSlot);
                			slots.set(14, clinicSlot);
                			slots.set(15, clinicSlot);
                			slots.set(17, clinicSlot);
                			slots.set(18, clinicSlot);
                			slots.set(19, clinicSlot);
                			slots.set(21, clinicSlot);
                			slots.set(22, clinicSlot);
                			slots.set(23, clinicSlot);
                			slots.set(25, clinicSlot);
                			slots.set(26, clinicSlot);
                			slots.set(27, clinicSlot);
                			slots.set(29, clinicSlot);
                			slots.set(30, clinicSlot);
                			slots.set(31, clinicSlot);
                			
                			//加载数据
	                		slotAdapter = new SlotAdapter();
	                		slotGrid.setAdapter(slotAdapter);
                		}
                	}else{
                		
                		ToastUtil.show(getApplicationContext(), "联网失败", Toast.LENGTH_SHORT);
                	}
                }catch(Exception e){
                	// Decoding, parsing and index errors are printed and swallowed, leaving
                	// whatever adapter the grid had before.
                	e.printStackTrace();
                }				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
		
	}
	
	//生成空白的slots
	private void buildEmptySlots(){
		// Builds 32 cells: cell 0 is blank, cells 1-3 hold the period labels, cells 4, 8 and so on
		// up to 28 hold the day labels Monday to Sunday, and every other index is an empty period
		// cell with id 0 for the response handler to overwrite.
		slots = new ArrayList<ClinicSlot>();
		//周一到周日  上午/下午/晚上
		for (int i = 0; i < 32; i++) {
			ClinicSlot clinicSlot = new ClinicSlot();
			// Label positions are fixed indices that the response handler's set calls depend on;
			// moving a label means changing those indices too.
			if(i==1){
				clinicSlot.setDesc("上午");
			}else if(i==2){
				clinicSlot.setDesc("下午");
			}else if(i==3){
				clinicSlot.setDesc("晚上");
			}else if(i==4){
				clinicSlot.setDesc("周一");
			}else if(i==8){
				clinicSlot.setDesc("周二");
			}else if(i==12){
				clinicSlot.setDesc("周三");
			}else if(i==16){
				clinicSlot.setDesc("周四");
			}else if(i==20){
				clinicSlot.setDesc("周五");
			}else if(i==24){
				clinicSlot.setDesc("周六");
			}else if(i==28){
				clinicSlot.setDesc("周日");
			}else{
				clinicSlot.setDesc("");				
			}
			clinicSlot.setWeek("");
			clinicSlot.setTimeSlot("");
			clinicSlot.setId(0);
			slots.add(clinicSlot);
		}		
	}
	
	
	/**
	 * Keeps a cell's background layout and text view in the cell's tag for reuse.
	 */
	class ViewHolder{
		LinearLayout layout;	
		TextView timeText;
	}
	/**
	 * Shows slots in index order, reading the outer field on every call; each cell displays only
	 * its desc.
	 */
	class SlotAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return slots==null?0:slots.size();
		}

		@Override
		public Object getItem(int position) {
			return slots.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MySettingMenzhenActivity.this).inflate(R.layout.item_menzhen, null);
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout_menzhen);
				viewHolder.timeText =(TextView) convertView.findViewById(R.id.tv_menzhen);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ClinicSlot clinicSlot = slots.get(position);
			
			// Positions 0-3, the blank corner and the three period labels, get a titleBlue
			// background with white text; every later cell, day labels included, gets line_color
			// with text_color. Both branches set the colours because a recycled view keeps
			// whatever colours it had last.
			if(position>3){
				viewHolder.layout.setBackgroundColor(getResources().getColor(R.color.line_color));
				viewHolder.timeText.setTextColor(getResources().getColor(R.color.text_color));
			}else{
				viewHolder.layout.setBackgroundColor(getResources().getColor(R.color.titleBlue));
				viewHolder.timeText.setTextColor(getResources().getColor(R.color.white));
			}          
			viewHolder.timeText.setText(clinicSlot.getDesc());          
            
			return convertView;
		}		
	}

}
