/*
 * Lists patient groups, fetched from ApiClient.getPatientTypes when the view is created. Each
 * group is shown as its name followed by its patient count in parentheses. A tap opens
 * PatientWhichTypeActivity for that group, passing its id and name as extras. The adapter and the
 * click listener share types, which stays null until a successful response with at least one
 * entry.
 */
package com.elroro.ophthalmology.activity.suifang.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.PatientGroup;

/**
 * 分类管理界面
 * 
 */
public class PatientManageFragmentRight extends Fragment {
	private ListView typesList;
	/**
	 * Groups in server order; null until the first entry is parsed.
	 */
	private ArrayList<PatientGroup> types;
	private PatientManageFragmentRightAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_patient_manageright,
				container, false);
		typesList = (ListView) view
				.findViewById(R.id.lv_patient_typeslist);
		
		// The handler calls notifyDataSetChanged on adapter, so adapter must be set before the
		// response arrives, as it is just below.
		loadTypes();
		adapter = new PatientManageFragmentRightAdapter();
		typesList.setAdapter(adapter);
		typesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Positions map straight to indexes in types, because no header row is added to
				// this list.
				intent.putExtra("typeId", types.get(position).getId());
				intent.putExtra("name", types.get(position).getName());
				intent.setClass(getActivity(), PatientWhichTypeActivity.class);
				startActivity(intent);
			}
		});
		
		return view;
	}
	
	private void loadTypes() {
		ApiClient.getPatientTypes(new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody,"UTF-8");
					JSONObject json = new JSONObject(response);
					// If success is false or absent, nothing is added, but the adapter is still
					// notified.
					if(json.optBoolean("success")) {
						JSONArray arr = json.optJSONArray("data");
						int count = arr.length();
						// optInt and optString fill a missing field with 0 or an empty string
						// instead of throwing.
						for(int i=0; i<count; i++) {
							JSONObject tmp = arr.optJSONObject(i);
							PatientGroup item = new PatientGroup();
							item.setCount(tmp.optInt("count"));
							item.setId(tmp.optInt("id"));
							item.setName(tmp.optString("name"));
							if(types == null) {
								types = new ArrayList<PatientGroup>();
							}
							types.add(item);
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	class PatientManageFragmentRightAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the list stays blank until a load succeeds.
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
			PatientManageFragmentRightViewHolder holder = null;
			if(convertView == null) {
				holder = new PatientManageFragmentRightViewHolder();
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.item_patient_typeslist, null);
				holder.nameView = (TextView)convertView.findViewById(R.id.tv_types_name);
				convertView.setTag(holder);
			} else {
				holder = (PatientManageFragmentRightViewHolder) convertView.getTag();
			}
			
			PatientGroup item = types.get(position);
			// Example: a group named A with 3 patients is shown as "A  (3)", with two spaces
			// before the parenthesis.
			holder.nameView.setText(item.getName() + "  (" + item.getCount() + ")");
			return convertView;
		}
	}
	
	class PatientManageFragmentRightViewHolder {
		TextView nameView;
	}
}
