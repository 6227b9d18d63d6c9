/*
 * Shows one case for the "openId" extra and lets the doctor change its type, visit date, diagnosis
 * and history. On the first resume it fetches the case and its courses, fills the form, then
 * builds one timeline row per course, each with an attachment grid and a column of dots sized to
 * that grid. The title bar's right button submits the edits through saveCase. Tapping a course row
 * or the new-course area opens NewBcActivity with request code 150, and its return triggers a
 * fresh load. Case types for the type picker come from the intent or, if absent, from a separate
 * category request.
 */
package com.elroro.ophthalmology.activity.suifang.manage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.BcListActivity;
import com.elroro.ophthalmology.activity.NewBcActivity;
import com.elroro.ophthalmology.bean.Case_coursesBean;
import com.elroro.ophthalmology.model.CaseModel;
import com.elroro.ophthalmology.model.Course_attModel;
import com.elroro.ophthalmology.model.SendFileModel;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.NoScrollGridView;
import com.elroro.ophthalmology.view.picker.DatePicker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.elroro.ophthalmology.adapter.MyGridAdapter2;
import unnamed.ApiClient;
import com.elroro.ophthalmology.utils.ScreenUtil;
import unnamed.ToastUtil;

/**
 * 病例管理详情
 */
public class PatientManageDetailsActivity extends BaseUserActivity implements
		OnClickListener {

	private LinearLayout typeLayout, visitDateLayout, patientInfoLayout,
			diagnosisLayout, conditionLayout, idCardLayout;// 分类，就诊时间，患者信息，诊断信息，即病史信息，身份证。layout。
	private LinearLayout deleteLayout, courseContainer;// 删除按钮,病程
	private TextView typeText, visitDateText;// 分类，就诊时间,
	private EditText nameEdit, ageEdit, idCardEdit, phoneEdit, recordNoEdit,
			diagnosisEdit, medicalHistoryEdit;
	private TextView sexText, birthdayText;
	
	private LinearLayout newCaseLayout;// 新病程
	private LinearLayout addTxLayout;// 添加图文.
	private LoadingView loadingView;
	
	/**
	 * Entries have the form "id#name"; initViews replaces this list with the intent's copy, or
	 * loadCaseTypes replaces it with a fresh one.
	 */
	private ArrayList<String> blTypes = new ArrayList<String>();// 病历类型

	private ProgressDialog progressDialog;
	private String openId;
	
	/**
	 * Being public and static, the flag is shared by every instance; onCreate sets it true so the
	 * first onResume loads, and setting it true from anywhere makes the next resume reload once.
	 */
	public static boolean needReload = true;// 是否加载

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mr_details);
		
		openId = getIntent().getStringExtra("openId");
		
		needReload = true;
		initTitleBar();
		initViews();
		
	}
	@Override
	public void onResume() {
		// Clearing the flag before loading means later resumes do not refetch; returns from
		// NewBcActivity reload through onActivityResult instead.
		if(needReload){
			needReload = false;
			loadCase();
		}
		super.onResume();
	}
	
	/**
	 * Stays null until a response carries a "cases" object; fillCaseViews reads it
	 * unconditionally.
	 */
	private CaseModel caseModel;
	private ArrayList<Case_coursesBean> courses = new ArrayList<Case_coursesBean>();
	/**
	 * A new list is made for each course that has attachments, so courses never share one list
	 * even though the field is reused.
	 */
	private ArrayList<Course_attModel> courseAttachments;
	private void loadCase(){
		showLoading();
		// The loading view goes up before the request and is hidden as soon as any success
		// callback arrives, including one whose "success" is false.
		ApiClient.getCaseDetails(openId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				hideLoading();
				try {
					String resStr = new String(arg2, "UTF-8");
					JSONObject jsonObj = new JSONObject(resStr);
					if (jsonObj.optBoolean("success")) {
						// 获取病历信息
						  JSONObject jsonObj2 = jsonObj.optJSONObject("cases");
						  if(jsonObj2 != null){
							  caseModel = new CaseModel();
	                          caseModel.setName(jsonObj2.optString("name"));
	                          caseModel.setSex(jsonObj2.optString("sex"));
	                          // optInt and optString yield 0 and "" for missing keys, so absent
	                          // fields show as 0 or blank instead of raising.
	                          caseModel.setAge(jsonObj2.optInt("age"));
	                          caseModel.setBirthday(jsonObj2.optString("birthday"));
	                          caseModel.setCase_type(jsonObj2.optString("case_type"));
	                          caseModel.setConditions(jsonObj2.optString("conditions"));
	                          caseModel.setDiagnosis(jsonObj2.optString("diagnosis"));
	                          caseModel.setMobile(jsonObj2.optString("mobile"));
	                          caseModel.setPatient_id(jsonObj2.optString("patient_id"));
	                          caseModel.setRecord_no(jsonObj2.optString("record_no"));
	                          caseModel.setType_id(jsonObj2.optInt("type_id"));
	                          caseModel.setVisit_date(jsonObj2.optString("visit_date"));
	                          // The patient's page sends no case id: the case names its own.
	                          caseId = jsonObj2.optInt("case_id", caseId);
						  }
						  
						  // 获取病程列表
						  JSONArray jsonArr2 = jsonObj.optJSONArray("case_courses");
						  // courses is rebuilt whenever the array is present, so an empty array
						  // clears the earlier list.
						  if(jsonArr2 != null){
							   courses = new ArrayList<Case_coursesBean>();
							   for(int j=0; j<jsonArr2.length(); j++){
								   JSONObject obj = jsonArr2.optJSONObject(j);
								   Case_coursesBean c = new Case_coursesBean();
								   c.setCourse_id(obj.optInt("course_id"));
								   c.setCourse_type(obj.optString("course_type"));
								   c.setCourse_visit_date(obj.optString("course_visit_date"));
								   c.setMemo(obj.optString("memo"));
								   
								   JSONArray jsonArr3 = obj.optJSONArray("course_att");// 获取图文
								   // Courses with a missing or empty "course_att" keep a null
								   // attachment list, which fillCaseViews uses to skip the grid
								   // and dots for that row.
								   if(jsonArr3 != null && jsonArr3.length() > 0){
									   courseAttachments = new ArrayList<Course_attModel>();
									   for(int k=0; k<jsonArr3.length(); k++){
										   JSONObject obj2 = jsonArr3.optJSONObject(k);
										   
										   Course_attModel a = new Course_attModel();
										   a.setAtt_name(obj2.optString("att_type"));
										   a.setAtt_url(obj2.optString("att_url"));
										   
										   courseAttachments.add(a);
									   }
									   
									   c.setCourse_att(courseAttachments);
								   }
								  
								   courses.add(c);
							   }
						  }
						  // Called inside the try, so an exception while building the views is
						  // printed and the load error is shown.
						  fillCaseViews();
					} else {
						// A false "success" leaves the form as last filled and only shows the
						// server's message.
						ToastUtil.show(PatientManageDetailsActivity.this.getApplicationContext(), jsonObj.optString("msg"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadError();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A network failure switches the loading view to its error state over the current
				// content.
				showLoadError();
			}
		});
		
	}
	@SuppressLint("NewApi") 
	private void fillCaseViews(){
		typeText.setText(caseModel.getCase_type());
		visitDateText.setText(caseModel.getVisit_date());
		nameEdit.setText(caseModel.getName());
		// Only the code "0" shows 女; any other value, including "" from a missing key, shows 男.
		if(caseModel.getSex().equals("0")){
			sexText.setText("女");
		} else {
			sexText.setText("男");
		}
		ageEdit.setText(caseModel.getAge()+"");
		birthdayText.setText(caseModel.getBirthday());
		phoneEdit.setText(caseModel.getMobile());
		recordNoEdit.setText(caseModel.getRecord_no());
		diagnosisEdit.setText(caseModel.getDiagnosis());
		medicalHistoryEdit.setText(caseModel.getConditions());
		
		// 病程列表
		final int len = courses.size();
		// Old rows are removed first, so each reload rebuilds the timeline instead of appending
		// duplicates.
		courseContainer.removeAllViews();
		for(int i=0; i<len; i++){
			View view = LayoutInflater.from(PatientManageDetailsActivity.this).inflate(
					R.layout.activity_casediscussion_details_list_item_item,
					null);
			final LinearLayout myLayout = (LinearLayout) view.findViewById(R.id.root);
			final LinearLayout pointLayout = (LinearLayout) view.findViewById(R.id.point_layout);
			final TextView time = (TextView) view.findViewById(R.id.textView);
			ImageView iv = (ImageView) view.findViewById(R.id.imageView_point);
			
			// The first course in the server's order is drawn with green text and a blue point;
			// every later one is orange.
			if(i == 0){
				time.setTextColor(getResources().getColor(R.color.text_color_green));
				iv.setBackgroundResource(R.drawable.blue_point);
			}else{
				time.setTextColor(getResources().getColor(R.color.text_color_orange));
				iv.setBackgroundResource(R.drawable.orange_point);
			}
			
			
			String memo = "";
			if(courses.get(i).getMemo() != null && !TextUtils.isEmpty(courses.get(i).getMemo())){
				memo = courses.get(i).getMemo();
			}
			// The row reads visit date, five spaces, course type, two spaces, then the memo, which
			// is empty when the server sent none.
			time.setText(courses.get(i).getCourse_visit_date() + "     " + courses.get(i).getCourse_type() + "  " + memo);
			
			final NoScrollGridView gridView = (NoScrollGridView) view .findViewById(R.id.gridView);
			 // The grid is made non-focusable, non-clickable and disabled, so it only displays the
			 // course's attachments.
			 if(courses.get(i).getCourse_att() != null){
				   gridView.setVisibility(View.VISIBLE);
				   gridView.setFocusable(false);
				   gridView.setClickable(false);
				   gridView.setPressed(false);
				   gridView.setHorizontalSpacing(10);
				   gridView.setEnabled(false);
					
				   List<Course_attModel> list = courses.get(i).getCourse_att();
				   List<SendFileModel> fileModels = new ArrayList<SendFileModel>();
				   for (int j=0; j<list.size(); j++) {
				    Course_attModel test = list.get(j);
					   
					SendFileModel fileModel = new SendFileModel();
				    fileModel.setPath(test.getAtt_url());
				    // Attachment kinds map image to 0, audio to 1 and video to 2; any other name
				    // leaves the SendFileModel's default type.
				    if (test.getAtt_name().equals("image")) {
				     fileModel.setType(0);
				    } else if (test.getAtt_name().equals("audio")) {
				     fileModel.setType(1);
				    } else if (test.getAtt_name().equals("video")) {
				     fileModel.setType(2);
				    }
				    fileModel.setNet(true);
				    fileModels.add(fileModel);
				   }

				   gridView.setAdapter(new MyGridAdapter2(fileModels,
				     PatientManageDetailsActivity.this, false, false, false, null));
					
			   int w = View.MeasureSpec.makeMeasureSpec(0,
			    		   View.MeasureSpec.UNSPECIFIED);
			   int h = View.MeasureSpec.makeMeasureSpec(0,
			    		   View.MeasureSpec.UNSPECIFIED);
			   // Measuring with UNSPECIFIED specs gives the grid's natural height, which the next
			   // step treats as one row's height.
			   gridView.measure(w, h);
		
		      // Rows are counted as (fileModels.size() + 2)/3. For example, 2 or 3 files give 1 row,
		      // and 5 or 6 give 2.
		      int gridHeight = gridView.getMeasuredHeight() * ((fileModels.size() + 2)/3);
		      View view1 = LayoutInflater.from(PatientManageDetailsActivity.this).inflate(
		    		  R.layout.activity_casediscussion_details_list_item_item_point, null);
			   view1.measure(w, h);
			   // One dot per 20 pixels of estimated grid height; a measured height of 120 with 4
			   // files gives 2 rows, 240 pixels and 12 dots. Each dot is 7dp square with 10-pixel
			   // top and bottom margins.
			   int total = gridHeight / 20;
			   
		        for(int j=0; j<total; j++){
		        	View viewj = LayoutInflater.from(PatientManageDetailsActivity.this).inflate(
		    				R.layout.activity_casediscussion_details_list_item_item_point,
		    				null);
		    		ImageView im = (ImageView) viewj.findViewById(R.id.image_point);
		    		if(i == 0){
						im.setBackgroundResource(R.drawable.blue_point);
					}else{
						im.setBackgroundResource(R.drawable.orange_point);
					}
		    		
		        	LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(PatientManageDetailsActivity.this, 7),ScreenUtil.dip2px(PatientManageDetailsActivity.this, 7));
		    		pointParams.setMargins(0, 10, 0, 10);
		    		pointLayout.addView(viewj, pointParams);
		        }
			}			
			// Taken per iteration so each row's listener opens its own course.
			Case_coursesBean c = courses.get(i);
			myLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Unlike the new-course path in initViews, this also sends the course bean and
					// "updata_case", marking an edit of an existing course.
					intent.putExtra("case_coursesBean", c);
					intent.putExtra("case_id", caseId);
					intent.putExtra("HZXQ_add_bingcheng", true);
					intent.putExtra("openId", openId);
					intent.putExtra("updata_case", true);// 修改病历
					intent.setClass(PatientManageDetailsActivity.this,
							NewBcActivity.class);
					startActivityForResult(intent, 150);
				}
			});
			courseContainer.addView(view);
		}
		
	}

	/**
	 * caseId starts from the "case_id" extra, defaulting to -1, and is replaced by the loaded
	 * case's id when the response has one; typeId is only read from the intent.
	 */
	private int typeId, caseId;

	private void initViews() {
		progressDialog = new ProgressDialog(PatientManageDetailsActivity.this);
		progressDialog.setMessage("正在提交请求...");

		// A caller that passes the type list spares the category request.
		blTypes = getIntent().getStringArrayListExtra("bl_type");
		if (blTypes == null) {
			// The patient's page sends no case types: they are the doctor's case categories.
			loadCaseTypes();
		}
		typeId = getIntent().getIntExtra("type_id", -1);
		caseId = getIntent().getIntExtra("case_id", -1);

		
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		
		typeText = (TextView) findViewById(R.id.fl_tv);
		visitDateText = (TextView) findViewById(R.id.jzsj_tv);
		nameEdit = (EditText) findViewById(R.id.name_tv);
		sexText = (TextView) findViewById(R.id.sex_tv);
		sexText.setOnClickListener(this);
		ageEdit = (EditText) findViewById(R.id.age_tv);
		birthdayText = (TextView) findViewById(R.id.csrq_tv);
		birthdayText.setOnClickListener(this);
		idCardEdit = (EditText) findViewById(R.id.sfzh_tv);
		phoneEdit = (EditText) findViewById(R.id.sjh_tv);
		recordNoEdit = (EditText) findViewById(R.id.bah_tv);
		diagnosisEdit = (EditText) findViewById(R.id.zdxx_tv);
		medicalHistoryEdit = (EditText) findViewById(R.id.jbbq_tv);

		this.courseContainer = (LinearLayout) findViewById(R.id.mtLayout);
		
		newCaseLayout = (LinearLayout) findViewById(R.id.newBc);
		newCaseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("case_id", caseId);
				intent.putExtra("HZXQ_add_bingcheng", true);
				intent.putExtra("openId", openId);
				intent.setClass(PatientManageDetailsActivity.this,
						NewBcActivity.class);
				// Request code 150 makes onActivityResult reload the case when NewBcActivity
				// returns.
				startActivityForResult(intent, 150);
			}
		});
		addTxLayout = (LinearLayout) findViewById(R.id.addTx);
		// The add-media area and the ID-card row are hidden on this screen.
		addTxLayout.setVisibility(View.GONE);
		
		deleteLayout = (LinearLayout) findViewById(R.id.delete);

		// 分类，就诊时间，患者信息，诊断信息，即病史信息，身份证。layout。
		typeLayout = (LinearLayout) findViewById(R.id.fl_layout);
		visitDateLayout = (LinearLayout) findViewById(R.id.jzsj_layout);
		patientInfoLayout = (LinearLayout) findViewById(R.id.hzxx_layout);
		diagnosisLayout = (LinearLayout) findViewById(R.id.zdxx_layout);
		conditionLayout = (LinearLayout) findViewById(R.id.jbbq_layout);
		idCardLayout = (LinearLayout) findViewById(R.id.layout_shenfenzheng);
		this.idCardLayout.setVisibility(View.GONE);
		
		// Only fl_tv and jzsj_tv have cases in onClick; clicks on these layouts and on the sex and
		// birthday views reach the default branch.
		typeLayout.setOnClickListener(this);
		visitDateLayout.setOnClickListener(this);
		patientInfoLayout.setOnClickListener(this);
		diagnosisLayout.setOnClickListener(this);
		conditionLayout.setOnClickListener(this);

		typeText.setOnClickListener(this);
		visitDateText.setOnClickListener(this);
		

		// Diagnosis and history stay editable, as saveCase sends them.
		diagnosisEdit.setEnabled(true);
		medicalHistoryEdit.setEnabled(true);
	}
	
	/** Fills blTypes with the case categories as "id#name", the form BcListActivity lists. */
	private void loadCaseTypes() {
		// The list is replaced before the request, so opening the type picker before the response
		// passes an empty list.
		blTypes = new ArrayList<String>();
		ApiClient.getLinkedCategories(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONArray array = new JSONArray(new String(arg2, "UTF-8"));
					for (int i = 0; i < array.length(); i++) {
						// An object with id 3 and name "X" becomes "3#X"; a parse error midway
						// keeps the entries already added.
						blTypes.add(array.optJSONObject(i).optInt("id") + "#" + array.optJSONObject(i).optString("name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On failure the list stays empty and the type picker shows nothing.
				ToastUtil.show(PatientManageDetailsActivity.this.getApplicationContext(), "加载病例类型失败", Toast.LENGTH_SHORT);
			}
		});
	}

	private void showLoadError(){
		loadingView.setVisibility(View.VISIBLE);
		// Used for failed loads and failed saves alike.
		loadingView.SetNetErro();
	}
	private void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
	}
	private void hideLoading(){
		loadingView.setVisibility(View.GONE);
	}

	private void initTitleBar() {
		// center title
		TextView tv = (TextView) findViewById(R.id.titlebar_centerview);
		tv.setText("浏览病例");
		View leftButton = findViewById(R.id.titlebar_leftview);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PatientManageDetailsActivity.this.finish();
			}
		});
		Button rightSpace = (Button) findViewById(R.id.titlebar_rightview);
		rightSpace.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		// The right button becomes a transparent text button that submits the edits.
		rightSpace.setText("修改");
		rightSpace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCase();
			}
		});

	}
	
	private void saveCase(){
		String fl = typeText.getText().toString();
		// Type and visit date are required; diagnosis and history may be empty.
		if (TextUtils.isEmpty(fl)) {
			ToastUtil.show(PatientManageDetailsActivity.this.getApplicationContext(), "请你先选择病例类型", Toast.LENGTH_SHORT);
			return;
		}
		String jzsj = visitDateText.getText().toString();
		if (TextUtils.isEmpty(jzsj)) {
			ToastUtil.show(PatientManageDetailsActivity.this.getApplicationContext(), "请你先选择就诊时间", Toast.LENGTH_SHORT);
			return;
		}
		String zdxx = diagnosisEdit.getText().toString();
		String jbbq = medicalHistoryEdit.getText().toString();
		showLoading();
		// Only the displayed type text, visit date, diagnosis and history are sent; the patient
		// fields on this screen are not part of the request.
		ApiClient.modifyCase(openId, fl, jzsj, zdxx, jbbq, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				hideLoading();
				try {
					String resStr = new String(arg2, "UTF-8");
					JSONObject jsonObj = new JSONObject(resStr);
					boolean success = jsonObj.optBoolean("success");
					// When "success" is false, the loading view is hidden and the server
					// message is shown.
					if (success) {
						ToastUtil.show(PatientManageDetailsActivity.this.getApplicationContext(), "修改病例成功", Toast.LENGTH_SHORT);
						PatientManageDetailsActivity.this.setResult(RESULT_OK);
						PatientManageDetailsActivity.this.finish();
					} else {
						ToastUtil.show(PatientManageDetailsActivity.this.getApplicationContext(), jsonObj.optString("msg"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// A body that cannot be parsed is only logged; the loading view is already
					// hidden and no message appears.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A failed save reuses the load-error view rather than a toast.
				showLoadError();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_tv:
			// 跳转到选择病例类型
			Intent intent56 = new Intent();
			intent56.setClass(PatientManageDetailsActivity.this, BcListActivity.class);
			// BcListActivity returns under request code 99 with the chosen name in
			// "bc_list_item_name".
			intent56.putStringArrayListExtra("bl_type", blTypes);
			startActivityForResult(intent56, 99);
			break;
		case R.id.jzsj_tv:
			final Dialog dialog = new Dialog(this, R.style.AiThemeLight);
			dialog.setContentView(R.layout.pop_view_date);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.BOTTOM);
			lp.x = 0;
			lp.y = 0;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = 700;
			window.setAttributes(lp);
			dialog.show();
			TextView ok = (TextView) dialog.getWindow().findViewById(R.id.ok);
			final DatePicker datePicker = (DatePicker) dialog.getWindow()
					.findViewById(R.id.datePicker);
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the visit date text changes; nothing is sent until saveCase.
					dialog.dismiss();
					visitDateText.setText(datePicker.getDate());
				}
			});
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 100 and 150 reload whatever the resultCode, so even a cancelled NewBcActivity
		// causes a refetch.
		if(requestCode == 100){
			loadCase();// 重新加载病例信息
		} else if (requestCode == 150){// 新建或修改病程返回
			loadCase();
		}else if(requestCode == 99 && data != null){// 选择病例类型返回
			// A null data skips this branch; the chosen name only updates typeText and is sent by
			// the next saveCase.
			String type = data.getStringExtra("bc_list_item_name");
			typeText.setText(type);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
