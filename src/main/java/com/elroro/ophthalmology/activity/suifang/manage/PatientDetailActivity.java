/*
 * Shows the detail screen for one patient, identified by openId, and lets the doctor act on that
 * patient. loadPatientData fetches the detail JSON and parses it into PatientDetail, PatientInfo,
 * CaseInfo, result items and charge records. It then fills the views and rebuilds the two list
 * adapters. onClick sends each tapped view to another screen or to a server call. onActivityResult
 * calls loadPatientData again when most of those screens return RESULT_OK. The fields
 * patientDetail, patientInfo, caseInfo, caseId and SRli are shared between the load callback and
 * the click handlers, and they stay unset until a load succeeds.
 */
package com.elroro.ophthalmology.activity.suifang.manage;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.NewBcActivity;
import com.elroro.ophthalmology.activity.suifang.ChatPageActivity;
import com.elroro.ophthalmology.activity.suifang.JiaHaoActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.HuanjiaoHomeActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.SuiFangHomeActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ResultListAdapter;
import unnamed.ChargeRecord;
import unnamed.PatientDetail;
import unnamed.CaseInfo;
import unnamed.PatientInfo;
import unnamed.ResultItem;
import unnamed.ResultImage;
import unnamed.RemarkDialog;
import unnamed.ApiConfig;
import unnamed.UserSession;
import unnamed.ApiClient;
import unnamed.DateUtils2;
import unnamed.ToastUtil;
import unnamed.DialogUtil;

/**
 * The activity is itself the click listener for most views, and onClick picks the action by view
 * id; only the title bar buttons use their own anonymous listeners.
 */
public class PatientDetailActivity extends BaseUserActivity implements
		OnClickListener {
	/**
	 * Patient key sent with every server call and passed to every screen launched from here; it
	 * comes from the intent extra, or from saved state after a restore.
	 */
	private String openId;
	private TextView name, age, sex, birthday, phone, bingnum,
			twoJztime, twoBLtype, twoZDinfo, twoBQMS, remarkTV;
	private ImageView pictureIV;
	private TextView addInformationView, addCaseView,jilu, toChat,nickNameTV,typeTV,createTimeTV;
	private ListView patientLV, shourulist;
	/**
	 * Charge records read by SRAdapter; a new list is created only when the response holds
	 * chargeList entries, and after the views are filled it is never null.
	 */
	private ArrayList<ChargeRecord> SRli;
	/**
	 * Kept in a field so the confirm callback can dismiss the dialog it belongs to.
	 */
	private AlertDialog sureDelete_Dialog;
	private Bundle instanceStated;
	private ArrayList<ResultItem> resultList;
	private ArrayList<ResultImage> imagesList;
	private TextView info_one, info_two, info_three;
	/**
	 * Request codes let onActivityResult tell the launched screens apart; all but
	 * jiaHaoRequsetCode trigger a reload on RESULT_OK.
	 */
	private final int jiaHaoRequsetCode = 99;
	private final int suiFangRequsetCode = 98;
	private final int caseRequsetCode = 97;
	private final int addRecordRequsetCode = 96;
	private final int patientDetailRequsetCode = 95;
	/**
	 * Public, unlike the other codes, but handled the same way in onActivityResult: a reload.
	 */
	public final int patientEditRequsetCode = 94;
	private ResultListAdapter resultListAdapter;
	private SRAdapter SRadapter;
	private RemarkDialog remarkDialog = null;
	private RelativeLayout infoLayout,caseLayout;
	/**
	 * Stays null until the first successful response, so the chat and plus handlers check it
	 * before use.
	 */
	private PatientDetail patientDetail;
	/**
	 * patientInfo and caseInfo are replaced only when the response carries a non-empty object for
	 * them, so a later response without one keeps the earlier values.
	 */
	private PatientInfo patientInfo;
	private CaseInfo caseInfo;
	/** The id of the patient's case, to which a new course record is added. */
	private int caseId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up the views, and initViews must run
		// before loadPatientData, whose response handler writes into those views.
		setContentView(R.layout.activity_patient_detail);
		openId = getIntent().getStringExtra("openId");
		if (savedInstanceState != null) {
			// A saved openId takes precedence over the intent extra when the activity is
			// recreated.
			openId = savedInstanceState.getString("openId");

		}
		initTitleBar();
		initViews();
		loadPatientData();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		instanceStated = outState;
		outState.putString("openId", openId);
		// patientInfo is saved here, but onCreate reads back only openId; everything else is
		// fetched again.
		outState.putSerializable("patientInfo", patientInfo);
		super.onSaveInstanceState(outState);
	}

	private void initTitleBar() {

		TextView titleTV = (TextView) findViewById(R.id.titlebar_centerview);
		titleTV.setText("患者详情");

		Button rightBtn = (Button) findViewById(R.id.titlebar_rightview);
		rightBtn.setText("删除患者");
		rightBtn.setBackgroundColor(getResources()
				.getColor(R.color.transparent));
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Runs only when the user confirms: it closes the dialog, then asks the server to
				// delete this patient.
				final OnClickListener okCallBack = new OnClickListener() {

					@Override
					public void onClick(View v) {
						sureDelete_Dialog.dismiss();
						ApiClient.deletePatient(openId, new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {

							}

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								String patientdetailResult;
								try {
									patientdetailResult = new String(arg2,
											"UTF-8");
									JSONObject patientdetailJSONObject = new JSONObject(
											patientdetailResult);
									// The screen closes only when the response reports success; a
									// failed request or an unparsable body leaves it open without
									// a message.
									if (patientdetailJSONObject
											.optBoolean("success")) {
										PatientDetailActivity.this.finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
					}

				};
				// Shows the confirmation prompt with cancel and confirm labels and keeps the
				// returned dialog so okCallBack can dismiss it.
				sureDelete_Dialog = DialogUtil.showConfirmDialog(
						PatientDetailActivity.this, true, "确定删除该患者吗?", null,
						okCallBack, "取消", "确定");
			}
		});
		ImageView backBtn = (ImageView) findViewById(R.id.titlebar_leftview);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		pictureIV = (ImageView) findViewById(R.id.iv_patient_picture);
		toChat = (TextView) findViewById(R.id.tv_to_chatpage);
		toChat.setOnClickListener(this);
		nickNameTV=(TextView)findViewById(R.id.tv_patient_nickname);
		typeTV=(TextView)findViewById(R.id.tv_patient_type);
		createTimeTV=(TextView)findViewById(R.id.tv_patient_createtime);
		info_one = (TextView) findViewById(R.id.tv_line_one);
		info_two = (TextView) findViewById(R.id.tv_line_two);
		info_three = (TextView) findViewById(R.id.tv_line_three);
		info_one.setOnClickListener(this);
		info_two.setOnClickListener(this);
		info_three.setOnClickListener(this);
		addInformationView = (TextView) findViewById(R.id.tv_add_information);
		addInformationView.setOnClickListener(this);

		name = (TextView) findViewById(R.id.tv_patient_name);
		age = (TextView) findViewById(R.id.tv_patient_age);
		sex = (TextView) findViewById(R.id.tv_patient_sex);
		birthday = (TextView) findViewById(R.id.tv_patient_birthday);
		phone = (TextView) findViewById(R.id.tv_patient_phonenum);
		bingnum = (TextView) findViewById(R.id.tv_patient_bingannum);

		addCaseView = (TextView) findViewById(R.id.tv_add_bingli);
		addCaseView.setOnClickListener(this);

		twoJztime = (TextView) findViewById(R.id.tv_patient_two_jztime);
		twoBLtype = (TextView) findViewById(R.id.tv_patient_two_bltype);
		twoZDinfo = (TextView) findViewById(R.id.tv_patient_two_zdinfo);
		twoBQMS = (TextView) findViewById(R.id.tv_patient_two_bqms);

		jilu = (TextView) findViewById(R.id.tv_add_jilu);
		jilu.setOnClickListener(this);
		patientLV = (ListView) findViewById(R.id.lv_patient_list);
		shourulist = (ListView) findViewById(R.id.lv_shouru_list);

		remarkTV = (TextView) findViewById(R.id.tv_patient_remark);
		remarkTV.setOnClickListener(this);

		infoLayout=(RelativeLayout)findViewById(R.id.layout_information);
		infoLayout.setOnClickListener(this);
		caseLayout=(RelativeLayout)findViewById(R.id.layout_blxx);
		caseLayout.setOnClickListener(this);

	}

	/**
	 * Fetches the patient detail for openId, parses it and refreshes every view and both lists; it
	 * is called at creation and again after returning from edit screens.
	 */
	private void loadPatientData() {
		ApiClient.getPatientDetail(openId,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String patientdetailResult = new String(arg2,
									"UTF-8");
							JSONObject patientdetailJSONObject = new JSONObject(
									patientdetailResult);
							// A response without success shows a network-failure toast and leaves
							// all fields and views unchanged.
							if (!patientdetailJSONObject
									.optBoolean("success")) {
								ToastUtil.show(getApplicationContext(),"联网失败", Toast.LENGTH_SHORT);
								return;
							}
							patientDetail = new PatientDetail();
							JSONObject dataJSONObject = patientdetailJSONObject.optJSONObject("data");
							// optString returns an empty string for a missing key, so absent
							// fields show as blank text rather than causing an error.
							patientDetail.setNickname(dataJSONObject.optString("nickname"));;		
							patientDetail.setCreateTime(dataJSONObject.optString("createTime"));
							patientDetail.setTypeName(dataJSONObject.optString("typeName"));
							patientDetail.setPhoto(dataJSONObject.optString("photo"));
							patientDetail.setHasPlus(dataJSONObject.optBoolean("hasPlus"));
							patientDetail.setPlusX(dataJSONObject.optInt("plusX"));
							patientDetail.setPlusY(dataJSONObject.optInt("plusY"));
							patientDetail.setPlusDate( dataJSONObject.optString("plusDate"));
							JSONObject patientInfoJSONObject= dataJSONObject.optJSONObject("patientInfo");
							// Both null and an empty object are skipped, which keeps the previous
							// patientInfo, if any.
							if(!(patientInfoJSONObject == null||patientInfoJSONObject.length()<=0))
							{
								patientInfo=new PatientInfo();
								patientInfo.setName(patientInfoJSONObject.optString("name"));
								patientInfo.setAge(patientInfoJSONObject.optString("age"));					
								patientInfo.setSex(patientInfoJSONObject.optString("sex"));				
								patientInfo.setBirthday(patientInfoJSONObject.optString("birthday"));				
								patientInfo.setMobile(patientInfoJSONObject.optString("mobile"));			
								patientInfo.setPatientNum(patientInfoJSONObject.optString("patientNum"));			
								patientInfo.setCard(patientInfoJSONObject.optString("card"));
								patientDetail.setPatientInfo(patientInfo);
							}
							JSONObject caseInfoJSONObject= dataJSONObject.optJSONObject("caseInfoVo");
							if(!(caseInfoJSONObject == null || caseInfoJSONObject.length()<=0))
							{
								caseInfo=new CaseInfo();
								caseInfo.setCaseDate(caseInfoJSONObject .optString("caseDate"));
								caseInfo.setTypeName(caseInfoJSONObject.optString("typeName"));
								caseInfo.setDescription(caseInfoJSONObject.optString("description"));
								caseInfo.setDiagnose(caseInfoJSONObject.optString("diagnose"));
								// Without an id the case id becomes -1, and that is the value
								// NewBcActivity then receives.
								caseId = caseInfoJSONObject.optInt("id", -1);
								patientDetail.setCaseInfo(caseInfo);
							}
							JSONArray resultListJSONArray = dataJSONObject.optJSONArray("resultList");
							int resultListLength = resultListJSONArray == null ? 0 : resultListJSONArray.length();
							// A fresh list on each load, so the result adapter never shows stale
							// items; it is left empty when resultList is missing.
							resultList = new ArrayList<ResultItem>();
							resultList.clear();
							if ((!(resultListJSONArray == null))
									&& (resultListLength > 0)) {

								for (int i = 0; i < resultListLength; i++) {
									ResultItem resultItem = new ResultItem();
									JSONObject jdata = resultListJSONArray.optJSONObject(i);
									resultItem.setId(jdata.optInt("id"));
									resultItem.setName(jdata.optString("name"));
									resultItem.setDescription(jdata.optString("description"));
									resultItem.setDate(jdata.optString("date"));
									resultItem.setType(jdata.optString("type"));
									JSONArray ImagesListJSONArray = jdata.optJSONArray("list");
									
									int Imageslength = ImagesListJSONArray == null ? 0
											: ImagesListJSONArray.length();

									if ((!(ImagesListJSONArray == null))
											&& (Imageslength > 0)) {
										// Each result item gets its own image list, and the field
										// ends up holding the last item's images; items without
										// images keep no list.
										imagesList = new ArrayList<ResultImage>();
										for (int j = 0; j < Imageslength; j++) {
											ResultImage resultImage = new ResultImage();
											JSONObject imgeItemsJSONObject = ImagesListJSONArray.optJSONObject(j);
											resultImage.setId(imgeItemsJSONObject.optInt("id"));
											resultImage.setTypeName(imgeItemsJSONObject.optString("typeName"));
											resultImage.setFkResultId(imgeItemsJSONObject.optInt("fkResultId"));
											resultImage.setUrl(imgeItemsJSONObject.optString("url"));
											imagesList.add(resultImage);
										}
										resultItem.setImageList(imagesList);

									}
									resultList.add(resultItem);
								}
								// PatientDetail gets the list only when it has entries, while the
								// adapter below uses resultList in every case.
								patientDetail.setResultList(resultList);
							} 
							JSONArray charegeJsonArray = dataJSONObject.optJSONArray("chargeList");
							int chargeListLength = charegeJsonArray == null ? 0 : charegeJsonArray.length();
							if ((!(charegeJsonArray == null))
									&& (chargeListLength > 0)) {
								SRli = new ArrayList<ChargeRecord>();
								for (int i = 0; i < chargeListLength; i++) {
									JSONObject jdata = charegeJsonArray.optJSONObject(i);
									ChargeRecord record = new ChargeRecord();
									record.setDateTime(jdata.optString("dateTime"));
									record.setDescription(jdata.optString("description"));
									SRli.add(record);
								}
							}
			

							//set Data

							imageLoader.displayImage(
									ApiConfig.BASE_URL +patientDetail.getPhoto(),
									pictureIV, options);
							nickNameTV.setText(patientDetail.getNickname());
							// An empty or missing group name is shown with the fixed ungrouped
							// label instead of a blank.
							if(!TextUtils.isEmpty(patientDetail.getTypeName())){
								typeTV.setText(patientDetail.getTypeName());
							}else{
								typeTV.setText("未分组");
							}							
							createTimeTV.setText("创建于:" + patientDetail.getCreateTime());
							if(patientInfo!=null)
							{
								name.setText(patientInfo.getName());
								sex.setText(patientInfo.getSex());
								birthday.setText( patientInfo.getBirthday());
								phone.setText(patientInfo.getMobile());
								bingnum.setText(patientInfo.getPatientNum());
								// age is derived from the birth year, never below zero
								int year = DateUtils2.getDatePart(patientInfo.getBirthday(), 3);
								// Age is the current calendar year minus the birth year, so it
								// ignores month and day; a birth year two years ahead would give
								// -2, which is shown as 0.
								Calendar calendar = Calendar.getInstance();
								int currentyear = calendar.get(Calendar.YEAR);
								int sub = currentyear - year;
								if (sub < 0) {
									sub = 0;
								}
								age.setText(sub+"");
							}
							if(caseInfo!=null)
							{
								twoJztime.setText(caseInfo.getCaseDate());
								twoBLtype.setText(caseInfo.getTypeName());
								twoZDinfo.setText(caseInfo.getDiagnose());
								twoBQMS.setText(caseInfo.getDescription());
							}
							// A new adapter is built on every load instead of updating the old
							// one, so the list always matches the latest response.
							resultListAdapter = new ResultListAdapter(
									PatientDetailActivity.this, resultList,
									openId);
							patientLV.setAdapter(resultListAdapter);
							// The height has to be set after setAdapter, because the measurement
							// reads rows from the adapter now attached.
							setListViewHeightBasedOnChildren(patientLV);
							resultListAdapter.notifyDataSetChanged();
							// Guarantees a non-null list before SRAdapter and its row measurement
							// use it on the first load.
							if (SRli == null) {
								SRli = new ArrayList<ChargeRecord>();
							}
							SRadapter = new SRAdapter();
							shourulist.setAdapter(SRadapter);
							setListViewHeightBasedOnChildren(shourulist);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});

	}

	@Override
	public void onClick(View v) {
		// Chat, plus and info screens depend on data from the last load; the remark and message
		// actions go straight to the server.
		switch (v.getId()) {

		case R.id.tv_to_chatpage:
			Intent chatPageIntent = new Intent();
			// Before the first load there is no nickname or photo to pass, so the tap does
			// nothing.
			if (patientDetail == null) {
				break;
			}
			chatPageIntent.putExtra("NickName", patientDetail.getNickname());
			chatPageIntent.putExtra("OpenId", openId);
			chatPageIntent.putExtra("Pphoto", patientDetail.getPhoto());
			chatPageIntent.setClass(getApplicationContext(),
					ChatPageActivity.class);
			startActivity(chatPageIntent);
			break;
		case R.id.tv_line_one:
			// The patient key is sent under the extra name "to", and no result is expected back.
			Intent intent = new Intent();
			intent.putExtra("to", openId);
			intent.setClass(getApplicationContext(),
					HuanjiaoHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_line_two:
			Intent suifanghome = new Intent();
			suifanghome.setClass(getApplicationContext(),
					SuiFangHomeActivity.class);
			suifanghome.putExtra("openId", openId);
			// Started for a result so that returning with RESULT_OK reloads the patient.
			startActivityForResult(suifanghome, suiFangRequsetCode);
			break;
		case R.id.tv_line_three:
			// Only patients flagged with plus data can open the plus screen; otherwise a toast
			// says there is none.
			if (patientDetail != null && patientDetail.hasPlus()) {
				Intent intent2 = new Intent();
				intent2.putExtra("openId",
						openId);
				intent2.putExtra("nickName", patientDetail.getNickname());
				intent2.putExtra("plusDate",  patientDetail.getPlusDate());
				intent2.setClass(getApplicationContext(), JiaHaoActivity.class);
				startActivityForResult(intent2, jiaHaoRequsetCode);
			} else {
				ToastUtil.show(getApplicationContext(), "没有加号信息",
						Toast.LENGTH_SHORT);
			}

			break;
		case R.id.tv_add_information:
			// Sends a fixed text asking the patient to complete their profile, along with the
			// doctor's avatar URL; a toast appears only when the server reports success.
			ApiClient.sendMessage(1, "", openId, false,
					"请在微信端完善个人信息,便于医生联系您!击右下方其它中的个人资料，进一步完善个人资料", 
					ApiConfig.BASE_URL +UserSession.getAvatar()
					, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {

						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							try {
								String plusResult = new String(arg2, "UTF-8");
								JSONObject plusJSONObject = new JSONObject(
										plusResult);
								if (plusJSONObject.optBoolean("success")) {
									ToastUtil.show(getApplicationContext(),"已通知患者完善信息", Toast.LENGTH_SHORT);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			break;
		case R.id.tv_add_bingli:
			Intent i = new Intent();
			// Marks the case screen as opened to link a case to this patient and passes the
			// current patientInfo, which may be null.
			i.putExtra("guanlianbingli", true);
			i.putExtra("openId", openId);
			i.putExtra("patientInfo", patientInfo);
			i.setClass(getApplicationContext(), CaseManageActivity.class);
			startActivityForResult(i, caseRequsetCode);
			break;
		case R.id.tv_add_jilu:
			Intent intent3 = new Intent();
			intent3.putExtra("HZXQ_add_bingcheng", true);
			intent3.putExtra("openId", openId);
			// caseId may still be -1 when no case has been loaded.
			intent3.putExtra("case_id", caseId);
			intent3.setClass(getApplicationContext(), NewBcActivity.class);
			startActivityForResult(intent3, addRecordRequsetCode);
			break;
		case R.id.layout_information:
			// Reuses the intent variable declared in the tv_line_one case; cases in a switch share
			// one scope, and each use assigns it anew.
			intent=new Intent(this,PatientInfoModifyFromDoctorActivity.class);
			intent.putExtra("openId", openId);
			intent.putExtra("patientInfo", patientInfo);
			startActivityForResult(intent, patientDetailRequsetCode);
			break;
		case R.id.layout_blxx:
			intent=new Intent(this,PatientManageDetailsActivity.class);
			intent.putExtra("openId", openId);
			// Uses the same request code as the info editor, so returning from either one reloads
			// the data.
			startActivityForResult(intent, patientDetailRequsetCode);
			break;
		case R.id.tv_patient_remark:

			// A new dialog is made on each tap; the callback reaches it through the field so it
			// can dismiss it after a successful save.
			remarkDialog = new RemarkDialog(this, "备注将作为患者昵称", "请输入备注",
					new RemarkDialog.RemarkCallback() {

						@Override
						public void onConfirm(final String paramString) {
							// Empty input keeps the dialog open and shows a prompt instead of
							// calling the server.
							if (TextUtils.isEmpty(paramString)) {
								ToastUtil.show(PatientDetailActivity.this, "请输入备注");
								return;
							}
							ApiClient.updateRemark(openId, paramString,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(int arg0,
												Header[] arg1, byte[] arg2) {
											try {
												String remarkResult = new String(
														arg2, "utf-8");
												JSONObject remarkJSONObject = new JSONObject(
														remarkResult);
												// success is read as a string; optString turns a
												// JSON boolean true into "true", so both boolean and
												// string values match.
												String success = remarkJSONObject
														.optString("success");
												if (success.equals("true")) {
													remarkDialog.dismiss();
													// The nickname view is updated directly with the
													// entered text and no reload happens.
													nickNameTV.setText(paramString);
												} else {
													ToastUtil.show(
															getApplicationContext(),
															remarkJSONObject
																	.optString("msg"));
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(int paramInt,
												Header[] headers, byte[] paramArrayOfByte,
												Throwable paramThrowable) {
										}
									});
						}
					});
			remarkDialog.show();
			break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed child screens change nothing; only RESULT_OK results are examined.
		if (resultCode == RESULT_OK) {
			// A result from the plus screen is accepted but triggers no reload.
			if (requestCode == jiaHaoRequsetCode) {
			} else if (requestCode ==suiFangRequsetCode) {
				loadPatientData();
			} else if (requestCode == caseRequsetCode) {
				loadPatientData();
			} else if (requestCode == addRecordRequsetCode) {
				loadPatientData();
			} else if (requestCode == patientDetailRequsetCode) {
				loadPatientData();
			} else if (requestCode == patientEditRequsetCode) {
				loadPatientData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	


	/**
	 * Caches a charge row's two text views in the row's tag so recycled rows skip findViewById.
	 */
	class SRViewHolde {
		TextView content, date;
	}

	class SRAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns zero when SRli is unset, so a list set up before any load shows no rows.
			return SRli == null ? 0 : SRli.size();
		}

		@Override
		public Object getItem(int arg0) {
			return SRli.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			SRViewHolde holder;
			
			// A new row is inflated only when the list offers no view to reuse; otherwise the
			// cached holder is taken from the tag.
			if (arg1 == null) {
				holder = new SRViewHolde();
				arg1 = LayoutInflater.from(
						PatientDetailActivity.this).inflate(
						R.layout.item_sr_detail, null);;
				holder.content = (TextView) arg1
						.findViewById(R.id.tv_content_sr);
				holder.date = (TextView) arg1.findViewById(R.id.tv_date_sr);
				arg1.setTag(holder);
			} else {
				holder = (SRViewHolde) arg1.getTag();
			}
			ChargeRecord daprecord=SRli.get(arg0);
			holder.content.setText(daprecord.getDescription());

			holder.date.setText(daprecord.getDateTime());

			return arg1;

		}
	};
	
	// Sizes the list view to the total height of its rows so it does not scroll on its own
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Without an adapter there is nothing to measure, and the layout is left as it is.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int cnt = listAdapter.getCount();
		
		int mHeight = 0;
		for (int i = 0; i < cnt; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0,0) means UNSPECIFIED in both directions, so each row reports its natural
			// height.
			listItem.measure(0,0);
			mHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Total height is the sum of all rows plus one divider between each pair: three rows of 50
		// px with 2 px dividers give 150 + 2×2 = 154; an empty list gives 0.
		params.height = mHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}
