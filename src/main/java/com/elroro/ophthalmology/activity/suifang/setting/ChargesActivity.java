/*
 * Lets the user pick one charge level from a list the server provides and submits the choice.
 * loadCharges fills charges from the server and attaches a new ChargesAdapter. The adapter and the
 * confirm button share selectedMap, keyed by list position as a string. The adapter writes that
 * map while drawing rows, preselecting the first server-flagged row it draws, and updates it when
 * a radio is tapped. The confirm handler reads the map to find the charge id to send, and closes
 * the screen once the server reports success.
 */
package com.elroro.ophthalmology.activity.suifang.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ChargeItem;
import unnamed.ToastUtil;

//我要加号- 收费额度
public class ChargesActivity extends BaseUserActivity{
	
	private ListView chargesListView;
	
	private ChargesAdapter adapter;
	/**
	 * Set only by loadCharges, and only when the server returns a non-empty data array. It stays
	 * null until then, and getCount treats null as zero rows.
	 */
	private ArrayList<ChargeItem> charges;
	
	/**
	 * Keys are positions as decimal strings, such as "0" or "1". A position has no entry until its
	 * row is drawn, and both readers treat a missing entry as unselected.
	 */
	HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();//存放每个item的选中状态

	/**
	 * Lets the server flag preselect a row only once, so later redraws do not override what the
	 * user tapped.
	 */
	private boolean firstLoad = true;
	
	private TextView confirmView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_charges);
		initTitleBar();
		initViews();
		
		loadCharges();
	}
	
	private void initViews(){
		chargesListView = (ListView) findViewById(R.id.lv_charges);
		
		confirmView = (TextView) findViewById(R.id.tv_setting_ok);
		confirmView.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View view) {
				
				// Every listed position is checked, in order, and the first true one wins. If
				// none is true, 0 is sent as the type.
				int selectType = 0;
				// Example: with charge ids [5, 7, 9] and selectedMap {"0": false, "1": true}, the
				// loop stops at i = 1 and sends 7. Rows that were never drawn have no entry and
				// count as unselected.
				for(int i = 0; charges != null && i < charges.size(); i++){
					if(Boolean.TRUE.equals(selectedMap.get(i + ""))){
						selectType = charges.get(i).getId();
						break;
					}
				}
				
				// The second argument is always 0 here. Only a success flag in the reply closes
				// the screen. A false flag or a transport failure shows a toast and keeps the
				// screen open, and a reply that cannot be parsed only prints its stack trace.
				ApiClient.setChargeAmount(selectType, 0, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						try {
							String json = new String(responseBody, "UTF-8");
							JSONObject dataJson = new JSONObject(json);
							if(dataJson.optBoolean("success")){
								
								ToastUtil.show(getApplicationContext(), "设置收费额度成功", Toast.LENGTH_LONG);
								
								finish();
							}else{
								ToastUtil.show(getApplicationContext(), "设置收费额度失败", Toast.LENGTH_SHORT);
							}
							
						} catch (Exception ex){
							ex.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						ToastUtil.show(getApplicationContext(), "设置收费额度失败", Toast.LENGTH_SHORT);
					}
				});
			}
		});
		
	}
	
	private void initTitleBar(){
		((TextView) findViewById(R.id.titlebar_centerview)).setText("收费设置");
		
		((Button) findViewById(R.id.titlebar_rightview)).setVisibility(View.GONE);
		
		ImageView backButton = (ImageView) findViewById(R.id.titlebar_leftview);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * When the reply's success flag is true, rebuilds charges from its data array and attaches a
	 * fresh adapter, which redraws the whole ListView. A false flag or a transport failure changes
	 * nothing, and a parse exception is only printed, so no new adapter is attached.
	 */
	public void loadCharges(){
		ApiClient.getChargeList(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					JSONObject dataJson = new JSONObject(json);
					if(dataJson.optBoolean("success")){
						
						JSONArray records = dataJson.optJSONArray("data");
							
						int len = records == null ? 0 : records.length();
						
						// A missing or empty array skips the rebuild, so charges keeps its
						// previous value (null on the first load) and the new adapter shows that.
						if(records != null && len > 0){
							charges = new ArrayList<ChargeItem>();
							for(int i = 0; i < len; i++){
								JSONObject json_kind = records.optJSONObject(i);
								
								ChargeItem item = new ChargeItem();
								
								
								item.setDesc(json_kind.optString("desc"));
								
								item.setFlag(json_kind.optBoolean("flag"));
								item.setId(json_kind.optInt("id"));
								item.setMoney(json_kind.optString("money"));
								item.setType(json_kind.optInt("type"));
								item.setDiv(json_kind.optInt("div"));
								item.setUid(json_kind.optString("uid"));
								item.setTypeName(json_kind.optString("typeName"));
								charges.add(item);
							}
						}
						
						adapter = new ChargesAdapter();
						chargesListView.setAdapter(adapter);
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
	
	class ChargesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return charges == null ? 0: charges.size();
		}

		@Override
		public Object getItem(int index) {
			return charges.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		/**
		 * Rows are recycled through ChargesViewHolder. Each call redraws the radio's background
		 * image and its checked state from selectedMap, so a recycled row never keeps the look of
		 * another position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChargesViewHolder holder = null;
			
			if (convertView == null){
				holder = new ChargesViewHolder();
				
				convertView = LayoutInflater.from(ChargesActivity.this).inflate(R.layout.item_setting_charges_list, null);
				
				holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.selectRadio  = (RadioButton) convertView.findViewById(R.id.radiobutton_isselect);
				
				convertView.setTag(holder);
			}else{
				holder = (ChargesViewHolder) convertView.getTag();
			}
			
			ChargeItem item = charges.get(position);
			
			holder.descView.setText(item.getDesc());
			holder.selectRadio  = (RadioButton) convertView.findViewById(R.id.radiobutton_isselect);
			
			final RadioButton radio = holder.selectRadio;
			// A tap first sets every known entry to false, then stores this radio's own checked
			// state for its position, which gives single selection. notifyDataSetChanged then
			// redraws the visible rows so the other radios show as unselected.
			holder.selectRadio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for(String key:selectedMap.keySet()){
						selectedMap.put(key, false);
					}
					selectedMap.put(position +"", radio.isChecked());
					ChargesAdapter.this.notifyDataSetChanged();
				}
			});
			
			// 首次加载时选中服务端标记的项
			if(firstLoad && item.isFlag() == true){
				// Because this runs during drawing, the preselected row is the first flagged row
				// that gets drawn. If no row is flagged, firstLoad stays true.
				selectedMap.put(position + "", true);
				firstLoad = false;
			}
			
			// A missing entry is written as false here, so once a row is drawn its position has a
			// key for the tap handler's clearing loop to reset.
			if(selectedMap.get(position + "") != null && selectedMap.get(position + "") == true){
				holder.selectRadio.setBackgroundResource(R.drawable.icon_duihao_select);
			}else{
				selectedMap.put(position + "", false);
				holder.selectRadio.setBackgroundResource(R.drawable.icon_duihao_default);
			}
			
			holder.selectRadio.setChecked(selectedMap.get(position + "") == null ? false : selectedMap.get(position + ""));
			
			
			return convertView;
		}
	}
	
	/**
	 * Holds the two row views so a recycled row skips findViewById.
	 */
	class ChargesViewHolder{
		TextView descView;
		RadioButton selectRadio;
	}
}
