/*
 * Shows the user's journals in a grid and fetches them again from the server every time the screen
 * resumes. `MyAdpter` renders one cell per journal plus a trailing cell. Tapping a journal opens
 * its content list with the journal id, and tapping the trailing cell opens the screen for adding
 * a journal. The title bar offers back navigation and a journal search.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.JournalBean;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class JournalActivity extends BaseActivity {
	private  MyAdpter adapter;
	private TitleBar mBar;
	private GridView grid;
	/**
	 * The grid reads this list directly, and the fetch replaces it with the parsed result.
	 */
	protected ArrayList<JournalBean> mInfos=new ArrayList<JournalBean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_item);
		setTitle();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The fetch runs in `onResume` rather than `onCreate`, so a journal added on another
		// screen appears on return.
		getDate();
	}
	
	private void setTitle(){
		mBar=(TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle(R.string.journal);
		mBar.setLeftOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mBar.setRigtBackground(R.drawable.search_icon);
		mBar.setRightOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(JournalActivity.this,JournalSearchContentListActivity.class);
				startActivity(intent);
			}
		});
	}
	private void initView(){
		grid=(GridView) findViewById(R.id.grid);
		adapter = new MyAdpter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below the journal count are journals; the only other position is the
				// trailing add cell counted by `getCount`.
				if(position<mInfos.size()){
						Intent i=new Intent(JournalActivity.this,JournalContentListActivity.class);
						i.putExtra("id", mInfos.get(position).getId());
						startActivity(i);
				}else{
					Intent intent=new Intent(JournalActivity.this,JournalAddActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	public void getDate(){
		setWaitVisble();
		NetUtil.get_MAGAZINE_INDEX(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				setWaitGone();
				try {
					String responseSting = new String(responseBody, "UTF-8");
					Log.e(responseSting, responseSting);
					mInfos=ParserJson.journalParser(responseSting);
					// Setting the same adapter again makes the grid rebuild from the newly
					// assigned `mInfos`.
					grid.setAdapter(adapter);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request switches the loading view to its network-error state instead of
				// hiding it.
				SetNetError();
			}
		});
	}
	private void SetNetError() {
		((LoadingView) findViewById(R.id.LoadingView)).SetNetErro();
	}
	private void setWaitVisble() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
	}
	private void setWaitGone() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	}
	
	 class MyAdpter extends BaseAdapter{
		 class ViewHolder{
			 ImageView iv;
			 TextView tv;
			 LinearLayout root;
		 }
			// One extra cell at the end opens the "add journal" screen
			@Override
			public int getCount() {
				return mInfos.size()+1;
			}

			@Override
			public Object getItem(int position) {
				// Returns null for the trailing add cell.
				return position<mInfos.size()?mInfos.get(position):null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if(convertView==null){
					holder=new ViewHolder();
					convertView=LayoutInflater.from(JournalActivity.this).inflate(R.layout.journal_cell_item, null);
					holder.iv=(ImageView) convertView.findViewById(R.id.imageView);
					holder.tv=(TextView) convertView.findViewById(R.id.textView);
					holder.root=(LinearLayout) convertView.findViewById(R.id.root);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				// Backgrounds and the image are reset before branching, because a recycled view
				// may come from either a journal cell or the add cell and would otherwise keep the
				// other kind's look.
				holder.root.setBackgroundResource(R.drawable.qika_bg);
				holder.iv.setBackgroundResource(R.drawable.qk_image);
				mImagetLoader.displayImage(null, holder.iv);
				if(position<mInfos.size()){
					holder.tv.setText(mInfos.get(position).getName());
					if(!TextUtils.isEmpty(mInfos.get(position).getTitle_img())){
						// The server image is requested only when the journal has a title image;
						// otherwise the default background set above stays.
						mImagetLoader.displayImage(Constant.SERVER_HOST+mInfos.get(position).getTitle_img(),holder.iv);
					}
					holder.root.setBackgroundResource(R.drawable.qika_bg);
				}else{
					// The add cell has no label, shows the add image and uses the app background
					// colour instead of the card background.
					holder.tv.setText("");
					holder.iv.setBackgroundResource(R.drawable.qk_image_add);
					holder.root.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
				}
				return convertView;
			}
		}
}
