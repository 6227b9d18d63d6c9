/*
 * Shows a loading view while NetUtil.get_TOOLS_ENGLISH fetches the entries, then swaps it for the
 * list and fills the adapter with the parsed models. Each row shows an entry's name, and a tap
 * opens EyeUseDrugsDetailsWebActivity with that entry's name and web address as the "Name" and
 * "URI" extras. On a failed request the list stays hidden and the loading view shows its network
 * error state.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import org.apache.http.Header;

/**
 * 眼科常用英文: the list of English entries; an entry opens its page.
 */
public class EyeUseEnglishActivity extends Activity {
	private ArrayAdapter<DrugDetailsModel> adapter;
	private ListView mListView;
	private LoadingView loading_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eye_use_drugs);
		((TextView) findViewById(R.id.titlebar_centerview)).setText("眼科常用英文");
		findViewById(R.id.titlebar_rightview).setVisibility(View.GONE);
		Button back = (Button) findViewById(R.id.titlebar_leftview);
		back.setBackgroundResource(R.drawable.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Resource id 0 is never inflated by ArrayAdapter because getView is overridden to inflate
		// the row layout itself, reusing convertView when the list offers one.
		adapter = new ArrayAdapter<DrugDetailsModel>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_eye_drug_item, null);
				}
				((TextView) convertView.findViewById(R.id.textView)).setText(getItem(position).getName());
				return convertView;
			}
		};
		loading_view = (LoadingView) findViewById(R.id.LoadingView);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(EyeUseEnglishActivity.this, EyeUseDrugsDetailsWebActivity.class);
				intent.putExtra("Name", adapter.getItem(position).getName());
				intent.putExtra("URI", adapter.getItem(position).getWeburl());
				startActivity(intent);
			}
		});
		// The list stays hidden until the response arrives, so no empty list shows during the
		// request.
		loading_view.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		NetUtil.get_TOOLS_ENGLISH(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loading_view.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				try {
					// addAll notifies the list, which then draws the new rows; if decoding throws
					// nothing is added and the list stays empty.
					adapter.addAll(ParserJson.toolDrugDetailListParser(new String(responseBody, "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loading_view.SetNetErro();
			}
		});
	}
}
