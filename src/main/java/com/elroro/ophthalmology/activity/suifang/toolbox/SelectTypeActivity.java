/*
 * Lets the user pick one type from a list. The list comes from the "typesBean" extra, or from
 * ApiClient.getSuifangTypes when that extra is missing. Normally a tap returns the type's name and
 * id to the caller as an OK result. With the "ForImprot" extra set, a tap opens
 * SuifangWhichOneTypeActivity with FLAG_ACTIVITY_FORWARD_RESULT and finishes, so that screen's
 * result goes straight to this activity's caller. An OK result with non-null data for request code
 * 99 is passed through to the caller.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import unnamed.SuiFangType;
import unnamed.ToastUtil;

public class SelectTypeActivity extends BaseUserActivity {

	private ArrayList<SuiFangType> typeItems;
	private ListView typeListView;
	private SelectTypeAdapter typeAdapter;
	private boolean forImport;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_select_suifang_type);

		// Null when the extra is absent. The null check below then starts loadTypes.
		typeItems = (ArrayList<SuiFangType>) getIntent().getSerializableExtra("typesBean");
		forImport = getIntent().getBooleanExtra("ForImprot", false);

		setupTitleBar();

		typeListView = (ListView) findViewById(R.id.lv_select_type);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes typeItems, the same list SelectTypeAdapter draws from.
				if (forImport) {
					Intent intent = new Intent();
					// This branch sends the id as "type" and the name as "type_name". The other
					// branch uses "name" for the name.
					intent.putExtra("type", typeItems.get(position).getId());
					intent.putExtra("type_name", typeItems.get(position).getName());
					// FLAG_ACTIVITY_FORWARD_RESULT hands the result target of this activity to the
					// new one. Finishing removes this screen from the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					intent.setClass(getApplicationContext(), SuifangWhichOneTypeActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("name", typeItems.get(position).getName());
					intent.putExtra("type", typeItems.get(position).getId());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// The adapter is set right away only for passed-in types. Fetched types get theirs inside
		// loadTypes.
		if (typeItems == null) {
			loadTypes();
		} else {
			typeAdapter = new SelectTypeAdapter();
			typeListView.setAdapter(typeAdapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			// Only request 99 with an OK result and non-null data is forwarded, and this activity
			// then closes.
			if (requestCode == 99) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadTypes() {
		ApiClient.getSuifangTypes(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String s = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(s);
					if (json.optBoolean("success")) {
						JSONArray data = json.optJSONArray("data");
						int length = data != null ? data.length() : 0;
						// A missing or empty "data" array leaves typeItems null. getCount then
						// returns 0 and the list shows no rows.
						if (data != null && length > 0) {
							typeItems = new ArrayList<SuiFangType>();
							for (int i = 0; i < length; i++) {
								JSONObject jo = data.optJSONObject(i);
								SuiFangType type = new SuiFangType();
								type.setId(jo.optInt("id"));
								type.setName(jo.optString("name"));
								typeItems.add(type);
							}
						}

						// Built after typeItems is assigned, so the first layout already sees the
						// fetched types.
						typeAdapter = new SelectTypeAdapter();
						typeListView.setAdapter(typeAdapter);
					} else {
						ToastUtil.show(getApplicationContext(), "联网失败", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	class SelectTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return typeItems == null ? 0 : typeItems.size();
		}

		@Override
		public Object getItem(int position) {
			return typeItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectTypeViewHolder holder;
			if (convertView == null) {
				holder = new SelectTypeViewHolder();
				convertView = LayoutInflater.from(SelectTypeActivity.this).inflate(R.layout.item_toolbox_suifang_types,
						null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			} else {
				holder = (SelectTypeViewHolder) convertView.getTag();
			}
			holder.titleView.setText(typeItems.get(position).getName());
			return convertView;
		}
	}

	class SelectTypeViewHolder {
		TextView titleView;
	}

	/**
	 * The left title icon finishes without setResult, so the caller receives RESULT_CANCELED.
	 */
	private void setupTitleBar() {
		((TextView) findViewById(R.id.titlebar_centerview)).setText("选择类型");

		Button rightview = (Button) findViewById(R.id.titlebar_rightview);
		rightview.setVisibility(View.GONE);

		ImageView leftview = (ImageView) findViewById(R.id.titlebar_leftview);
		leftview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
