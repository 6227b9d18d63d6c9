/*
 * Lists common ophthalmic normal-value topics fetched from the server. Each item has a name and a
 * web path and is parsed with the same detail-list parser the drug screens use. onCreate sets up
 * the title and views before requesting data, because the response handler needs the adapter and
 * loading view. Tapping an item opens EyeUseUseNormalValueDetailsWebActivity with its web path and
 * name. A failed request leaves the list hidden behind the loading view's error state.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.model.DrugDetailsModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
* @ClassName: EyeUseNormalValueActivity 
* @Description: 眼科常用正常值
*
 */
public class EyeUseNormalValueActivity extends Activity implements OnClickListener{

	private ListView mListView;
	private MyAdapter myAdapter;
	/**
	 * Items from the last successful response. It is empty until the first one arrives, so the
	 * adapter shows no rows at first.
	 */
	private List<DrugDetailsModel>list =new ArrayList<DrugDetailsModel>();
	private LoadingView loading_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the drug screen's layout, but only the list, loading view and title-bar views are
		// looked up here.
		setContentView(R.layout.activity_eye_use_drugs);
		initTitle();
		initview();
		initData();
	}
	
	/**
	 * Hides the list behind the loading view and requests the normal-value items, which take no
	 * parameters. The handler swaps in the parsed list on success or shows the network error on
	 * failure.
	 */
	private void initData(){
		setWaitVisble();
		NetUtil.get_TOOLS_NORMAL(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// Shows the list before decoding, so it is visible even if decoding throws.
					setWaitGone();
					String responseSting =new String(responseBody,"UTF-8");
					System.out.println("MrListActivity--responseSting>"+responseSting);
					// Replaces the list reference. The adapter reads the field on each call, so
					// the notify below is enough.
					list= ParserJson.toolDrugDetailListParser(responseSting);
					myAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The list stays hidden, and its previous contents remain in place.
				SetNetError();
			}
		});

	}

	
	private void initview(){
		loading_view = (LoadingView)findViewById(R.id.LoadingView);
		mListView = (ListView)findViewById(R.id.list);
		myAdapter =new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
					Intent intent =new Intent();
					// Position indexes list directly, because this adapter has only one data
					// source. The detail page builds its URL from this web path.
					intent.putExtra("URI", list.get(position).getWeburl());
					intent.putExtra("Name", list.get(position).getName());
					intent.setClass(EyeUseNormalValueActivity.this, EyeUseUseNormalValueDetailsWebActivity.class);
					startActivity(intent);
			}
		});
		

	}

	private void initTitle(){
		TextView titlebar_centerview =(TextView)findViewById(R.id.titlebar_centerview);
		titlebar_centerview.setText("眼科常用正常值");
		Button titlebar_rightview =(Button)findViewById(R.id.titlebar_rightview);
		// Hides the title bar's right-hand button, since this screen has no search.
		titlebar_rightview.setVisibility(View.GONE);
		Button titlebar_leftview =(Button)findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setBackgroundResource(R.drawable.icon_back);
		titlebar_leftview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void SetNetError(){
		mListView.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
		loading_view.SetNetErro();
	}
	private void setWaitVisble(){
		mListView.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
	}
	private void setWaitGone(){
		loading_view.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Row count follows the latest parsed list and is zero before any response.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder ;
			// Inflates a row only when no recycled view is given and keeps its TextView in a
			// Holder tag for reuse.
			if(convertView ==null){
				holder = new Holder();
				convertView = LayoutInflater.from(EyeUseNormalValueActivity.this).inflate(R.layout.activity_eye_drug_item, null);
				holder.tv = (TextView)convertView.findViewById(R.id.textView);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			holder.tv.setText(list.get(position).getName());

		 return convertView;
		}
		
		class Holder{
			TextView tv;
		}
		
		
	}

}
