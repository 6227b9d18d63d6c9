/*
 * Shows a list of ophthalmic drug categories fetched from the server and also lets the user search
 * drug entries by keyword. One adapter serves both modes. The mIsSearch flag picks between the
 * category list and the search-result list, so the flag, the two lists and notifyDataSetChanged
 * must stay in step. Tapping a category opens EyeUseDrugsDetailsActivity with its channel id and
 * name, and tapping a search hit opens EyeUseDrugsDetailsWebActivity with its name and web path.
 * The title-bar search icon enters search mode, and back leaves that mode before it can finish the
 * activity.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.model.DrugDetailsModel;
import com.elroro.ophthalmology.model.DrugModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
* @ClassName: EyeUseDrugsActivity 
* @Description: 眼科常用药品
*
 */
public class EyeUseDrugsActivity extends Activity implements OnClickListener{

	private ListView mListView;
	private MyAdapter myAdapter;
	/**
	 * Categories from the request with an empty keyword. Each successful load of that kind
	 * replaces the whole reference with the parser's new list.
	 */
	private List<DrugModel>list =new ArrayList<DrugModel>();
	/**
	 * Search hits. They are filled only while mIsSearch is true and are cleared when back leaves
	 * search mode.
	 */
	private List<DrugDetailsModel>listSearch = new ArrayList<DrugDetailsModel>();
	private LinearLayout mSearchly;
	private EditText mSearch_et;
	private Button mSearch_button;
	/**
	 * Selects which list the adapter, the item click handler and back handling work on.
	 */
	private Boolean mIsSearch = false;
	private LoadingView loading_view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eye_use_drugs);
		initTitle();
		initview();
		// An empty keyword loads the full category list rather than a search.
		initData("");
	}
	
	/**
	 * Hides the list behind the loading view, then requests drugs for keyword. The response goes
	 * into list when the keyword is empty. It goes into listSearch when the keyword is non-empty
	 * and search mode is on.
	 */
	private void initData(final String keyword){
		setWaitVisble();
		NetUtil.get_TOOLS_DRUG(keyword, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// Shows the list again before decoding, so it becomes visible even if decoding
					// throws.
					setWaitGone();
					String responseSting =new String(responseBody,"UTF-8");
					System.out.println("MrListActivity--responseSting>"+responseSting);
					// Tests the keyword captured when this request started, not the current text
					// in the search field.
					if (keyword.equals(""))
						list = ParserJson.toolDrugListParser(responseSting);
					else if (mIsSearch)
						listSearch = ParserJson.toolDrugDetailListParser(responseSting);
					// The adapter reads the fields on every call, so notifying is enough after the
					// reference is swapped.
					myAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The list stays hidden and the loading view switches to its error display. Both
				// lists keep their previous contents.
				SetNetError();
			}
		});

	}

	
	private void initview(){
		mSearch_button =(Button)findViewById(R.id.search_button);
		mSearch_et =(EditText)findViewById(R.id.search_et);
		mSearchly=(LinearLayout)findViewById(R.id.searchly);
		loading_view = (LoadingView)findViewById(R.id.LoadingView);
		mListView = (ListView)findViewById(R.id.list);
		myAdapter =new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Position indexes whichever list the adapter is showing, so this branch has to
				// test the same flag the adapter tests.
				if(mIsSearch){
					Intent intent =new Intent();
					intent.putExtra("Name", listSearch.get(position).getName());
					intent.putExtra("URI", listSearch.get(position).getWeburl());
					intent.setClass(EyeUseDrugsActivity.this, EyeUseDrugsDetailsWebActivity.class);
					startActivity(intent);
				}else{
					Intent intent =new Intent();
					// EyeUseDrugsDetailsActivity reads this key with getIntExtra and uses -1 when
					// it is absent.
					intent.putExtra("idid", list.get(position).getChannel_id());
					intent.putExtra("Name", list.get(position).getChannel_name());
					intent.setClass(EyeUseDrugsActivity.this, EyeUseDrugsDetailsActivity.class);
					startActivity(intent);
				}

			}
		});

		mSearch_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String str =mSearch_et.getText().toString();
				// Empty input shows a prompt and sends no request. Whitespace-only text counts as
				// non-empty and is sent.
				if(!TextUtils.isEmpty(str)){
					initData(str);
				}else{
					ToastUtil.makeText(EyeUseDrugsActivity.this, "请输入关键字");
				}

			}
		});

	}

	private void initTitle(){
		TextView titlebar_centerview =(TextView)findViewById(R.id.titlebar_centerview);
		titlebar_centerview.setText("眼科常用药品");
		Button titlebar_rightview =(Button)findViewById(R.id.titlebar_rightview);
		titlebar_rightview.setBackgroundResource(R.drawable.search_icon);
		titlebar_rightview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching the flag points the adapter at listSearch, which is empty after a back
				// reset. The list therefore looks blank until a search returns.
				mIsSearch =true;
				mSearchly.setVisibility(View.VISIBLE);
				myAdapter.notifyDataSetChanged();
			}
		});
		Button titlebar_leftview =(Button)findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setBackgroundResource(R.drawable.icon_back);
		titlebar_leftview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	/**
	 * Used on request failure: keeps the list hidden and asks the loading view for its
	 * network-error state.
	 */
	private void SetNetError(){
		mListView.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
		loading_view.SetNetErro();
	}
	/**
	 * Shown while a request is in flight, so the old list cannot be tapped.
	 */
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
			// Count and item come from the list the flag selects, so any flag change needs a
			// notifyDataSetChanged before the next layout.
			return mIsSearch?listSearch.size():list.size();
		}

		@Override
		public Object getItem(int position) {
			return mIsSearch?listSearch.get(position):list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder ;
			// Inflates a row only when no recycled view is given. The Holder in the tag saves the
			// findViewById lookup on reuse.
			if(convertView ==null){
				holder = new Holder();
				convertView = LayoutInflater.from(EyeUseDrugsActivity.this).inflate(R.layout.activity_eye_drug_item, null);
				holder.tv = (TextView)convertView.findViewById(R.id.textView);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			if(mIsSearch){
				holder.tv.setText(listSearch.get(position).getName());
			}else{
				holder.tv.setText(list.get(position).getChannel_name());
			}

		 return convertView;
		}
		
		class Holder{
			TextView tv;
		}
		
		
	}
	@Override
	public void onBackPressed() {
		// Back first leaves search mode: it hides the search bar, clears the hits and the input,
		// and shows the category list again. Only a back press outside search mode finishes the
		// activity.
		if(mIsSearch){
			mSearchly.setVisibility(View.GONE);
			mIsSearch=false;
			listSearch.clear();
			mSearch_et.setText("");
			// Reveals the list even if a search request is still showing the loading view.
			setWaitGone();
			myAdapter.notifyDataSetChanged();
		}else{
			finish();
		}
	}

}
