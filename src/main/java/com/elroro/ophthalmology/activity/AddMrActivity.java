/*
 * Lets the user pick an entry and return it to the caller with result code 200, in the extras id_
 * and name_. The list shows either mListCategory through MyAdapter or server search results
 * through MrListAdapter. mIsSearchActivity records which list is on screen. A tap reads from the
 * matching list, and Back while results are shown returns to the category list instead of closing.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.adapter.MrListAdapter;
import com.elroro.ophthalmology.model.CaseListModel;
import com.elroro.ophthalmology.model.CategoryModel;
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

public class AddMrActivity extends Activity implements View.OnClickListener {
	private ListView mList;
	/**
	 * Read live by MyAdapter and read again at click time when search results are not shown.
	 */
	private List<CategoryModel> mListCategory = new ArrayList<CategoryModel>();
	private MyAdapter mMyAdapter;

	/**
	 * Replaced whole by each successful search. Its positions match the rows of the MrListAdapter
	 * built from it.
	 */
	private List<CaseListModel> mSearchCaseList = new ArrayList<CaseListModel>();

	private EditText mSer_TV;
	private Button mSearchButton;

	private LoadingView loading_view;// 加载等待
	private RelativeLayout container;

	private ProgressDialog pd;

	/**
	 * True while the list shows search results. onResume always runs after onCreate and sets it to
	 * false before the user can interact.
	 */
	private boolean mIsSearchActivity = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mr);
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		// Every return to the foreground drops any shown search results and clears the keyword.
		mSer_TV.setText("");
		mIsSearchActivity = false;
		mList.setAdapter(mMyAdapter);
		super.onResume();
	}

	/**
	 * Shows the loading view in its error state in place of the content container.
	 */
	private void SetNetError() {
		container.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
		loading_view.SetNetErro();
	}

	private void setWaitVisble() {
		container.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
	}

	private void setWaitGone() {
		loading_view.setVisibility(View.GONE);
		container.setVisibility(View.VISIBLE);
	}

	private void initTitle() {
		TextView titlebar_centerview = (TextView) findViewById(R.id.titlebar_centerview);
		titlebar_centerview.setVisibility(View.GONE);

		Button titlebar_rightview = (Button) findViewById(R.id.titlebar_rightview);
		titlebar_rightview.setVisibility(View.GONE);

		Button titlebar_leftview = (Button) findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setBackgroundResource(R.drawable.icon_back);
		titlebar_leftview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddMrActivity.this.finish();
			}
		});
	}

	private void initView() {
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		
		mSer_TV = (EditText) findViewById(R.id.search_et);

		loading_view = (LoadingView) this.findViewById(R.id.LoadingView);
		loading_view.setVisibility(View.GONE);
		container = (RelativeLayout) this.findViewById(R.id.container);

		mList = (ListView) findViewById(R.id.list);
		mMyAdapter = new MyAdapter();
		mList.setAdapter(mMyAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The flag must agree with the adapter on screen, because position is used as an
				// index into the list that adapter shows.
				if(!mIsSearchActivity){
					intent.putExtra("id_", mListCategory.get(position).getId());
					intent.putExtra("name_", mListCategory.get(position).getName());
					// Both branches return code 200 with the same two extras; finish then closes
					// the screen.
					setResult(200,intent);
				}else{
					intent.putExtra("id_", mSearchCaseList.get(position).getId());
					intent.putExtra("name_", mSearchCaseList.get(position).getName());
					setResult(200,intent);
				}
				finish();
			}
		});
		mSearchButton = (Button) findViewById(R.id.search_button);
		mSearchButton.setOnClickListener(this);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While results are shown, Back restores the category list and clears the keyword.
        // Returning true consumes the key, so the activity stays open; otherwise the default Back
        // handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && mIsSearchActivity){
            mList.setAdapter(mMyAdapter);
            mIsSearchActivity = false;
            mSer_TV.setText("");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_button) {
			final String keyword = mSer_TV.getText().toString();
			// An empty keyword only shows a toast; no request is sent.
			if(!TextUtils.isEmpty(keyword)){
				pd.setMessage("正在搜索...");
				pd.show();
				NetUtil.get_SEARCH_CASE_LIST(keyword,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						try {
							// The dialog is dismissed first, so it closes even if decoding throws.
							pd.dismiss();
							String responseSting = new String(responseBody,"UTF-8");
							System.out.println("responseSting------>" + responseSting);
							// The parsed list replaces mSearchCaseList before the new adapter is
							// set, so clicks index into the list the adapter was built from.
							mSearchCaseList = ParserJson.caseListModelParser(responseSting);
							MrListAdapter adpter = new MrListAdapter(AddMrActivity.this,mSearchCaseList);
							mList.setAdapter(adpter);
							mIsSearchActivity = true;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the dialog is dismissed and a toast shown; the list and flag
						// keep their previous state.
						pd.dismiss();
						ToastUtil.makeText(AddMrActivity.this, "请输入搜索关键字");
					}

				});
			}else{
				ToastUtil.makeText(this, "请输入搜索关键字");
			}
			
			
		}
	}
	
	  /**
	   * Reads mListCategory on every call, so a change to that list shows after the next refresh.
	   * getItemId simply returns the position.
	   */
	  class MyAdapter extends BaseAdapter{

	    	@Override
	    	public int getCount() {
	    		return mListCategory.size();
	    	}

	    	@Override
	    	public Object getItem(int position) {
	    		return mListCategory.get(position);
	    	}

	    	@Override
	    	public long getItemId(int position) {
	    		return position;
	    	}

	    	@Override
	    	public View getView(int position, View convertView, ViewGroup parent) {
	    		 MyHolder holder;
	    		 // Inflates a row only when there is no recycled view, and stores its TextView in
	    		 // a holder in the view's tag for reuse.
	    		 if(convertView==null){
	    			holder = new MyHolder();
	    			convertView  = LayoutInflater.from(AddMrActivity.this).inflate(R.layout.category_list_item, null);
	    			holder.tv = (TextView) convertView.findViewById(R.id.textView);
	    		 	convertView.setTag(holder);
	    		 }else{
	    			 holder = (MyHolder) convertView.getTag();
	    		 }
	    		 holder.tv.setText(mListCategory.get(position).getName());
	    		return convertView;
	    	}
	    	class MyHolder{
	    		TextView tv;
	    	}

	  }

}
