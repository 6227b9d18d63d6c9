/*
 * Shows one case fetched by its id, with a timeline of its course entries, and links to the
 * screens that edit, extend, share or delete it. onCreate reads the intent extras and wires the
 * title bar and click handlers. onResume fetches only while the static ISUPDATE_DATA flag is set,
 * and clears the flag first. A successful fetch parses the response into mCaseDetailsBean, which
 * setData renders and which is passed on to the edit and schedule screens. Course rows and the
 * new-course button start NewBcActivity with request code 150, and onActivityResult redraws from
 * the details already held.
 */
package com.elroro.ophthalmology.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.adapter.MyGridAdapter2;
import com.elroro.ophthalmology.bean.CaseDetailsBean;
import com.elroro.ophthalmology.bean.Case_coursesBean;
import com.elroro.ophthalmology.model.Course_attModel;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.model.SendFileModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ScreenUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.NoScrollGridView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MrDetailsActivity extends Activity implements View.OnClickListener
{

	private LinearLayout newBc;
	private LinearLayout fl_layout;
	private LinearLayout jzsj_layout;
	private LinearLayout hzxx_layout;
	private LinearLayout zdxx_layout;
	private LinearLayout jbbq_layout;
	private TextView fl_tv;
	private TextView jzsj_tv;
	private TextView name_tv;
	private TextView sex_tv;
	private TextView age_tv;
	private TextView csrq_tv;
	private TextView sfzh_tv;
	private TextView sjh_tv;
	private TextView bah_tv;
	private TextView zdxx_tv;

	private TextView jbbq_tv;
	private LinearLayout mtLayout;
	private LinearLayout addTx;
	private LinearLayout delete;

	/**
	 * Read from the "case_id" extra, or -1 when the extra is absent; sent with the fetch, the
	 * delete and every screen this one opens.
	 */
	private int mCaseId;
	private LoadingView loading_view;
	/**
	 * Replaced in inintView by the "bl_type" extra, which is null if that extra is missing; it is
	 * only passed on to NewMrActivity.
	 */
	private ArrayList<String> mFl_list = new ArrayList<String>();
	/**
	 * From the "type_id" extra, or -1 when absent; passed to the share and edit screens.
	 */
	private int mTypeId;
	private ProgressDialog pd;
	/**
	 * Null until the first successful fetch; setData reads it, and the edit and schedule screens
	 * receive it as an extra.
	 */
	private CaseDetailsBean mCaseDetailsBean;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mr_details);
		// Set on every creation so the first onResume loads the case even if an earlier instance
		// left the static flag cleared.
		ISUPDATE_DATA = true;
		initTitle();
		inintView();

	}

	/**
	 * Static, so it is shared by all instances and other classes can set it; when true, the next
	 * onResume reloads the case.
	 */
	public static boolean ISUPDATE_DATA = true;

	@Override
	protected void onResume()
	{
		if (ISUPDATE_DATA)
		{
			// Cleared before the request so later resumes, such as returning from the share
			// screen, skip the reload until something sets the flag again.
			ISUPDATE_DATA = false;
			initData();
		}

		super.onResume();
	}

	private void initData()
	{
		setWaitVisble();
		NetUtil.get_CASE_DETAIL(mCaseId, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				try
				{
					setWaitGone();
					String responseSting = new String(responseBody, "UTF-8");
					System.out.println("responseSting---->" + responseSting);
					// The same response text is parsed twice: once into the details bean and once
					// for its result code.
					mCaseDetailsBean = ParserJson.caseDetailsModelParser(responseSting);
					ResultModel mBean = ParserJson.ResultParser(responseSting);
					setData();
					setDataNew();
					// A result code of 1 closes the screen, but only after the views have been
					// filled from the parsed bean.
					if (mBean.getCode() == 1)
					{
						finish();
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				// Shows the loading view in its network error state; the fields keep any values
				// from an earlier load.
				SetNetError();
			}
		});
	}

	@SuppressLint("NewApi")
	private void setData()
	{
		fl_tv.setText(mCaseDetailsBean.getCases().getCase_type());
		jzsj_tv.setText(mCaseDetailsBean.getCases().getVisit_date());
		name_tv.setText(mCaseDetailsBean.getCases().getName());
		sex_tv.setText(mCaseDetailsBean.getCases().getSex());
		// Concatenating with an empty string turns the age into text whatever its type, so an age
		// of 0 shows as "0".
		age_tv.setText("" + mCaseDetailsBean.getCases().getAge());
		csrq_tv.setText(mCaseDetailsBean.getCases().getBirthday());
		sfzh_tv.setText(mCaseDetailsBean.getCases().getPatient_id());
		sjh_tv.setText(mCaseDetailsBean.getCases().getMobile());
		bah_tv.setText(mCaseDetailsBean.getCases().getRecord_no());
		zdxx_tv.setText(mCaseDetailsBean.getCases().getDiagnosis());
		jbbq_tv.setText(mCaseDetailsBean.getCases().getConditions());
		int size = mCaseDetailsBean.getCase_courses().size();
		// Clears earlier rows so a redraw after onActivityResult or a reload does not duplicate
		// the timeline.
		mtLayout.removeAllViews();
		for (int i = 0; i < size; i++)
		{
			View view = LayoutInflater.from(this).inflate(R.layout.activity_casediscussion_details_list_item_item, null);
			LinearLayout root = (LinearLayout) view.findViewById(R.id.root);
			LinearLayout point_layout = (LinearLayout) view.findViewById(R.id.point_layout);

			TextView tv = (TextView) view.findViewById(R.id.textView);
			ImageView image_point = (ImageView) view.findViewById(R.id.imageView_point);

			// Colour follows position: the first course gets green text and a blue point, the
			// second orange, and every later course red.
			if (i == 0)
			{
				tv.setTextColor(getResources().getColor(R.color.text_color_green));
				image_point.setBackgroundResource(R.drawable.blue_point);
			}
			else if (i == 1)
			{
				tv.setTextColor(getResources().getColor(R.color.text_color_orange));
				image_point.setBackgroundResource(R.drawable.orange_point);
			}
			else
			{
				tv.setTextColor(getResources().getColor(R.color.text_color_red));
				image_point.setBackgroundResource(R.drawable.red_point);
			}

			// Row text is the visit date, five spaces, the course type, two spaces, then the memo.
			tv.setText(mCaseDetailsBean.getCase_courses().get(i).getCourse_visit_date() + "     " + mCaseDetailsBean.getCase_courses().get(i).getCourse_type() + "  "
					+ mCaseDetailsBean.getCase_courses().get(i).getMemo());

			NoScrollGridView gridView = (NoScrollGridView) view.findViewById(R.id.gridView);
			if (mCaseDetailsBean.getCase_courses().size() > 0)
			{
				gridView.setVisibility(View.VISIBLE);
				// Focus, clicks and pressing are turned off on the grid so it does not take
				// touches itself.
				gridView.setFocusable(false);
				gridView.setClickable(false);
				gridView.setPressed(false);
				gridView.setHorizontalSpacing(10);
				gridView.setEnabled(false);
				List<Course_attModel> list = mCaseDetailsBean.getCase_courses().get(i).getCourse_att();
				List<SendFileModel> uri = new ArrayList<SendFileModel>();
				for (int j = 0; j < list.size(); j++)
				{
					Course_attModel course_attModel = list.get(j);
					SendFileModel sendFileModel = new SendFileModel();
					// Keeps only the text before the first colon of the attachment url as the
					// path; a url with no colon passes through unchanged.
					sendFileModel.setPath(course_attModel.getAtt_url().split(":")[0]);
					sendFileModel.setType(course_attModel.getAtt_type());
					sendFileModel.setNet(true);
					sendFileModel.setDuration(course_attModel.getDuration());
					sendFileModel.setShortcut_url(course_attModel.getShortcut_url());
					uri.add(sendFileModel);

				}

				final int position = i;
				gridView.setAdapter(new MyGridAdapter2(uri, this, false, false, false, null));
				// UNSPECIFIED specs let the grid and the dot layout report their natural size
				// before they are attached to the window.
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				gridView.measure(w, h);
				// estimated height of the attachment grid, used to size the dotted timeline
				int gridHeight = gridView.getMeasuredHeight() * ((uri.size() + 2) / 3);
				View view_p = LayoutInflater.from(this).inflate(R.layout.activity_casediscussion_details_list_item_item_point, null);
				view_p.measure(w, h);
				int height = view_p.getMeasuredHeight();

				// One dot per 20 pixels of estimated height, rounded down: a measured height of
				// 150 with 4 attachments gives 150 × ((4+2)/3) = 300, so 15 dots, while an
				// estimate under 20 gives none.
				int n = gridHeight / 20;
				for (int j = 0; j < n; j++)
				{
					View view_point = LayoutInflater.from(this).inflate(R.layout.activity_casediscussion_details_list_item_item_point, null);
					ImageView image_xiao_point = (ImageView) view_point.findViewById(R.id.image_point);

					// Dots take the same colour rule as the row's point, keyed on the captured
					// position.
					if (position == 0)
					{

						image_xiao_point.setBackgroundResource(R.drawable.blue_point);
					}
					else if (position == 1)
					{

						image_xiao_point.setBackgroundResource(R.drawable.orange_point);
					}
					else
					{

						image_xiao_point.setBackgroundResource(R.drawable.red_point);
					}

					// Each dot is 7dp square with 10 pixels above and below, stacked in
					// point_layout.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(this, 7), ScreenUtil.dip2px(this, 7));
					params.setMargins(0, 10, 0, 10);
					point_layout.addView(view_point, params);
				}
			}
			// Captured for each row so a click opens NewBcActivity with that row's course; the
			// new-course button sends only the case id.
			final Case_coursesBean case_coursesBean = mCaseDetailsBean.getCase_courses().get(i);
			root.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.putExtra("case_coursesBean", case_coursesBean);
					intent.putExtra("case_id", mCaseId);
					intent.setClass(MrDetailsActivity.this, NewBcActivity.class);
					// Same request code 150 as the new-course button, so both returns reach the
					// same branch in onActivityResult.
					startActivityForResult(intent, 150);

				}
			});
			mtLayout.addView(view);

		}
	}

	private void inintView()
	{
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交请求...");
		mFl_list = getIntent().getStringArrayListExtra("bl_type");
		mTypeId = getIntent().getIntExtra("type_id", -1);
		mCaseId = getIntent().getIntExtra("case_id", -1);
		loading_view = (LoadingView) findViewById(R.id.LoadingView);

		fl_tv = (TextView) findViewById(R.id.fl_tv);
		jzsj_tv = (TextView) findViewById(R.id.jzsj_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		age_tv = (TextView) findViewById(R.id.age_tv);
		csrq_tv = (TextView) findViewById(R.id.csrq_tv);
		sfzh_tv = (TextView) findViewById(R.id.sfzh_tv);
		sjh_tv = (TextView) findViewById(R.id.sjh_tv);
		bah_tv = (TextView) findViewById(R.id.bah_tv);
		zdxx_tv = (TextView) findViewById(R.id.zdxx_tv);
		jbbq_tv = (TextView) findViewById(R.id.jbbq_tv);

		mtLayout = (LinearLayout) findViewById(R.id.mtLayout);
		newBc = (LinearLayout) findViewById(R.id.newBc);
		newBc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("case_id", mCaseId);
				intent.setClass(MrDetailsActivity.this, NewBcActivity.class);
				startActivityForResult(intent, 150);
			}
		});

		addTx = (LinearLayout) findViewById(R.id.addTx);
		addTx.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the schedule screen with the whole details bean, not just the case id.
				startActivity(new Intent(MrDetailsActivity.this, NewScheduleActivity.class).putExtra("mCaseDetailsBean", mCaseDetailsBean));
			}

		});
		delete = (LinearLayout) findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any successful HTTP response closes the screen without reading the body; a
				// failure only hides the dialog and keeps the screen open.
				pd.show();
				NetUtil.set_CASE_DELCASE(mCaseId, new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						try
						{
							String responseSting = new String(responseBody, "UTF-8");
							System.out.println("responseSting--------->" + responseSting);
							pd.dismiss();
							finish();
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
					{
						pd.dismiss();
					}
				});
			}
		});

		fl_layout = (LinearLayout) findViewById(R.id.fl_layout);
		jzsj_layout = (LinearLayout) findViewById(R.id.jzsj_layout);
		hzxx_layout = (LinearLayout) findViewById(R.id.hzxx_layout);
		zdxx_layout = (LinearLayout) findViewById(R.id.zdxx_layout);
		jbbq_layout = (LinearLayout) findViewById(R.id.jbbq_layout);

		// All five section layouts share this activity's onClick, which opens the same edit
		// screen.
		fl_layout.setOnClickListener(this);
		jzsj_layout.setOnClickListener(this);
		hzxx_layout.setOnClickListener(this);
		zdxx_layout.setOnClickListener(this);
		jbbq_layout.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The null check skips redrawing when no details have loaded yet, since setData reads the
		// bean.
		if (requestCode == 150 && mCaseDetailsBean != null)
		{
			// Redraws from the details already held and does not fetch again. A save on
			// NewBcActivity sets ISUPDATE_DATA, so onResume loads the change.
			setDataNew();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only delegates to setData, so the fetch handler builds the timeline twice, each call
	 * clearing and rebuilding it.
	 */
	private void setDataNew()
	{
		setData();
	}

	private void SetNetError()
	{
		loading_view.setVisibility(View.VISIBLE);
		loading_view.SetNetErro();
	}

	/**
	 * Only the loading view is toggled here; the detail fields stay visible underneath.
	 */
	private void setWaitVisble()
	{
		loading_view.setVisibility(View.VISIBLE);
	}

	private void setWaitGone()
	{
		loading_view.setVisibility(View.GONE);
	}

	/**
	 * The back button closes the screen; the right button opens MrShareActivity with the case and
	 * type ids.
	 */
	private void initTitle()
	{
		TextView titlebar_center = ((TextView) findViewById(R.id.titlebar_centerview));
		titlebar_center.setText("浏览病例");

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
		titlebar_right.setBackgroundResource(R.drawable.share);
		titlebar_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(MrDetailsActivity.this, MrShareActivity.class);
				intent.putExtra("case_id", mCaseId);
				intent.putExtra("type_id", mTypeId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Matching by view id means a tap on any of the five sections opens NewMrActivity with the
		// held details, the ids and the type list this screen received.
		if (v.getId() == fl_layout.getId() || v.getId() == jzsj_layout.getId() || v.getId() == hzxx_layout.getId() || v.getId() == zdxx_layout.getId()
				|| v.getId() == jbbq_layout.getId())
		{
			Intent intent = new Intent();
			intent.setClass(this, NewMrActivity.class);
			intent.putExtra("mCaseDetailsBean", mCaseDetailsBean);
			intent.putExtra("type_id", mTypeId);
			intent.putExtra("case_id", mCaseId);
			intent.putStringArrayListExtra("bl_type", mFl_list);
			startActivity(intent);
		}
	}

}
