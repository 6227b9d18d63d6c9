/*
 * Lets the user pick one value from a list fetched from the server and hands it back to the
 * calling activity as a result. The "type" extra chooses the mode: 0 walks from province to city
 * to hospital, each tap fetching the next level through NetUtil and parsing it with ParserJson,
 * while 3 and 4 fetch a single list of duties or of departments. mType is the state they share:
 * the click handler advances it, the response handlers refill the list that belongs to it, and
 * MyAdapter reads it to decide which list to count and draw.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.bean.DeptBean;
import com.elroro.ophthalmology.bean.DutyBean;
import com.elroro.ophthalmology.model.HospitalCityModel;
import com.elroro.ophthalmology.model.HospitalModel;
import com.elroro.ophthalmology.model.HospitalProvinceModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SelectHospitalActivity extends Activity {

	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * The three hospital lists are used only in mode 0 and hold whatever the last response for
	 * that level returned.
	 */
	private List<HospitalProvinceModel> mHospitalProvinceBean;
	private List<HospitalCityModel> mHospitalCityBean;
	private List<HospitalModel> mHospitalBean;
	private DutyBean mDutyBean;
	private DeptBean mDeptBean;
	/**
	 * Name of the tapped province, kept so that the hospital request can send it along with the
	 * city.
	 */
	private String province = "";
	/**
	 * Tells the adapter and the click handler which list is active. The click handler moves it from
	 * 0 to 1 to 2, and a failed city or hospital request moves it back one step.
	 */
	private int mType = -1;// 0是省 1是城市 2是医院 3是职务 4是科室

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_hospital);
		initTitle();
		init();
	}

	private void initTitle() {
		TitleBar mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("选择");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mBar.setRigtHide();
	}

	/**
	 * Reads the mode from the launching Intent. A missing extra leaves mType at -1, so nothing is
	 * requested, getCount returns 0 and taps do nothing.
	 */
	private void init() {
		mType = getIntent().getIntExtra("type", -1);
		if (mType == 0) {
			// All three lists start empty so that the adapter can count them before the first
			// response arrives.
			mHospitalProvinceBean = new ArrayList<HospitalProvinceModel>();
			mHospitalCityBean = new ArrayList<HospitalCityModel>();
			mHospitalBean = new ArrayList<HospitalModel>();
			initDataForProvince();
		} else if (mType == 3) {
			mDutyBean = new DutyBean();
			initDataForDuty();
		} else if (mType == 4) {
			mDeptBean = new DeptBean();
			initDataForDept();
		}
		// initView creates mAdapter, which every response handler refreshes once its data is
		// parsed.
		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter = new MyAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In mode 0, tapping position 3 sets mType to 1 and requests the cities of
				// province 3 by its getProvinceid. Until that response arrives the adapter draws
				// the city list, which is empty on the first pass. Tapping a hospital returns its
				// name under result code 12; a duty returns 13 and a department 14, so the caller
				// can tell which value came back.
				if (mType == 0) {
					mType = 1;
					initDataForCity(position);
					// The province name is read from the same position and stored for the hospital
					// request that follows.
					province = mHospitalProvinceBean.get(position).getProvince();
					mAdapter.notifyDataSetChanged();
				} else if (mType == 1) {
					mType = 2;
					initDataForHospital(position);
					mAdapter.notifyDataSetChanged();
				} else if (mType == 2) {
					Intent in = new Intent();
					in.putExtra("SELECT_HOSPITAL_STR", mHospitalBean.get(position).getName());
					setResult(12, in);
					finish();
				} else if (mType == 3) {
					Intent in = new Intent();
					in.putExtra("SELECT_DUTY_STR", mDutyBean.getDuty().get(position));
					setResult(13, in);
					finish();
				} else if (mType == 4) {
					Intent in = new Intent();
					in.putExtra("SELECT_DEPT_STR", mDeptBean.getDept().get(position));
					setResult(14, in);
					finish();
				}
			}
		});
	}

	/**
	 * Replaces mDutyBean with the parsed response and redraws the list. A failed request changes
	 * nothing.
	 */
	private void initDataForDuty() {
		NetUtil.getDuty(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The bytes are decoded as UTF-8. The catch runs only if that charset is
					// unsupported, and then the old data stays in place.
					String responseSting = new String(responseBody, "UTF-8");
					mDutyBean = ParserJson.DutyParser(responseSting);
					mAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}
	
	private void initDataForDept() {
		NetUtil.getDept(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String responseSting = new String(responseBody, "UTF-8");
					mDeptBean = ParserJson.DeptParser(responseSting);
					mAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}

	/**
	 * Sends the saved province name and the city text shown in the list. If the request fails,
	 * mType goes back to 1 so the city list is drawn again, and a toast reports the failure.
	 */
	private void initDataForHospital(int position) {
		String id = mHospitalCityBean.get(position).getCity();
		NetUtil.getHospital(province, id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String responseSting = new String(responseBody, "UTF-8");
					mHospitalBean = ParserJson.HospitalParser(responseSting);
					mAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mType = 1;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(SelectHospitalActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				
			}
		});
	}

	/**
	 * Fills the first level of mode 0. A failure leaves the empty list, so the screen stays blank.
	 */
	private void initDataForProvince() {
		NetUtil.getHospitalprovince(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String responseSting = new String(responseBody, "UTF-8");
					mHospitalProvinceBean = ParserJson.HospitalProvinceParser(responseSting);
					mAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	/**
	 * Uses the tapped province's getProvinceid as the key. If the request fails, mType goes back
	 * to 0, so the province list is shown again and can be tapped once more.
	 */
	private void initDataForCity(int index) {
		String id = mHospitalProvinceBean.get(index).getProvinceid();
		NetUtil.getHospitalCity(id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String responseSting = new String(responseBody, "UTF-8");
					mHospitalCityBean = ParserJson.HospitalCityParser(responseSting);
					mAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mType = 0;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(SelectHospitalActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				
			}
		});
	}

	/**
	 * Draws whichever list mType selects. getCount, getItem and getView each test mType in the
	 * same order, and any other value gives a count of 0 and a null item.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mType == 0 ? mHospitalProvinceBean.size() : mType == 1 ? mHospitalCityBean.size() : mType == 2 ? mHospitalBean.size() : mType == 3 ? mDutyBean.getDuty().size() : mType == 4 ? mDeptBean.getDept().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mType == 0 ? mHospitalProvinceBean.get(position) : mType == 1 ? mHospitalCityBean.get(position) : mType == 2 ? mHospitalBean.get(position) : mType == 3 ? mDutyBean.getDuty().get(position) : mType == 4 ? mDeptBean.getDept().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are inflated only when there is no recycled view; a reused row gets its cached
			// TextView back from the Holder in its tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SelectHospitalActivity.this).inflate(R.layout.select_hospital_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (mType == 0) {
				holder.tv.setText(mHospitalProvinceBean.get(position).getProvince());
			} else if (mType == 1) {
				holder.tv.setText(mHospitalCityBean.get(position).getCity());
			} else if (mType == 2) {
				holder.tv.setText(mHospitalBean.get(position).getName());
			} else if (mType == 3) {
				holder.tv.setText(mDutyBean.getDuty().get(position));
			} else if (mType == 4) {
				holder.tv.setText(mDeptBean.getDept().get(position));
			}
			return convertView;
		}

		class Holder {
			private TextView tv;
		}
	}

}
