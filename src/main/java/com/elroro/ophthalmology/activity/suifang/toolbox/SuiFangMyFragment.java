/*
 * Shows the user's SuifangPlanData records fetched through ApiClient, with a keyword search and a
 * single-choice type filter whose options come from the "typeList" of a full-list response. Three
 * request paths (loadSuifangList, loadSuifangByType and performSearch) each clear and refill the
 * shared suifangList in their success callback, then refresh SuifangAdapter, while TypeAdapter
 * renders typeList and its selected flags. The full list reloads on view creation, whenever the
 * fragment becomes visible, on the search-cancel button, when a type is deselected, and on a
 * "com.toRefrash.sf" broadcast. Tapping a record opens SuifangDetailActivity with request code
 * 100, and an OK result from it finishes the host activity.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.SuifangItem;
import unnamed.SuiFangType;
import unnamed.SuifangPlanData;
import unnamed.ToastUtil;

public class SuiFangMyFragment extends Fragment implements View.OnClickListener{

	/**
	 * Set in onCreateView and nulled after unregistering in onDestroyView, so the unregister call
	 * runs at most once per registration.
	 */
	RefreshReceiver refreshReceiver;
	private ListView suifangListView;
	private ListView typeListView;
	private EditText searchEditText;
	private TextView searchButton;
	private TextView searchCancelButton;
	private TextView selectTypeButton;
	private boolean typeListShown;
	
	/**
	 * Only set through setOpenId and forwarded unchanged in the detail intent; it stays null if
	 * setOpenId is never called.
	 */
	private String openId;
	
	private TypeAdapter typeAdapter;
	private SuifangAdapter suifangAdapter;
	
	/**
	 * Backing list shared by all three loaders and SuifangAdapter; each success callback clears it
	 * before refilling, so list-view positions index it directly.
	 */
	private ArrayList<SuifangPlanData> suifangList = new ArrayList<SuifangPlanData>();
	/**
	 * Reassigned to a fresh list for each record that has a non-empty "plan" array, so every
	 * record keeps its own list through setPlans.
	 */
	private ArrayList<SuifangItem> planList;
	/**
	 * Filled only while empty, so the first successful response with a non-empty "typeList" fixes
	 * the options and later reloads keep the selected flags set by taps.
	 */
	private ArrayList<SuiFangType> typeList = new ArrayList<SuiFangType>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_toolbox_suifang, container, false);
		
		searchEditText = (EditText)root.findViewById(R.id.et_search_text);
		
		
		suifangListView = (ListView)root.findViewById(R.id.lv_suifang);
		typeListView = (ListView)root.findViewById(R.id.lv_suifang_type_selecting);
		
		suifangListView.setVisibility(View.VISIBLE);
		typeListView.setVisibility(View.GONE);

		
		searchButton = (TextView)root.findViewById(R.id.tv_search_button);
		searchCancelButton = (TextView)root.findViewById(R.id.tv_search_button_no);
		selectTypeButton = (TextView)root.findViewById(R.id.tv_selecttype_button);
		
		searchButton.setOnClickListener(this);
		searchCancelButton.setOnClickListener(this);
		selectTypeButton.setOnClickListener(this);

		
		// The tapped position indexes suifangList directly, because SuifangAdapter maps positions
		// one to one with no header rows.
		suifangListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.putExtra("sfDatas_position",
						 (Serializable)suifangList.get(arg2));
				intent.putExtra("From_My", true);
				intent.putExtra("openId", openId);
				
				intent.setClass(getActivity(), SuifangDetailActivity.class);
				// Request code 100 is the value matched in onActivityResult.
				startActivityForResult(intent, 100);
			}
		});

		// Single-choice toggle: the tapped type flips and every other type is cleared. Example:
		// with A selected, tapping B gives B true and A false and loads by B's id; tapping B again
		// gives B false and reloads the unfiltered list.
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				SuiFangType suiFangType = typeList.get(arg2);
				suiFangType.selected = !suiFangType.selected;
				for (SuiFangType suiFangType2 : typeList) {
					if(suiFangType2 == suiFangType)continue;
					suiFangType2.selected = false;
				}
				// Both branches return to the record list and clear the search text, so a filter
				// never combines with a keyword.
				if(suiFangType.selected == false){
					loadSuifangList(0, 0, 0);
					suifangListView.setVisibility(View.VISIBLE);
					typeListView.setVisibility(View.GONE);
					typeAdapter.notifyDataSetChanged();
					searchEditText.setText("");
				}else{
					loadSuifangByType(typeList.get(arg2).getId(), 0, 0);
					suifangListView.setVisibility(View.VISIBLE);
					typeListView.setVisibility(View.GONE);
					typeAdapter.notifyDataSetChanged();
					searchEditText.setText("");
				}
			}
		});
		// Registered on the host activity rather than the fragment, which is why onDestroyView
		// must unregister it from the same activity.
		refreshReceiver = new RefreshReceiver();
		 IntentFilter intent = new IntentFilter();
		 intent.addAction("com.toRefrash.sf");
		 getActivity().registerReceiver(refreshReceiver, intent);
		 
		
	
		// Initial load with type, page and count all 0, the same arguments every full reload uses.
		loadSuifangList(0, 0, 0);
		
		return root;
	}
	
	/**
	 * Any matching broadcast reloads the unfiltered list; it leaves the selected flags in typeList
	 * as they are.
	 */
	class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			loadSuifangList(0, 0, 0);
		}
		
		

	}


	@Override
	public void onDestroyView() {
		// The null check makes a second call a no-op after the receiver has been released.
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * @func 每次可见时重新加载
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the transition to visible triggers a reload; becoming hidden does nothing beyond
		// the superclass call.
		if(isVisibleToUser){
		loadSuifangList(0, 0, 0);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK return from the detail screen closes the host activity with RESULT_OK.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @func 加载全部随访及类型列表
	 */
	private void loadSuifangList(int type, int page, int count) {
		// The first two arguments are fixed at 0 and an empty search key, and type, page and count
		// pass through. onFailure is empty, so a failed request leaves the current list and
		// buttons unchanged.
		ApiClient.getMySuifang(0, "", type, page, count, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Puts the buttons back into search mode, undoing the cancel mode that a
				// successful performSearch sets.
				searchButton.setVisibility(View.VISIBLE);
				searchCancelButton.setVisibility(View.GONE);
				// The list is cleared and the current adapter notified before parsing starts, so
				// if parsing throws, the screen shows an empty list rather than stale rows.
				suifangList.clear();
				if (suifangAdapter != null) {
					suifangAdapter.notifyDataSetChanged();
				}
				try {
					String json = new String(responseBody, "UTF-8");
					JSONObject jsonRoot = new JSONObject(json);
					// A response without "success": true shows a toast and leaves the list empty.
					if (jsonRoot.optBoolean("success")) {
						JSONArray array = jsonRoot.optJSONArray("data");
						// optJSONArray returns null for a missing key, so the size falls back to 0
						// and the loop is skipped.
						int size = array != null ? array.length() : 0;
						if (array != null && size > 0) {
							for (int i = 0; i < size; i++) {
								SuifangPlanData data = new SuifangPlanData();

								JSONObject item = array.optJSONObject(i);
								// The opt getters give "", 0 or false for missing fields, so a
								// partial record still becomes a row instead of throwing.
								data.setName(item.optString("name"));
								data.setId(item.optInt("id"));
								data.setInTime(item.optString("inTime"));
								data.setSelected(item.optBoolean("selected"));
								data.setType(item.optInt("type"));
								data.setTypeName(item.optString("typename"));
								data.setPatientName(item.optString("patientName"));
								// Records with a missing or empty "plan" array never get setPlans
								// called.
								JSONArray plans = item.optJSONArray("plan");
								int plansLength = plans != null ? plans.length() : 0;
								if (plans != null && plansLength > 0) {
									planList = new ArrayList<SuifangItem>();
									for (int j = 0; j < plansLength; j++) {
										JSONObject itemPlans = plans
												.optJSONObject(j);
										SuifangItem suifangItem = new SuifangItem();
										suifangItem.setId(itemPlans.optInt("id"));
										suifangItem.setSdata(itemPlans
												.optString("sdata"));
										suifangItem.setSname(itemPlans
												.optString("sname"));
										suifangItem.setVisitDate(itemPlans
												.optString("visitDate"));

										planList.add(suifangItem);
									}
									data.setPlans(planList);
								}

								suifangList.add(data);
							}
						}

						// Type options are parsed only while typeList is empty, so later full
						// reloads do not duplicate them.
						if (typeList.size() == 0) {
							JSONArray typelist = jsonRoot
									.optJSONArray("typeList");
							int typeSize = typelist != null ? typelist.length() : 0;
							if (typelist != null && typeSize > 0) {

								for (int i = 0; i < typeSize; i++) {
									JSONObject itemType = typelist
											.optJSONObject(i);
									SuiFangType suiFangType = new SuiFangType();
									suiFangType.setId(itemType.optInt("id"));
									suiFangType.setName(itemType.optString("name"));
									typeList.add(suiFangType);
								}
							}
						}

						// New adapters are created and attached on every successful full load,
						// which rebinds both list views to the current lists.
						typeAdapter = new TypeAdapter();
						typeListView.setAdapter(typeAdapter);
						typeAdapter.notifyDataSetChanged();

						suifangAdapter = new SuifangAdapter();
						suifangListView.setAdapter(suifangAdapter);
						suifangAdapter.notifyDataSetChanged();

					} else {
						ToastUtil.show(getActivity(), "联网失败", 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * @func 根据类型加载随访
	 */
	private void loadSuifangByType(int type, int page, int count) {
		// Parses records the same way as loadSuifangList but never touches typeList or
		// TypeAdapter, so the type checkmarks keep the state set by the click handler.
		ApiClient.getMySuifangByType(0, type, page, count, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Puts the buttons back into search mode, like the full load does.
				searchButton.setVisibility(View.VISIBLE);
				searchCancelButton.setVisibility(View.GONE);
				// Cleared before parsing, so a parse exception leaves an empty list on screen.
				suifangList.clear();
				if (suifangAdapter != null) {
					suifangAdapter.notifyDataSetChanged();
				}
				try {
					String json = new String(responseBody, "UTF-8");
					JSONObject jsonRoot = new JSONObject(json);
					// A response without "success": true shows a toast and leaves the list empty.
					if (jsonRoot.optBoolean("success")) {
						JSONArray array = jsonRoot.optJSONArray("data");
						int size = array != null ? array.length() : 0;
						if (array != null && size > 0) {
							for (int i = 0; i < size; i++) {
								SuifangPlanData data = new SuifangPlanData();
								JSONObject item = array.optJSONObject(i);
								data.setName(item.optString("name"));
								data.setId(item.optInt("id"));
								data.setInTime(item.optString("inTime"));
								data.setSelected(item.optBoolean("selected"));
								data.setType(item.optInt("type"));
								data.setTypeName(item.optString("typename"));

								JSONArray plans = item.optJSONArray("plan");
								int plansLength = plans != null ? plans.length() : 0;
								if (plans != null && plansLength > 0) {
									planList = new ArrayList<SuifangItem>();
									for (int j = 0; j < plansLength; j++) {
										JSONObject itemPlans = plans
												.optJSONObject(j);
										SuifangItem suifangItem = new SuifangItem();
										suifangItem.setId(itemPlans.optInt("id"));
										suifangItem.setSdata(itemPlans
												.optString("sdata"));
										suifangItem.setSname(itemPlans
												.optString("sname"));
										suifangItem.setVisitDate(itemPlans
												.optString("visitDate"));

										planList.add(suifangItem);
									}
									data.setPlans(planList);
								}

								suifangList.add(data);
							}
						}

						// Replaces the record adapter on success, while the type list keeps its
						// existing adapter.
						suifangAdapter = new SuifangAdapter();
						suifangListView.setAdapter(suifangAdapter);
						suifangAdapter.notifyDataSetChanged();

					} else {
						ToastUtil.show(getActivity(), "联网失败", 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}
	
	/**
	 * Sends the typed keyword with type, page and count all 0. Empty text only shows a toast and
	 * sends no request, so the list is left as it was.
	 */
	private void performSearch(){
		String searchKey = searchEditText.getText().toString();
		if(TextUtils.isEmpty(searchKey)){
			ToastUtil.show(getActivity(), "您未输入要搜索的内容", 0);
			return;
		}
		ApiClient.getMySuifang(0, searchKey, 0, 0, 0, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Shows the cancel button in place of the search button; a later full or by-type
				// load switches them back.
				searchButton.setVisibility(View.GONE);
				searchCancelButton.setVisibility(View.VISIBLE);
				// Cleared before parsing, so a parse exception leaves an empty list on screen.
				suifangList.clear();
				if (suifangAdapter != null) {
					suifangAdapter.notifyDataSetChanged();
				}
				try {
					String json = new String(responseBody, "UTF-8");
					JSONObject jsonRoot = new JSONObject(json);
					// A response without "success": true shows a toast and leaves the list empty.
					if (jsonRoot.optBoolean("success")) {
						JSONArray array = jsonRoot.optJSONArray("data");
						int size = array != null ? array.length() : 0;
						if (array != null && size > 0) {
							for (int i = 0; i < size; i++) {
								SuifangPlanData data = new SuifangPlanData();
								JSONObject item = array.optJSONObject(i);
								data.setName(item.optString("name"));
								data.setId(item.optInt("id"));
								data.setInTime(item.optString("inTime"));
								data.setSelected(item.optBoolean("selected"));
								data.setType(item.optInt("type"));
								data.setTypeName(item.optString("typename"));
								
								JSONArray plans = item.optJSONArray("plan");
								int plansLength = plans != null ? plans.length() : 0;
								if (plans != null && plansLength > 0) {
									planList = new ArrayList<SuifangItem>();
									for (int j = 0; j < plansLength; j++) {
										JSONObject itemPlans = plans
												.optJSONObject(j);
										SuifangItem suifangItem = new SuifangItem();
										suifangItem.setId(itemPlans.optInt("id"));
										suifangItem.setSdata(itemPlans
												.optString("sdata"));
										suifangItem.setSname(itemPlans
												.optString("sname"));
										suifangItem.setVisitDate(itemPlans
												.optString("visitDate"));

										planList.add(suifangItem);
									}
									data.setPlans(planList);
								}
								
								suifangList.add(data);
							}
						}
						// Reuses the adapter already attached by the last load; one is created
						// if no load has succeeded yet.
						if (suifangAdapter == null) {
							suifangAdapter = new SuifangAdapter();
							suifangListView.setAdapter(suifangAdapter);
						}
						suifangAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.show(getActivity(), "联网失败", 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_button:
			performSearch();
			// The list views are switched right away, before the search response arrives.
			suifangListView.setVisibility(View.VISIBLE);
			typeListView.setVisibility(View.GONE);
			break;
		// Clears the keyword and reloads the full list; that load's success restores the search
		// button.
		case R.id.tv_search_button_no:
			searchEditText.setText("");
			loadSuifangList(0, 0, 0);
			suifangListView.setVisibility(View.VISIBLE);
			typeListView.setVisibility(View.GONE);
			break;
		case R.id.tv_selecttype_button:
			// The type list's current visibility decides the direction, so each press swaps which
			// of the two list views is shown.
			if(typeListView.getVisibility() != View.VISIBLE){
				typeListShown = !typeListShown;
				suifangListView.setVisibility(View.GONE);
				typeListView.setVisibility(View.VISIBLE);
			}else{
				typeListShown = !typeListShown;
				suifangListView.setVisibility(View.VISIBLE);
				typeListView.setVisibility(View.GONE);
			}
			
			

			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Binds each SuifangPlanData in suifangList to a recycled row holding patient name, name,
	 * selection label and type name.
	 */
	class SuifangAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return suifangList == null ? 0 : suifangList.size();
		}

		@Override
		public Object getItem(int position) {
			return suifangList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed in; otherwise the holder
			// stored in the view's tag is reused.
			SuifangViewHolder holder = null;
			if(convertView == null){
				holder = new SuifangViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_suifang_list, null);
				holder.projectNameText = (TextView) convertView.findViewById(R.id.tv_suifang_mname);
				holder.nameText = (TextView)convertView.findViewById(R.id.tv_suifang_name);
				holder.timeText = (TextView)convertView.findViewById(R.id.tv_suifang_time);
				holder.typesText = (TextView)convertView.findViewById(R.id.tv_suifang_types);
				convertView.setTag(holder);
			}else{
				holder = (SuifangViewHolder)convertView.getTag();
			}
			SuifangPlanData data = suifangList.get(position);
			// Android's org.json optString returns the text "null" for a JSON null, so both that
			// literal and an empty name hide the bracketed label. For example, patientName "A"
			// shows "[A]".
			if(data.getPatientName().equals("null") || TextUtils.isEmpty(data.getPatientName())){
				holder.projectNameText.setVisibility(View.GONE);
			}else{
				holder.projectNameText.setText("["+data.getPatientName()+"]");
				holder.projectNameText.setVisibility(View.VISIBLE);
			}
			holder.nameText.setText(data.getName());
			// Both branches set the text and the color, so a recycled row never keeps the previous
			// record's state.
			if(data.isSelected()){
				holder.timeText.setText("已选用");
				holder.timeText.setTextColor(getResources().getColor(R.color.text_color));
			}else{
				holder.timeText.setText("未选用");
				holder.timeText.setTextColor(getResources().getColor(R.color.button_blue));
			}
			
			holder.typesText.setText(data.getTypeName());
			
			return convertView;
		}
		
	}
	
	class SuifangViewHolder{
		TextView nameText;
		TextView timeText;
		TextView typesText;
		TextView projectNameText;
	}
	
	
	/**
	 * Renders typeList rows with a selected or unselected icon taken from each type's selected
	 * flag, which the type click handler changes.
	 */
	class TypeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return typeList == null ? 0 : typeList.size();
		}

		@Override
		public Object getItem(int position) {
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TypeViewHolder holder = null;
			if(convertView == null){
				holder = new TypeViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_toolbox_suifang_types, null);
				holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
				holder.selectIcon = (ImageView)convertView.findViewById(R.id.iv_isselect);
				convertView.setTag(holder);
			}else{
				holder = (TypeViewHolder)convertView.getTag();
			}
			SuiFangType suiFangType = typeList.get(position);
			// Both branches set the icon, so recycled rows always match the current flag.
			if(suiFangType.selected){
				holder.selectIcon.setBackgroundResource(R.drawable.icon_suifang_type_yes);
			}else{
				holder.selectIcon.setBackgroundResource(R.drawable.icon_suifang_type_no);
			}
			holder.typeText.setText(suiFangType.getName());

			
			return convertView;
		}
		
	}
	
	class TypeViewHolder{
		TextView typeText;
		ImageView selectIcon;
	}


	/**
	 * Needs to be called before a record is tapped for the detail screen to receive a non-null
	 * openId.
	 */
	public void setOpenId(String openId){
		this.openId = openId;
	}
}
