/*
 * Sets up the form from the intent: empty with today's date for a new course, or filled from the
 * passed course, whose attachment URLs and types go into mAttPath and mAttType. Pictures picked
 * through the multi-image selector sit in mPaths until saving. Saving first uploads each path in
 * mPaths one after another, appending each returned URL to mAttPath with type "0", and only then
 * sends the add or edit request with every attachment in the two lists. pd stays shown from the
 * save tap until the final request succeeds or any step fails.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.Case_coursesBean;
import com.elroro.ophthalmology.model.Course_attModel;
import com.elroro.ophthalmology.model.FileUpResultModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.TitleBar;
import com.elroro.ophthalmology.view.picker.DatePicker;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;

/**
 * Adds a course to the case "case_id", or edits the course "case_coursesBean": visit date, course
 * type (from BcTypeListActivity), memo and pictures. New pictures are uploaded first; the course
 * keeps its earlier attachments.
 */
public class NewBcActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_TYPE = 100;
	private static final int REQUEST_IMAGE = 1;
	private int mCaseId;
	private Case_coursesBean mCourse;
	private TextView mDate, mType, mAtt;
	private EditText mMemo;
	/**
	 * Local paths picked but not yet uploaded; each selector result replaces the whole list.
	 */
	private ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * Server URLs of the attachments, parallel to mAttType: each index holds one attachment's URL
	 * and its type.
	 */
	private List<String> mAttPath = new ArrayList<String>();
	private List<String> mAttType = new ArrayList<String>();
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_bc);
		mCaseId = getIntent().getIntExtra("case_id", -1);
		mCourse = (Case_coursesBean) getIntent().getSerializableExtra("case_coursesBean");
		TitleBar bar = (TitleBar) findViewById(R.id.titleactionbar);
		bar.setTitle(mCourse == null ? "新建病程" : "编辑病程");
		bar.setLeftBackground(R.drawable.icon_back);
		bar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.setRigtHide();
		mDate = (TextView) findViewById(R.id.tv_date);
		mType = (TextView) findViewById(R.id.tv_type);
		mMemo = (EditText) findViewById(R.id.et_memo);
		mAtt = (TextView) findViewById(R.id.tv_att);
		findViewById(R.id.ll_date).setOnClickListener(this);
		findViewById(R.id.ll_type).setOnClickListener(this);
		findViewById(R.id.bt_add_image).setOnClickListener(this);
		findViewById(R.id.bt_save).setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交请求...");
		if (mCourse == null) {
			// A new course defaults to today's date in yyyy-MM-dd form.
			mDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		} else {
			mDate.setText(mCourse.getCourse_visit_date());
			mType.setText(mCourse.getCourse_type());
			mMemo.setText(mCourse.getMemo());
			// Existing attachments are kept as URLs so saving resends them together with any new
			// uploads.
			for (Course_attModel att : mCourse.getCourse_att()) {
				mAttPath.add(att.getAtt_url());
				mAttType.add("" + att.getAtt_type());
			}
		}
		showAttCount();
	}

	private void showAttCount() {
		// Counts kept and newly picked attachments together: a course with 2 attachments and 3 new
		// pictures shows "5个附件", and the count stays 5 after uploading moves them into mAttPath.
		mAtt.setText((mAttPath.size() + mPaths.size()) + "个附件");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_date) {
			// The date text changes only when the dialog's ok is tapped; closing the dialog any
			// other way keeps the old date.
			final Dialog dialog = new Dialog(this, R.style.AiThemeLight);
			dialog.setContentView(R.layout.pop_view_date);
			dialog.show();
			final DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePicker);
			dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mDate.setText(picker.getDate());
				}
			});
		} else if (v.getId() == R.id.ll_type) {
			startActivityForResult(new Intent(this, BcTypeListActivity.class), REQUEST_TYPE);
		} else if (v.getId() == R.id.bt_add_image) {
			Intent intent = new Intent(this, MultiImageSelectorActivity.class);
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
			// Passes the current picks so the selector opens with them marked; its result replaces
			// the list.
			intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mPaths);
			startActivityForResult(intent, REQUEST_IMAGE);
		} else if (v.getId() == R.id.bt_save) {
			pd.show();
			// Starts the upload chain at the first picked picture; with none picked it saves at
			// once.
			upload(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The type screen's answer counts only with result code 100, and its "bc_type_item_name"
		// extra becomes the type text.
		if (requestCode == REQUEST_TYPE && resultCode == 100) {
			mType.setText(data.getStringExtra("bc_type_item_name"));
		} else if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			mPaths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			showAttCount();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Uploads the picked picture at index and goes on with the next; then saves the course. */
	private void upload(final int index) {
		if (index >= mPaths.size()) {
			// Clears the picks once all are uploaded, so a retry after a failed save sends the
			// course again without uploading the pictures a second time.
			mPaths.clear();
			save();
			return;
		}
		NetUtil.set_MEMBER_UP(0, mPaths.get(index), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				List<FileUpResultModel> result = ParserJson.FileUpResultParser(new String(responseBody));
				// Each upload adds its URL before the next one starts, so new attachments keep the
				// order they were picked in.
				mAttPath.add(result.get(0).getUrl());
				mAttType.add("0");
				upload(index + 1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Drops the pictures already uploaded, whose URLs stay in mAttPath, so the next
				// save starts with the one that failed: with 3 picks failing at index 2, mPaths
				// keeps only the third.
				mPaths.subList(0, index).clear();
				pd.dismiss();
				ToastUtil.makeText(NewBcActivity.this, "网络异常");
			}
		});
	}

	private void save() {
		// The two arrays are sent index by index, so entry i of path goes with entry i of type.
		String[] path = mAttPath.toArray(new String[mAttPath.size()]);
		String[] type = mAttType.toArray(new String[mAttType.size()]);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pd.dismiss();
				// Sets the static MrDetailsActivity.ISUPDATE_DATA to true before returning
				// RESULT_OK and closing.
				MrDetailsActivity.ISUPDATE_DATA = true;
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				pd.dismiss();
				ToastUtil.makeText(NewBcActivity.this, "网络异常");
			}
		};
		String date = mDate.getText().toString();
		String courseType = mType.getText().toString();
		String memo = mMemo.getText().toString();
		if (mCourse == null) {
			NetUtil.SET_CASE_ADDCOURSE(mCaseId, date, courseType, memo, path, type, handler);
		} else {
			// Editing sends the case id from the intent along with the course's own id.
			NetUtil.SET_CASE_EDITCOURSE(mCaseId, mCourse.getCourse_id(), date, courseType, memo, path, type, handler);
		}
	}
}
