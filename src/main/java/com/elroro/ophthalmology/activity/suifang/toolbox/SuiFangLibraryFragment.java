/*
 * Shows a list of records fetched through ApiClient, with a search box and a second list of types
 * used to filter them. loadRecords, loadRecordsByType and search each send a request, clear the
 * shared records list on success, parse the JSON "data" array into SuifangPlanData objects with
 * nested SuifangItem plans, and refresh RecordAdapter. Only loadRecords fills types, and only
 * while that list is still empty; it then passes the list to typesListener. The record list and
 * the type list share the screen: onClick and the type-list tap handler switch which one is
 * visible. Tapping a record opens SuifangDetailActivity with request code 100, and an OK result
 * from it finishes the host activity.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.OnListLoadedListener;
import unnamed.SuiFangType;
import unnamed.SuifangItem;
import unnamed.SuifangPlanData;
import unnamed.ToastUtil;

public class SuiFangLibraryFragment extends Fragment implements View.OnClickListener {
	private ListView recordList;
	private ListView typeList;
	private TextView searchButton, searchButtonNo;
	private EditText searchEdit;
	private TextView selectTypeButton;
	private RecordAdapter recordAdapter;
	private TypeAdapter typeAdapter;
	/**
	 * Shared by every loader and by RecordAdapter. Each successful response clears it before
	 * parsing, so it only ever holds the latest response.
	 */
	private ArrayList<SuifangPlanData> records = new ArrayList<SuifangPlanData>();
	/**
	 * Filled once by loadRecords. The selected flag on each entry is the only record of which type
	 * filter is active, and later loads keep it.
	 */
	private ArrayList<SuiFangType> types = new ArrayList<SuiFangType>();
	/**
	 * Reassigned with a fresh list for each record that has plans, so records never share a plan
	 * list. After parsing, the field holds the last record's list.
	 */
	private ArrayList<SuifangItem> plans;
	private boolean typeSelecting;
	/**
	 * Receives the types list after each successful loadRecords, whether or not that response
	 * added any types.
	 */
	private OnListLoadedListener typesListener;
	/**
	 * Passed unchanged to SuifangDetailActivity as the "openId" extra. It is null if setOpenId was
	 * never called.
	 */
	private String openId;

	public SuiFangLibraryFragment() {

	}

	/**
	 * Finds the views, wires the three buttons and both list taps to this fragment, and starts an
	 * unfiltered load. The record list is shown first and the type list is hidden.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_toolbox_suifang, container,
				false);
		searchEdit = (EditText) v.findViewById(R.id.et_search_text);
		recordList = (ListView) v.findViewById(R.id.lv_suifang);
		typeList = (ListView) v
				.findViewById(R.id.lv_suifang_type_selecting);
		recordList.setVisibility(View.VISIBLE);
		typeList.setVisibility(View.GONE);
		searchButton = (TextView) v.findViewById(R.id.tv_search_button);
		searchButtonNo = (TextView) v.findViewById(R.id.tv_search_button_no);
		selectTypeButton = (TextView) v.findViewById(R.id.tv_selecttype_button);
		searchButton.setOnClickListener(this);
		searchButtonNo.setOnClickListener(this);
		selectTypeButton.setOnClickListener(this);
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				// The list position indexes records directly, because RecordAdapter shows records
				// in order and uses the position as the id.
				intent.putExtra("sfDatas_position", (Serializable) records.get(position));
				intent.putExtra("openId", openId);
				intent.setClass(getActivity(), SuifangDetailActivity.class);
				// Request code 100 is the one onActivityResult checks for.
				startActivityForResult(intent, 100);
			}
		});
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SuiFangType type = types.get(position);
				// Toggles the tapped type, then clears every other type, so at most one stays
				// selected. Example: with A selected, tapping B gives B=true and A=false. Tapping
				// B again leaves every type false.
				type.selected = !type.selected;
				for (SuiFangType t : types) {
					if (t == type) {
						continue;
					}

					t.selected = false;
				}
				// When the tap deselected the type, the unfiltered list is reloaded with type 0.
				// Otherwise only records of that type's id are loaded.
				if (!type.selected) {
					loadRecords(0, 0, 0);
					recordList.setVisibility(View.VISIBLE);
					typeList.setVisibility(View.GONE);
					// Redraws the type rows so the select icons match the new flags.
					typeAdapter.notifyDataSetChanged();
					// The filtered or unfiltered list replaces any search results, so the search
					// text is cleared to match.
					searchEdit.setText("");
				} else {
					loadRecordsByType(0, 0, types.get(position).getId());
					recordList.setVisibility(View.VISIBLE);
					typeList.setVisibility(View.GONE);
					typeAdapter.notifyDataSetChanged();
					searchEdit.setText("");
				}
			}
		});
		loadRecords(0, 0, 0);
		return v;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code used when opening SuifangDetailActivity. An OK return from it
		// sets RESULT_OK on the host activity and finishes it.
		if (requestCode== 100 && resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Sends the unfiltered request. Its second argument is the slot where search passes the user's
	 * text; here it is empty. offset, limit and doctorType are forwarded unchanged.
	 */
	private void loadRecords(int offset, int limit, int doctorType) {
		ApiClient.getSuifangRecords(1, "", offset, limit, doctorType,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// A normal load shows the search button and hides the cancel-search
						// button, which is the reverse of what search does.
						searchButton.setVisibility(View.VISIBLE);
						searchButtonNo.setVisibility(View.GONE);
						// Clearing before parsing means that a success=false reply or a parse
						// error leaves the list empty, not stale.
						records.clear();
						if (recordAdapter != null) {
							recordAdapter.notifyDataSetChanged();
						}
						try {
							JSONObject json = new JSONObject(new String(
									response, "UTF-8"));
							if (json.optBoolean("success")) {
								JSONArray ja = json.optJSONArray("data");
								// A missing "data" array counts as zero records.
								int count = ja == null ? 0 : ja.length();

								if (ja != null && count > 0) {

									for (int i = 0; i < count; i++) {
										SuifangPlanData record = new SuifangPlanData();
										// A "data" element that is not an object makes jo null.
										// The NullPointerException that follows is caught below,
										// which stops parsing and leaves the records already
										// added, with the adapters not rebuilt.
										JSONObject jo = ja.optJSONObject(i);
										record.setName(jo.optString("name"));
										record.setId(jo.optInt("id"));
										record.setInTime(jo.optString("inTime"));
										record.setSelected(jo
												.optBoolean("selected"));
										record.setType(jo.optInt("type"));
										record.setTypeName(jo.optString("typename"));
										// patientName is read only in this loader; the by-type and
										// search parsers skip it.
										record.setPatientName(jo.optString("patientName"));
										JSONArray planArray = jo.optJSONArray("plan");
										int planCount = planArray == null ? 0 : planArray.length();
										if (planArray != null && planCount > 0) {
											plans = new ArrayList<SuifangItem>();
											for (int j = 0; j < planCount; j++) {
												JSONObject jo1 = planArray
														.optJSONObject(j);
												SuifangItem plan = new SuifangItem();
												plan.setId(jo1.optInt("id"));
												plan.setSdata(jo1
														.optString("sdata"));
												plan.setSname(jo1
														.optString("sname"));
												plan.setVisitDate(jo1
														.optString("visitDate"));
												plans.add(plan);
											}
											record.setPlans(plans);
										}
										records.add(record);
									}
								}
								// Types are parsed only while the list is empty. Later responses
								// never replace it, which keeps the user's selection.
								if (types.size() == 0) {
									JSONArray types2 = json
											.optJSONArray("typeList");
									int typesCount = types2 == null ? 0 : types2.length();
									if (types2 != null && typesCount > 0) {

										for (int i = 0; i < typesCount; i++) {
											JSONObject jo2 = types2
													.optJSONObject(i);
											SuiFangType type = new SuiFangType();
											type.setId(jo2.optInt("id"));
											type.setName(jo2.optString("name"));
											types.add(type);
										}
									}
								}
								// Both adapters are rebuilt and reattached on every successful
								// load. The type list is redrawn even when no types were added.
								typeAdapter = new TypeAdapter();
								typeList.setAdapter(typeAdapter);
								typeAdapter.notifyDataSetChanged();
								recordAdapter = new RecordAdapter();
								recordList.setAdapter(recordAdapter);
								recordAdapter.notifyDataSetChanged();
								if (typesListener != null) {
									typesListener.onListLoaded(types);
								}
							} else {
								// A reply with success false or missing shows a toast. The list
								// stays empty because it was cleared above.
								ToastUtil.show(getActivity(), "联网失败", Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// A network failure changes nothing: the previous list and button states stay
					// as they were.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});

	}

	/**
	 * Same parsing as loadRecords, but the type id is sent as the filter. The types list and
	 * typesListener are left untouched.
	 */
	private void loadRecordsByType(int offset, int limit, int type) {
		ApiClient.getSuifangRecordsByType(1, offset, limit, type,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						searchButton.setVisibility(View.VISIBLE);
						searchButtonNo.setVisibility(View.GONE);
						records.clear();
						if (recordAdapter != null) {
							recordAdapter.notifyDataSetChanged();
						}
						try {
							JSONObject json = new JSONObject(new String(
									response, "UTF-8"));
							if (json.optBoolean("success")) {
								JSONArray ja = json.optJSONArray("data");
								int count = ja == null ? 0 : ja.length();

								if (ja != null && count > 0) {

									for (int i = 0; i < count; i++) {
										SuifangPlanData record = new SuifangPlanData();
										JSONObject jo = ja.optJSONObject(i);
										record.setName(jo.optString("name"));
										record.setId(jo.optInt("id"));
										record.setInTime(jo.optString("inTime"));
										record.setSelected(jo
												.optBoolean("selected"));
										record.setType(jo.optInt("type"));
										record.setTypeName(jo.optString("typename"));
										JSONArray planArray = jo.optJSONArray("plan");
										int planCount = planArray == null ? 0 : planArray.length();
										if (planArray != null && planCount > 0) {
											plans = new ArrayList<SuifangItem>();
											for (int j = 0; j < planCount; j++) {
												JSONObject jo1 = planArray
														.optJSONObject(j);
												SuifangItem plan = new SuifangItem();
												plan.setId(jo1.optInt("id"));
												plan.setSdata(jo1
														.optString("sdata"));
												plan.setSname(jo1
														.optString("sname"));
												plan.setVisitDate(jo1
														.optString("visitDate"));
												plans.add(plan);
											}
											record.setPlans(plans);
										}
										records.add(record);
									}
								}
								// A new RecordAdapter is set even though the old one reads the
								// same records field.
								recordAdapter = new RecordAdapter();
								recordList.setAdapter(recordAdapter);
								recordAdapter.notifyDataSetChanged();

							} else {
								ToastUtil.show(getActivity(), "联网失败", Toast.LENGTH_SHORT);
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
	 * Searches records by the text in searchEdit. Empty text shows a toast and sends no request.
	 */
	private void search() {
		String searchText = searchEdit.getText().toString();
		if (TextUtils.isEmpty(searchText)) {
			ToastUtil.show(getActivity(), "您未输入要搜索的内容", Toast.LENGTH_SHORT);
			return;
		}
		// The search uses no type filter (0), whatever type is currently selected.
		ApiClient.getSuifangRecords(1, searchText, 0, 0, 0,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// After a successful search, the cancel-search button replaces the search
						// button. The cancel button's tap reloads the unfiltered list.
						searchButton.setVisibility(View.GONE);
						searchButtonNo.setVisibility(View.VISIBLE);
						records.clear();
						if (recordAdapter != null) {
							recordAdapter.notifyDataSetChanged();
						}
						try {
							JSONObject json = new JSONObject(new String(
									response, "UTF-8"));
							if (json.optBoolean("success")) {
								JSONArray ja = json.optJSONArray("data");
								int count = ja == null ? 0 : ja.length();

								if (ja != null && count > 0) {

									for (int i = 0; i < count; i++) {
										SuifangPlanData record = new SuifangPlanData();
										JSONObject jo = ja.optJSONObject(i);
										record.setName(jo.optString("name"));
										record.setId(jo.optInt("id"));
										record.setInTime(jo.optString("inTime"));
										record.setSelected(jo
												.optBoolean("selected"));
										record.setType(jo.optInt("type"));
										record.setTypeName(jo.optString("typename"));
										JSONArray planArray = jo.optJSONArray("plan");
										int planCount = planArray == null ? 0 : planArray.length();
										if (planArray != null && planCount > 0) {
											plans = new ArrayList<SuifangItem>();
											for (int j = 0; j < planCount; j++) {
												JSONObject jo1 = planArray
														.optJSONObject(j);
												SuifangItem plan = new SuifangItem();
												plan.setId(jo1.optInt("id"));
												plan.setSdata(jo1
														.optString("sdata"));
												plan.setSname(jo1
														.optString("sname"));
												plan.setVisitDate(jo1
														.optString("visitDate"));
												plans.add(plan);
											}
											record.setPlans(plans);
										}
										records.add(record);
									}
								}
								// The existing recordAdapter is notified here; one is created
								// if no load has succeeded yet.
								if (recordAdapter == null) {
									recordAdapter = new RecordAdapter();
									recordList.setAdapter(recordAdapter);
								}
								recordAdapter.notifyDataSetChanged();

							} else {
								ToastUtil.show(getActivity(), "联网失败", Toast.LENGTH_SHORT);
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
		case R.id.tv_search_button:// 搜索
			// search() only starts an async request, so the lists are switched right away, before
			// results arrive.
			search();
			recordList.setVisibility(View.VISIBLE);
			typeList.setVisibility(View.GONE);
			break;
		case R.id.tv_search_button_no:// 取消搜索
			// Cancelling clears the text and reloads every record. The selected flags in types are
			// left as they were.
			searchEdit.setText("");
			loadRecords(0, 0, 0);
			recordList.setVisibility(View.VISIBLE);
			typeList.setVisibility(View.GONE);
			break;
		case R.id.tv_selecttype_button:// 选则分类
			// Each tap swaps the two lists; the flag flips with it.
			if (typeList.getVisibility() != View.VISIBLE) {
				typeSelecting = !typeSelecting;
				recordList.setVisibility(View.GONE);
				typeList.setVisibility(View.VISIBLE);
			} else {
				typeSelecting = !typeSelecting;
				recordList.setVisibility(View.VISIBLE);
				typeList.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called before the first load completes, so the listener sees the types parsed by it; a later
	 * call waits for the next successful loadRecords.
	 */
	public void setTypesListener(OnListLoadedListener typesListener) {
		this.typesListener = typesListener;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * Reads the fragment's records field directly, so clearing or refilling that list followed by
	 * notifyDataSetChanged updates the rows.
	 */
	class RecordAdapter extends BaseAdapter {

		public RecordAdapter() {

		}

		@Override
		public int getCount() {
			return records == null ? 0 : records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, which matches how the tap handler indexes records.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordViewHolder holder;
			View view;
			// Inflates a row and caches its views in a holder on first use; recycled rows reuse
			// the holder from their tag.
			if (convertView == null) {
				holder = new RecordViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_suifang_list, null);
				holder.recordName = (TextView) view
						.findViewById(R.id.tv_suifang_mname);
				holder.patientName = (TextView) view
						.findViewById(R.id.tv_suifang_name);
				holder.recordTime = (TextView) view
						.findViewById(R.id.tv_suifang_time);
				holder.recordTypes = (TextView) view
						.findViewById(R.id.tv_suifang_types);
				view.setTag(holder);
			} else {
				holder = (RecordViewHolder) convertView.getTag();
				view = convertView;
			}

			// Name and time views are hidden on every bind. The view held as patientName shows the
			// record's name, and recordTypes shows its type name.
			holder.recordName.setVisibility(View.GONE);
			holder.recordTime.setVisibility(View.GONE);
			SuifangPlanData record = records.get(position);
			holder.patientName.setText(record.getName());
			holder.recordTypes.setText(record.getTypeName());

			return view;
		}

	}

	/**
	 * Holds the four text views of one record row so getView does not look them up again.
	 */
	class RecordViewHolder {
		TextView recordName; // 随访模板名称
		TextView patientName;
		TextView recordTime;
		TextView recordTypes;// 类型（诊断）
	}

	/**
	 * Lists the fragment's types. A row's icon shows that type's selected flag, which the
	 * type-list tap handler updates.
	 */
	class TypeAdapter extends BaseAdapter {

		public TypeAdapter() {

		}

		@Override
		public int getCount() {
			return types == null ? 0 : types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TypeViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new TypeViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_toolbox_suifang_types, null);
				holder.typeName = (TextView) view.findViewById(R.id.tv_type);
				holder.selectIcon = (ImageView) view
						.findViewById(R.id.iv_isselect);

				view.setTag(holder);
			} else {
				holder = (TypeViewHolder) convertView.getTag();
				view = convertView;
			}
			SuiFangType type = types.get(position);
			// The icon is set on every bind, so recycled rows never keep another type's state.
			if (type.selected) {
				holder.selectIcon
						.setBackgroundResource(R.drawable.icon_suifang_type_yes);
			} else {
				holder.selectIcon
						.setBackgroundResource(R.drawable.icon_suifang_type_no);
			}
			holder.typeName.setText(type.getName());

			return view;
		}

	}

	/**
	 * Holds the name and icon views of one type row.
	 */
	class TypeViewHolder {
		TextView typeName;
		ImageView selectIcon;
	}
}
