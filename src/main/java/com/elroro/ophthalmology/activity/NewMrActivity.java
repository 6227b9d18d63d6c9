/*
 * Runs a screen that creates a new patient case or edits an existing one and sends it to the
 * server. The screen has form fields, two speech buttons that append recognised text to the
 * diagnosis and condition fields, and up to six attachments (photos, videos, voice clips) held in
 * sendFileList. Saving walks sendFileList one entry at a time through send(). Each local file is
 * uploaded first, and the upload callback starts the next one, so the server results build up in
 * sendFileListed in the same order. saveFile() then encodes those results as path and type arrays
 * for saveTextToNet(), which posts either an edit or an add. The shared state is mFileIndex, the
 * cursor that survives the async callbacks, plus statue and mIndex for the speech session.
 * mDialog, mTimer and handler drive a 60-second voice-clip countdown.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardario.common.USCError;
import cn.gardario.nlu.basic.USCSpeechUnderstander;
import cn.gardario.tts.online.basic.OnlineTTS;
import cn.gardario.tts.online.basic.TTSPlayerListener;
import cn.gardario.understander.USCSpeechUnderstanderListener;
import cn.gardario.understander.USCUnderstanderResult;

import com.elroro.ophthalmology.adapter.MyGridAdapter2;
import com.elroro.ophthalmology.adapter.MyGridAdapter2.OnDeleteItem;
import com.elroro.ophthalmology.bean.CaseDetailsBean;
import com.elroro.ophthalmology.model.FileUpResultModel;
import com.elroro.ophthalmology.model.SendFileModel;
import com.elroro.ophthalmology.utils.ImageUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.TimeUtils;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.utils.voice.VoiceRecorder;
import com.elroro.ophthalmology.view.NoScrollGridView;
import com.elroro.ophthalmology.view.WheelView;
import com.elroro.ophthalmology.view.YuYinDialog;
import com.elroro.ophthalmology.view.picker.DatePicker;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class NewMrActivity extends Activity implements OnClickListener{
	private RelativeLayout mRoot;
	private ScrollView mRootScrollView;
	/**
	 * Category list passed on to BcListActivity. onCreate replaces it with the "bl_type" intent
	 * extra.
	 */
	private ArrayList<String> mFl_list=new ArrayList<String>();
	/**
	 * When non-null the screen is in edit mode: initView pre-fills every field from it and
	 * saveTextToNet calls set_CASE_EDIT instead of set_CASE_ADD.
	 */
	private CaseDetailsBean mCaseDetailsBean=null;
	private EditText mBlfl_et;
	private EditText mJzsj_et;
	private EditText mHzxm_et;
	private EditText mHzxb_et;
	private EditText mHzcsrq_et;
	private EditText mHznl_et;
	private EditText mBah_et;
	private EditText mSjh_et;
	private EditText mSfzh_et;
	private EditText mZdxx_et;
	private EditText mJbbq_et;
	private Button mRecording1;//主诉
	private Button mRecording2;//既往史
	private USCSpeechUnderstander mUnderstander;
	private OnlineTTS mTTSPlayer;
	private Button mAddTx;
	private Button mNewBc;
	/**
	 * Tracks the speech session. The understander callbacks move it idle -> recording ->
	 * recognizing -> idle, and a new session is started only from idle.
	 */
	private AsrStatus statue = AsrStatus.idle;
	/**
	 * Chooses which field the next understander result is appended to. It is reset to -1 after a
	 * result or a cancel, so later results are dropped until the next start.
	 */
	private byte mIndex=-1;//1是主诉,2是既往史
	private YuYinDialog mYuYinDialog;
	private Button sctp_id;//上传图片
	private Button scsp_id;//上传视频
	private Button scly_id;//上传留言
	private NoScrollGridView noScrollGridView;//留言gridview
	private final static int TAKE_PICTURE = 0;  //拍照
	private final static int RESULT_LOAD_IMAGE = 1;//选择图片
	private final static int TAKE_VIDEO = 2;//选择视频
	private Uri photoUri;
	private Dialog mDialog;
	private TextView mDialogText;
	private ImageView mDialogImaeg;
	private Timer mTimer;
	/**
	 * Cursor into sendFileList during the upload chain. It is set back to 0 when the chain
	 * finishes or an upload fails, so the next save starts at the first attachment.
	 */
	private byte mFileIndex=0;
	private ProgressDialog pd;
	/**
	 * Category id sent with an edit. It starts from the "type_id" extra and is replaced when a
	 * category is picked in BcListActivity.
	 */
	private int mTypeId=-1;
	private String mFlId;
	private String mFlName;
	private int mCaseId=-1;
	/**
	 * Attachments chosen on this screen, in display order. Entries flagged isNet are already on
	 * the server. The grid adapter's delete callback removes entries from this list, so a deleted
	 * item is not uploaded.
	 */
	private List<SendFileModel> sendFileList=new ArrayList<SendFileModel>();
	private VoiceRecorder mVoiceRecorder;
	/**
	 * Path returned by startRecord. It is emptied by the dialog's cancel button and after setList
	 * adds the clip.
	 */
	private String mRecordPath="";
	/**
	 * Upload results in the same order as sendFileList. isNet entries are copied as they are;
	 * local ones are replaced by models that carry the server URL.
	 */
	private List<SendFileModel> sendFileListed=new ArrayList<SendFileModel>();
	/**
	 * Output file of the most recent camera capture, read back when TAKE_PICTURE returns.
	 */
	private String path="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The bean and category list are read before initView because initView pre-fills the form
		// from the bean.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_mr);
		mRootScrollView = (ScrollView) findViewById(R.id.rootScrollView);
		mYuYinDialog=new YuYinDialog(this);
		mCaseDetailsBean=(CaseDetailsBean) getIntent().getSerializableExtra("mCaseDetailsBean");
		mFl_list=getIntent().getStringArrayListExtra("bl_type");
		initTitle();
		initView();
		initRecognizer();
	}
	/**
	 * 初始化语音识别控件
	 */
	private void initRecognizer() {
		mUnderstander = new USCSpeechUnderstander(this,
				"YOUR_APP_KEY",
				"YOUR_SECRET");
		mTTSPlayer = new OnlineTTS(this,
				"YOUR_APP_KEY");
		mTTSPlayer.setTTSListener(new TTSPlayerListener() {
			
			@Override
			public void onPlayEnd() {}
			
			@Override
			public void onPlayBegin() {}
			
			@Override
			public void onEnd(USCError arg0) {
				if (arg0 != null) {
					ToastUtil.makeText(NewMrActivity.this, arg0.toString());
				}
			}
			
			@Override
			public void onBuffer() {}
		});
		// The state changes below are what allow the speech buttons' ok() to start a new session
		// only when statue is idle.
		mUnderstander.setListener(new USCSpeechUnderstanderListener() {
			
			@Override
			public void onRecognizerResult(String result, boolean isLast) {}
			
			@Override
			public void onEnd(USCError error) {
				// Resets to idle whether or not an error came back, so the dialog can start
				// another session.
				NewMrActivity.this.statue = AsrStatus.idle;
				if (error != null) {
					ToastUtil.makeText(NewMrActivity.this, error.toString());
				}
			}
			
			@Override
			public void onVADTimeout() {
				stopRecord();
			}
			
			@Override
			public void onUpdateVolume(int volume) {}
			
			@Override
			public void onRecordingStop() {
				NewMrActivity.this.statue = AsrStatus.recognizing;
			}
			
			@Override
			public void onSpeechStart() {}
			
			@Override
			public void onRecordingStart() {
				NewMrActivity.this.statue = AsrStatus.recording;
			}
			
			@Override
			public void onUnderstanderResult(USCUnderstanderResult result) {
				// Appends rather than replaces. For example, with mIndex 1 and "abc" already in
				// the diagnosis field, a request text of "def" leaves "abcdef". mIndex 2 targets
				// mJbbq_et instead.
				if(result!=null){
					System.out.println(mIndex+"result-------->"+result.getRequstText());
					if(mIndex==1){
						mZdxx_et.setText(mZdxx_et.getText().toString()+result.getRequstText());
					}else if(mIndex==2){
						mJbbq_et.setText(mJbbq_et.getText().toString()+result.getRequstText());
					}
					mIndex=-1;
				}
			}
		});
	}
	
	/**
	 * 关闭语音空控件
	 */
	private void stopRecord(){
		// The recorder exists only after startRecord has run once, hence the null check.
		if(mVoiceRecorder!=null){
			mVoiceRecorder.stopRecoding();
		}
	}

	/**
	 * 初始化头部
	 */
	private void initTitle() {
		((TextView)findViewById(R.id.titlebar_centerview)).setText("创建病例");
		Button titlebar_leftview=(Button) findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setBackgroundResource(R.drawable.icon_back);
		titlebar_leftview.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button titlebar_rightview=(Button) findViewById(R.id.titlebar_rightview);
		titlebar_rightview.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		titlebar_rightview.setText("保存");
		// Saving needs a patient name. With up to six attachments it shows the progress dialog and
		// starts the upload chain. With none it dismisses the dialog and calls saveFile directly,
		// which sends empty arrays.
		titlebar_rightview.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				String name=mHzxm_et.getText().toString();
				if(TextUtils.isEmpty(name)){
					ToastUtil.makeText(NewMrActivity.this, "请输入患者姓名");
				}else if(sendFileList.size()<=6){
					pd.show();
					// Clears results from an earlier attempt so a retry after a failed upload does
					// not send duplicates.
					sendFileListed.clear();
					try{
						if(sendFileList.size()>0){
							// Starts at mFileIndex, which the chain leaves at 0 after finishing or
							// failing. Each later entry is sent from the previous step's callback.
							send(sendFileList.get(mFileIndex).getType(), sendFileList.get(mFileIndex).getPath(), sendFileList.get(mFileIndex).isNet());
						}else{
							pd.dismiss();
							saveFile();
						}
					}catch(Exception e){
						if(pd.isShowing()){
							pd.dismiss();
							ToastUtil.makeText(NewMrActivity.this, "创建病例失败！请重新创建");
						}
					}
				}else if(sendFileList.size()>6){
					ToastUtil.makeText(NewMrActivity.this, "附件已达最大值");
				}else if(sendFileList.size()==6){
					saveTextToNet(null, null);
				}
			}
		});
	}
	
	/**
	 * 发送文件
	 * @param type
	 * @param path
	 * @param isNet
	 */
	private void send(int type,String path,boolean isNet){
		// Handles the current entry at mFileIndex and then moves on. For example, with [server
		// image, local video], the first call copies entry 0 and recurses. The second call uploads
		// the video, its onSuccess appends the returned URL, mFileIndex reaches 2 == size, and
		// saveFile runs.
		if(isNet){
		  // isNet entries are already on the server, so they are copied into the results without
		  // an upload.
		  sendFileListed.add(sendFileList.get(mFileIndex));
		  mFileIndex++;
		  if(mFileIndex<sendFileList.size()){
			  send(sendFileList.get(mFileIndex).getType(), sendFileList.get(mFileIndex).getPath(), sendFileList.get(mFileIndex).isNet());
		  }else{
			  saveFile();
			  mFileIndex=0;
		  }
		}else{
		// The next upload starts only from this success callback, so uploads run one after another
		// and results keep the order of sendFileList.
		NetUtil.set_MEMBER_UP(type,path, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String responseSting = new String(responseBody, "UTF-8");
					System.out.println("发送附件成功--->"+responseSting);
					// Only the first parsed result is used. Its URL becomes the new path, its type
					// is recomputed from the URL's extension by getType, and the duration is
					// copied from the local entry being replaced.
					List<FileUpResultModel> fileUpResultModel=ParserJson.FileUpResultParser(responseSting);
					SendFileModel sendFileModel=new SendFileModel();
					sendFileModel.setDuration(""+sendFileList.get(mFileIndex).getDuration());
					sendFileModel.setPath(fileUpResultModel.get(0).getUrl());
					sendFileModel.setType(getType(fileUpResultModel.get(0).getUrl()));
					sendFileListed.add(sendFileModel);
					mFileIndex++;
					if(mFileIndex<sendFileList.size()){
					  send(sendFileList.get(mFileIndex).getType(), sendFileList.get(mFileIndex).getPath(), sendFileList.get(mFileIndex).isNet());
					}else{
					  saveFile();
					  mFileIndex=0;
				    }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Stops the chain. The index returns to 0, and sendFileListed is cleared by the
				// next save, so that save starts over from the first attachment.
				pd.dismiss();
				mFileIndex=0;
				ToastUtil.makeText(NewMrActivity.this, "网络异常");
				try {
					String responseSting = responseBody==null?"":new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
        });
		}
	}
	
	/**
	 * Maps a file extension to an attachment type: 0 image, 1 voice, 2 anything else. Examples:
	 * ".../b.JPG", ".../b.jpeg" and ".../b.gif" give 0, ".../b.amr" gives 1, ".../b.mp4" gives 2. The part
	 * after the first dot is used, so "a.b.png" gives "b" and then 2. A last segment with no dot
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static int getType(String path){
		String[] arr = path.split("/");
		String nameType = arr[arr.length - 1].split("\\.")[1].toLowerCase();
		int i=1;
		if (nameType.equals("png") || nameType.equals("jpg") || nameType.equals("jpeg") || nameType.equals("gif")) {
		   i=0;
		} else if (nameType.equals("amr") || nameType.equals("AMR")) {
		   i=1;
		} else {
		   i=2;
		}
		return i;
	}
	
	/**
	 * 保存病历到服务器
	 */
	private void saveTextToNet(String[] attpath,String[] atttype){
		// All fields are read as raw text; only sex and age are converted below.
		String blfl=mBlfl_et.getText().toString();
		String name=mHzxm_et.getText().toString();
		String sex1=mHzxb_et.getText().toString();
		String Patient_id=mSfzh_et.getText().toString();
		String Mobile=mSjh_et.getText().toString();
		String Record_no=mBah_et.getText().toString();
		String diagnosis=mZdxx_et.getText().toString();
		String conditions=mJbbq_et.getText().toString();
		String course_visit_date=mJzsj_et.getText().toString();
		String birthday=mHzcsrq_et.getText().toString();
		// The name check is repeated here because saveFile can reach this method without going
		// through the save button.
		if(TextUtils.isEmpty(name)){
			ToastUtil.makeText(this, "请输入患者姓名");
		}else{
			pd.show();
			String visit_date=mJzsj_et.getText().toString();
			
			int sex=-1;//-1 未填写；0 为女；1 为男
			// Any non-empty text other than the male option maps to 0.
			if(!TextUtils.isEmpty(sex1)){
				if("男".equals(sex1)){
					sex=1;
				}else{
					sex=0;
				}
			}
			
			// An empty age field sends -1. Non-numeric text makes Integer.parseInt throw
			// NumberFormatException out of this method.
			int Age=-1;
			if(!TextUtils.isEmpty(mHznl_et.getText().toString())){
				Age=Integer.parseInt(mHznl_et.getText().toString());
			}
			String course_type=mFlName;
			String memo="";
			String[] att_path=attpath;
			String[] att_type=atttype;
			if(mCaseDetailsBean!=null){//是编辑上传
				// An edit sends mCaseId and mTypeId. On success it sets MrDetailsActivity's static
				// ISUPDATE_DATA flag before closing.
				NetUtil.set_CASE_EDIT(mCaseId, mTypeId, visit_date, name, sex, birthday, Age, Patient_id, Mobile, Record_no, diagnosis, conditions, att_path, att_type, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							pd.dismiss();
							String responseSting = new String(responseBody, "UTF-8");
							System.out.println("responseSting---->"+responseSting);
							MrDetailsActivity.ISUPDATE_DATA = true;
							finish();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						pd.dismiss();
						ToastUtil.makeText(NewMrActivity.this, "网络异常");
					}
				});
			}else{//是新建上传
				// An add sends the picked category id, or -1 when none was picked, along with the
				// caller's "openId" extra.
				NetUtil.set_CASE_ADD(TextUtils.isEmpty(mFlId)?-1:Integer.parseInt(mFlId), visit_date, name, sex, birthday, Age, Patient_id, Mobile, Record_no, diagnosis, conditions, course_visit_date, course_type, memo,att_path,att_type, getIntent().getStringExtra("openId"), new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							pd.dismiss();
							String responseSting = new String(responseBody, "UTF-8");
							System.out.println("responseSting---->"+responseSting);
							// Writes ishave=false to the "newfile" preferences, then reports
							// RESULT_OK to the caller.
							SharedPreferences mSharedPreferences = getSharedPreferences("newfile",MODE_PRIVATE);// 保存信息
							Editor editor=mSharedPreferences.edit();
							editor.putBoolean("ishave", false);
							editor.commit();
							setResult(RESULT_OK);
							finish();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						pd.dismiss();
						ToastUtil.makeText(NewMrActivity.this, "网络异常");
					}
			    });
			}
		}
	}
	
	/**
	 * Builds parallel arrays from the upload results. Images send the bare path. Video and voice
	 * append "::type::duration": a video at URL U with duration 12000 becomes "U::2::12000" with
	 * type "2", and a voice clip becomes "U::1::12000" with type "1".
	 */
	private void saveFile(){
		String[] att_path=new String[sendFileListed.size()];
		String[] att_type=new String[sendFileListed.size()];
		for(int i=0;i<att_path.length;i++){
			SendFileModel sendFileModel=sendFileListed.get(i);
			if(sendFileModel.getType()==2){
			  att_path[i]=sendFileModel.getPath()+"::2::"+sendFileModel.getDuration();
			}else if(sendFileModel.getType()==1){
			  att_path[i]=sendFileModel.getPath()+"::1::"+sendFileModel.getDuration();
			}else{
			  att_path[i]=sendFileModel.getPath();
			}
			att_type[i]=""+sendFileListed.get(i).getType();
		}
		saveTextToNet(att_path,att_type);
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		// Both default to -1 when the caller did not pass them.
		mTypeId=getIntent().getIntExtra("type_id", -1);
		mCaseId=getIntent().getIntExtra("case_id", -1);
		pd=new ProgressDialog(this);
		pd.setMessage("请稍后...");
		mRoot=(RelativeLayout) findViewById(R.id.container);
		mAddTx=(Button) findViewById(R.id.addTx);
		mNewBc=(Button) findViewById(R.id.newBc);
		mAddTx.setOnClickListener(this);
		mNewBc.setOnClickListener(this);
		mBlfl_et=(EditText) findViewById(R.id.blfl_et);
		mBlfl_et.setOnClickListener(this);
		mJzsj_et=(EditText) findViewById(R.id.jzsj_et);
		// Visit date defaults to today as yyyy-MM-dd; in edit mode the stored date overwrites it
		// below.
		mJzsj_et.setText(TimeUtils.formatTime("yyyy-MM-dd", System.currentTimeMillis()+""));
		mHzxm_et=(EditText) findViewById(R.id.hzxm_et);
		mHzxb_et=(EditText) findViewById(R.id.hzxb_et);
		mHzxb_et.setOnClickListener(this);
		mHzcsrq_et=(EditText) findViewById(R.id.hzcsrq_et);
		mHzcsrq_et.setOnClickListener(this);
		mHznl_et=(EditText) findViewById(R.id.hznl_et);
		mSfzh_et=(EditText) findViewById(R.id.sfzh_et);
		mBah_et=(EditText) findViewById(R.id.bah_et);
		mSjh_et=(EditText) findViewById(R.id.sjh_et);
		mZdxx_et=(EditText) findViewById(R.id.zdxx_et);
		mJbbq_et=(EditText) findViewById(R.id.jbbq_et);
		mRecording1=(Button) findViewById(R.id.recording1);
		mRecording2=(Button) findViewById(R.id.recording2);
		mRecording1.setBackgroundResource(R.drawable.yuyin_off);
		mRecording2.setBackgroundResource(R.drawable.yuyin_off);
		mRecording1.setOnClickListener(this);
		mRecording2.setOnClickListener(this);
		if(mCaseDetailsBean!=null){
			mBlfl_et.setText(mCaseDetailsBean.getCases().getCase_type());
			mJzsj_et.setText(mCaseDetailsBean.getCases().getVisit_date());
			mHzxm_et.setText(mCaseDetailsBean.getCases().getName());
			mHzxb_et.setText(mCaseDetailsBean.getCases().getSex());
			// Age is an int in the bean, so it is concatenated into a string for the field.
			mHznl_et.setText(""+mCaseDetailsBean.getCases().getAge());
			mHzcsrq_et.setText(mCaseDetailsBean.getCases().getBirthday());
			mSfzh_et.setText(mCaseDetailsBean.getCases().getPatient_id());
			mSjh_et.setText(mCaseDetailsBean.getCases().getMobile());
			mBah_et.setText(mCaseDetailsBean.getCases().getRecord_no());
			mZdxx_et.setText(mCaseDetailsBean.getCases().getDiagnosis());
			mJbbq_et.setText(mCaseDetailsBean.getCases().getConditions());
		}
		
		noScrollGridView=(NoScrollGridView) findViewById(R.id.gridView);
		sctp_id=(Button) findViewById(R.id.sctp_id);
		scsp_id=(Button) findViewById(R.id.scsp_id);
		scly_id=(Button) findViewById(R.id.scly_id);
		sctp_id.setOnClickListener(this);
		scsp_id.setOnClickListener(this);
		scly_id.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. The category, sex and birthday fields open pickers
		// instead of taking typed input.
		if(v.getId()==(R.id.addTx)){
			startActivity(new Intent(this, NewScheduleActivity.class));
		}else if(v.getId()==(R.id.newBc)){
			startActivity(new Intent(this, NewBcActivity.class).putExtra("case_id", mCaseId));
		}else if(v.getId()==(R.id.blfl_et)){
			Intent intent = new Intent();
			intent.setClass(this, BcListActivity.class);
			intent.putStringArrayListExtra("bl_type", mFl_list);
			// Request 100 is answered only when BcListActivity also returns result code 100; see
			// onActivityResult.
			startActivityForResult(intent, 100);
		}else if(v.getId()==(R.id.hzxb_et)){
		  // Bottom-aligned full-width sheet 700 pixels tall holding a two-item wheel.
		  final Dialog dialog = new Dialog(this, R.style.AiThemeLight);
		  LayoutInflater inflater = LayoutInflater.from(this);
		  View view = inflater.inflate(R.layout.pop_view_date2, null);
		  dialog.setContentView(view);
		  Window dialogWindow = dialog.getWindow();
		  LayoutParams lp = dialogWindow.getAttributes();
		  dialogWindow.setGravity(Gravity.BOTTOM);
		  lp.x = 0; 
		  lp.y = 0;
		  lp.width = WindowManager.LayoutParams.FILL_PARENT;
		  lp.height = 700;
		  dialogWindow.setAttributes(lp);
		  dialog.show();
		  TextView ok=(TextView) view.findViewById(R.id.ok);
		  WheelView left=(WheelView) view.findViewById(R.id.wheelViewNewLeft);
		  List<String> left_list=new ArrayList<String>();
		    left_list.add("男");
		    left_list.add("女");
	      left.setOffset(1);
		  left.setItems(left_list);
		  left.setSeletion(0);
		  // Each wheel selection writes straight into the sex field. OK falls back to the male
		  // item only when the field is still empty.
		  left.setOnWheelViewListener(new WheelView.OnWheelViewListener(){

			@Override
			public void onSelected(int selectedIndex, String item) {
				mHzxb_et.setText(item);
			}
		  });
		  DatePicker picker=(DatePicker) view.findViewById(R.id.datePicker);
		  ok.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(mHzxb_et.getText())){
					mHzxb_et.setText("男");
				}
				dialog.dismiss();
			}
		  });
		}else if(v.getId()==(R.id.hzcsrq_et)){
		  final Dialog dialog = new Dialog(this, R.style.AiThemeLight);
		  dialog.setContentView(R.layout.pop_view_date);
		  Window dialogWindow = dialog.getWindow();
		  LayoutParams lp = dialogWindow.getAttributes();
		   dialogWindow.setGravity(Gravity.BOTTOM);
		  lp.x = 0; 
		  lp.y = 0;
		  lp.width = WindowManager.LayoutParams.FILL_PARENT;
		  lp.height = 700;
		  dialogWindow.setAttributes(lp);
		  dialog.show();
		  // Views are looked up through the dialog window because the layout was set by resource
		  // id, not by an inflated view.
		  TextView ok=(TextView) dialog.getWindow().findViewById(R.id.ok);
		  final DatePicker datePicker=(DatePicker) dialog.getWindow().findViewById(R.id.datePicker);
		  ok.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// getDate() is read after dismiss; the picker view still holds its value at that
				// point.
				mHzcsrq_et.setText(datePicker.getDate());
			}
			  
		  });
		}else if(v.getId()==(R.id.recording1)){
			// ok() toggles on the dialog's state. In state 0 it starts a session only when idle
			// and targets the diagnosis field (mIndex 1). In state 1 it stops recording so
			// recognition can finish and deliver the result.
			mYuYinDialog.showYuYinDialog(false, new YuYinDialog.DialogOnclick() {
				@Override
				public void ok() {
				if(mYuYinDialog.state()==0){
					if(statue == AsrStatus.idle){
						mUnderstander.start();
						mIndex=1;
					}
				}else if(mYuYinDialog.state()==1){
					 mUnderstander.stop();
				}
				}
				@Override
				public void calcel() {
					// Cancel drops the session while recording or recognizing, so nothing lands in
					// the field and the next start begins afresh.
					if(statue != AsrStatus.idle){
						mUnderstander.cancel();
						statue = AsrStatus.idle;
						mIndex=-1;
					}
				}
			});
		}else if(v.getId()==(R.id.recording2)){
			// Same flow as the first speech button, but results go to the condition field (mIndex
			// 2).
			mYuYinDialog.showYuYinDialog(false, new YuYinDialog.DialogOnclick() {
				@Override
				public void ok() {
				if(mYuYinDialog.state()==0){
					if(statue == AsrStatus.idle){
						mUnderstander.start();
						mIndex=2;
					}
				}else if(mYuYinDialog.state()==1){
					 mUnderstander.stop();
				}
				}
				@Override
				public void calcel() {
					if(statue != AsrStatus.idle){
						mUnderstander.cancel();
						statue = AsrStatus.idle;
						mIndex=-1;
					}
				}
			});
		}else if(v.getId()==sctp_id.getId()){//图片
			// New attachments are allowed only while fewer than six are held. Photos also need
			// mounted external storage, since the camera writes there.
			if(sendFileList.size()<6){
			  String sdcardState = Environment.getExternalStorageState();
			  if ("mounted".equals(sdcardState)) {
				// The PopupWindows constructor shows the popup itself, so the reference is not
				// used afterwards.
				PopupWindows mPopupWindows = new PopupWindows(this, noScrollGridView);
			  } else {
				Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片",
						Toast.LENGTH_SHORT).show();
			  }
			}else{
				ToastUtil.makeText(this, "附件已达最大值");
			}
		}else if(v.getId()==scsp_id.getId()){//视频
			if(sendFileList.size()<6){
			    goto_video();
			}else{
				ToastUtil.makeText(this, "附件已达最大值");
		    }
		}else if(v.getId()==scly_id.getId()){//留言
			if(sendFileList.size()<6){
				showRecordDialog();
			}else{
				ToastUtil.makeText(this, "附件已达最大值");
			}
		}
	}
	
	/**
	 * 启动相机
	 */
	public void photo() {
		try {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String sdcardState = Environment.getExternalStorageState();
			// Photos go under yanke/photo on external storage and are named by the current
			// milliseconds, e.g. 1700000000000.jpg.
			String sdcardPathDir = Environment.getExternalStorageDirectory()
					.getPath() + "/yanke/" + "/photo/";
			File file = null;
			if ("mounted".equals(sdcardState)) {
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				file = new File(sdcardPathDir + System.currentTimeMillis()
						+ ".jpg");
			}
			// When storage is not mounted, file stays null and the camera is not launched.
			if (file != null) {
				path=file.getPath();
				photoUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode ==100 && resultCode==100){
			// The chosen id is kept both as an int for edits and as a string for adds.
			mTypeId=Integer.parseInt(data.getStringExtra("bc_list_item_id"));
			mFlId=data.getStringExtra("bc_list_item_id");
			mFlName=data.getStringExtra("bc_list_item_name");
			mBlfl_et.setText(mFlName);
		}else if(resultCode == RESULT_OK && data != null
				&& requestCode == 1) {//图片库选择
			// Each picked gallery path becomes an image entry (type 0) with a bitmap sized by
			// ImageUtil for the grid.
			ArrayList<String> filelist = data.getExtras().getStringArrayList(
					"files");
			for (int i = 0; i < filelist.size(); i++) {
				SendFileModel sendFileModel=new SendFileModel();
				sendFileModel.setPath(filelist.get(i));
				Bitmap bitmap = ImageUtil.getBitmapFromPath(filelist.get(i),
						300f);
				sendFileModel.setBitmap(bitmap);
				sendFileModel.setType(0);
				sendFileList.add(sendFileModel);
			}
			setScrollGridView(false);
			fullScrollDown();
		} else if (resultCode == RESULT_OK && requestCode == TAKE_PICTURE) {//拍照
			try {
				// The captured file is decoded through photoUri and scaled. It is also added to
				// PhotoActivity's static bitmap list.
				Bitmap newBitmap = ImageUtil.scaleSize(
						MediaStore.Images.Media.getBitmap(
								this.getContentResolver(), photoUri), 520f,
						293f);
				PhotoActivity.bitmap.add(newBitmap);
				SendFileModel sendFileModel=new SendFileModel();
				sendFileModel.setBitmap(newBitmap);
				sendFileModel.setType(0);
				sendFileModel.setPath(path);
				sendFileList.add(sendFileModel);
				setScrollGridView(false);
				fullScrollDown();
			} catch (IOException e) {
				e.printStackTrace();
			}
			setScrollGridView(false);
			fullScrollDown();
		} else if (resultCode == RESULT_OK && data != null
				&& requestCode == TAKE_VIDEO) {//拍视频
				// The video picker returns a file path and a duration. The duration is stored as
				// "-1" when the extra is missing.
				String path = data.getStringExtra("path");
				int dur = data.getIntExtra("dur", -1);
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, 3);// 调用ThumbnailUtils
				SendFileModel sendFileModel=new SendFileModel();
				sendFileModel.setBitmap(bitmap);
				sendFileModel.setType(2);
				sendFileModel.setPath(path);
				sendFileModel.setDuration(""+dur);
				sendFileList.add(sendFileModel);
				setScrollGridView(false);
				fullScrollDown();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 设置GridView参数，绑定数据
	 */
	private void setScrollGridView(boolean isNet) {
		// Rebuilds the adapter from sendFileList each time. An empty list leaves the grid as it
		// was.
		if (sendFileList.size() > 0) {
			noScrollGridView.setVisibility(View.VISIBLE);
			noScrollGridView.setFocusable(false);
			noScrollGridView.setClickable(false);
			noScrollGridView.setPressed(false);
			noScrollGridView.setEnabled(false);
			noScrollGridView.setAdapter(new MyGridAdapter2(sendFileList, this, false, true, true,new OnDeleteItem() {
				@Override
				public void onDeleteOk(int index) {
					NewMrActivity.this.sendFileList.remove(index);
				}
			}));
		}
	}
	
	/**
	 * 显示录音对话框
	 */
	private void showRecordDialog(){
		// The dialog cannot be dismissed by back or outside touch; only its OK and cancel buttons
		// close it.
		mDialog = new Dialog(this,R.style.Dialog);
		mDialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_layout, null);
		mDialog.setContentView(v);
		Window dialogWindow = mDialog.getWindow();
		mDialogText=(TextView) v.findViewById(R.id.time);
		mDialogText.setVisibility(View.VISIBLE);
		mDialogImaeg=(ImageView) v.findViewById(R.id.ly_image);
		mDialogImaeg.setBackgroundResource(R.drawable.video_recorder_start_btn);
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		mDialog.show();
		final TextView ok=(TextView) v.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			  // The same OK button starts and stops. Stopping cancels the countdown and hands the
			  // file to setList.
			  if(mVoiceRecorder!=null&&mVoiceRecorder.isRecording()){
				 ok.setText("开始");
				 mVoiceRecorder.stopRecoding();
				 if(mDialog.isShowing()) mDialog.dismiss();
				 mTimer.cancel();
				 setList(mRecordPath);
			  }else{
				 ok.setText("结束");
				 mRecordPath=startRecord();
			  }
			}
		});
		
		TextView calcel=(TextView) v.findViewById(R.id.calcel);
		calcel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			  // Cancel stops recording and empties mRecordPath, so no clip is added.
			  if(mTimer!=null) mTimer.cancel();
			  stopRecord();
			  mRecordPath="";
			  mDialog.dismiss();
			}
			
		});
	}
	
	// 录音倒计时：大于0时刷新剩余秒数，到0时结束录音
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick shows the remaining seconds, e.g. what=45 shows "00:45". When the count
			// reaches 0 it takes the same path as pressing stop.
			if(msg.what>0){
			  mDialogText.setText("00:" + msg.what);
			}else{
			  mTimer.cancel();
			  stopRecord();
			  if(mDialog.isShowing()) mDialog.dismiss();
			  setList(mRecordPath);
			}
		};
	};
	
	private String startRecord(){
		// A new recorder and timer are created for every recording. The recorder's own handler
		// ignores its messages.
		mVoiceRecorder=new VoiceRecorder(new Handler() {
			@Override
			public void handleMessage(Message msg) {
			};
		});
		mTimer = new Timer();
		// The first tick comes after one second and sends 60, then 59, and so on. The tick that
		// sends 0 comes about 61 seconds after the start and ends the recording.
		mTimer.schedule(new TimerTask() {
			int i = 60;

			public void run() {
				Message msg = new Message();
				msg.what = i--;
				handler.sendMessage(msg);
			}
		}, 1000, 1000);
		return mVoiceRecorder.startRecording(null,System.currentTimeMillis() + "",this);
	}
	
	/**
	 * 显示语音列表
	 */
	private void setList(String path){
		// Nothing is added when no recording path was set or the file was not written.
		if(TextUtils.isEmpty(path)||!new File(path).exists()) return;
		SendFileModel sendFileModel=new SendFileModel();
		sendFileModel.setType(1);
		sendFileModel.setPath(path);
		// Duration is derived from the countdown text, in milliseconds. For example, "00:45" gives
		// (60 - 45) * 1000 = 15000.
		sendFileModel.setDuration(""+(60-Integer.parseInt(mDialogText.getText().toString().split(":")[1]))*1000);
		sendFileList.add(sendFileModel);
		setScrollGridView(false);
		fullScrollDown();
		mRecordPath="";
	}
	
	// 跳转视频选择
	private void goto_video() {
		Intent intent = new Intent();
		intent.setClass(this, ImageGridActivity.class);
		startActivityForResult(intent, TAKE_VIDEO);
	}
	
	/**
	 * 结束录音
	 */
	private void stopVoiceRecord(){
		if(mVoiceRecorder!=null){
			mVoiceRecorder.stopRecoding();
		}
	}
	
	private void fullScrollDown() {
		// Posting through handler runs the scroll on a later pass of the main looper, after the
		// grid change made just before it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mRootScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	
	/**
	 * Full-screen popup offering camera, album or cancel. The constructor inflates it, shows it at
	 * the bottom of the given parent and wires the buttons.
	 */
	public class PopupWindows extends PopupWindow {//popupwindows
		public PopupWindows(Context mContext, View parent) {
			View view = View
					.inflate(mContext, R.layout.gushi_select_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			// 弹出窗口宽度
			setWidth(LayoutParams.MATCH_PARENT);
			// 弹出窗口高度
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set together with focusable and outside-touchable so that a
			// touch outside the content closes the popup.
			setBackgroundDrawable(new BitmapDrawable());
			// 设置点击外部可消失
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// 弹出窗口位置
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			// 拍照
			bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});

			// 打开相册选择照片
			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ImgFileListActivity.class);
					// Album picks return with RESULT_LOAD_IMAGE (1) and are read from the "files"
					// extra in onActivityResult.
					startActivityForResult(intent, RESULT_LOAD_IMAGE);
					dismiss();
				}

			});
			// 取消
			bt3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}
	
	//切换录音状态
	enum AsrStatus {
		/**
		 * The three states of one speech session. Only idle allows a new start or makes cancel a
		 * no-op.
		 */
		idle, recording, recognizing
	}
	
}
