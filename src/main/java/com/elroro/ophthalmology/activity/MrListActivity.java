/*
 * Lists the cases for the id given in the "id_new" extra and opens the details screen for a tapped
 * row. The list is fetched on every onResume, together with the "openId" extra, so the rows are
 * refreshed after returning from a details screen that deleted or changed a case. The parsed list
 * replaces mCaseList and goes to the adapter, and row clicks index into that same list, so the two
 * must stay in step. The "bl_type" list is passed through unchanged to MrDetailsActivity.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.adapter.MrListAdapter;
import com.elroro.ophthalmology.model.CaseListModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MrListActivity extends Activity implements View.OnClickListener
{

	private ListView mList;
	private ImageView mDelete_icon;
	private LoadingView loading_view;
	private MrListAdapter mMyAdapter;
	private List<CaseListModel> mCaseList = new ArrayList<CaseListModel>();
	/**
	 * From the "id_new" extra, or -1 when absent; used as the list query and as the details
	 * screen's type_id.
	 */
	private int mID;
	private ArrayList<String> mFl_list = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mr_list);
		mID = getIntent().getIntExtra("id_new", -1);
		mFl_list = getIntent().getStringArrayListExtra("bl_type");
		initTitle();
		inintView();
	}

	@Override
	protected void onResume()
	{
		// Reloads on every resume, with no flag, unlike the details screen.
		initData();
		super.onResume();
	}

	private void initData()
	{
		setWaitVisble();
		NetUtil.get_CASE_LIST(mID, getIntent().getStringExtra("openId"), new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				try
				{
					setWaitGone();
					String responseSting = new String(responseBody, "UTF-8");
					System.out.println("MrListActivity--responseSting>" + responseSting);
					mCaseList = ParserJson.caseListModelParser(responseSting);
					// mCaseList is replaced, not cleared, and the adapter gets the new list so
					// positions from onItemClick match the rows shown.
					mMyAdapter.setList(mCaseList);
					mMyAdapter.notifyDataSetChanged();
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				SetNetError();
			}
		});
	}

	/**
	 * Hides the list and shows the loading view's network error state in its place.
	 */
	private void SetNetError()
	{
		mList.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
		loading_view.SetNetErro();
	}

	/**
	 * Hides the list while loading; setWaitGone reverses both visibilities.
	 */
	private void setWaitVisble()
	{
		mList.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
	}

	private void setWaitGone()
	{
		loading_view.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
	}

	private void inintView()
	{
		loading_view = (LoadingView) findViewById(R.id.LoadingView);
		mList = (ListView) findViewById(R.id.list);

		mMyAdapter = new MrListAdapter(this, mCaseList);
		mList.setAdapter(mMyAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(MrListActivity.this, MrDetailsActivity.class);
				// The position indexes mCaseList, which is the list last given to the adapter.
				intent.putExtra("case_id", mCaseList.get(position).getId());
				intent.putExtra("type_id", mID);
				intent.putStringArrayListExtra("bl_type", mFl_list);
				startActivity(intent);
			}
		});
	}

	private void initTitle()
	{
		TextView titlebar_center = ((TextView) findViewById(R.id.titlebar_centerview));
		titlebar_center.setText("病例列表");

		Button titlebar_left = ((Button) findViewById(R.id.titlebar_leftview));
		titlebar_left.setBackgroundResource(R.drawable.icon_back);
		titlebar_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Button titlebar_right = ((Button) findViewById(R.id.titlebar_rightview));
		titlebar_right.setBackgroundResource(R.drawable.btn_red_shape);
		titlebar_right.setText("编辑");
		// The size is 150 by 100 pixels, not dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, 100);
		titlebar_right.setLayoutParams(params);
		titlebar_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The edit button only passes true to the adapter's setViewGone; nothing in this
				// class passes false.
				mMyAdapter.setViewGone(true);
			}
		});
	}

	@Override
	public void onClick(View v)
	{

	}
}
