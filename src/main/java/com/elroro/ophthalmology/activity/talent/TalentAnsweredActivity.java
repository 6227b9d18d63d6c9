/*
 * Shows one answered question with its answer audio and a list of markup rows, loaded from the
 * server by question id. onCreate takes the id from an "id" extra or a deep link. loadQuestion
 * then fills the shared fields question, qaUserInfo, shareUrl and markups, starts preparing the
 * audio and installs a fresh TalentAnswerAdapter. The adapter's header row reads those fields, and
 * its listen button starts the MediaPlayer together with a one-second countdown on handler that
 * later pauses and rewinds it. A successful payQuestion calls loadQuestion again so the header
 * reflects the new listen type, and onDestroy clears pending handler work before releasing the
 * player.
 */
package com.elroro.ophthalmology.activity.talent;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.adapter.LunBoViewPagerAdapter_New;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.DialogUtil;
import unnamed.MarkupItem;
import unnamed.QaUser;
import unnamed.QaUserInfo;
import unnamed.Question;
import unnamed.ShareHelper;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * The fields are state shared by the network callbacks, the adapter and the countdown. question
 * and qaUserInfo stay null until a load succeeds, and after a successful load markups starts with
 * one placeholder entry for the header row.
 */
public class TalentAnsweredActivity extends BaseUserActivity {
	private LoadingView loadingView;
	private ListView listView;
	/**
	 * Stays -1 when there is neither an "id" extra nor a parsable deep link, and is still sent to
	 * the detail request in that case.
	 */
	private int questionId;
	private ArrayList<MarkupItem> markups = new ArrayList<MarkupItem>();
	private TalentAnswerAdapter adapter;
	private QaUserInfo qaUserInfo;
	private Question question;
	/**
	 * Replaced by playAudio on each load whose question has a "files" object, and released and set
	 * to null in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Seconds of playback left; the listen button sets it and each countdown tick lowers it by
	 * one.
	 */
	private int countdown = 0;
	/**
	 * Set true only by the current player's onPrepared callback and reset to false whenever a new
	 * player is made, so the listen button ignores clicks until the source is ready.
	 */
	private boolean audioPrepared;
	/**
	 * Created while the activity is constructed, so its posts run on that thread; it carries only
	 * the countdown runnable, which is why removeCallbacksAndMessages(null) is used freely.
	 */
	Handler handler = new Handler();
	/**
	 * The latest login-confirm dialog; the dialog's button listeners dismiss it through this
	 * field, which is assigned from showConfirmDialog's return value.
	 */
	private Dialog dialog;
	private String shareUrl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_tobe_answered);
		
		questionId = getIntent().getIntExtra("id", -1);
		String dataString = getIntent().getDataString();
		
		// opened from a deep link: the id is taken from the link
		if(dataString != null){
			// A deep link replaces any "id" extra when everything after the prefix is a plain
			// integer; otherwise the "id" extra is kept.
			String string = dataString.replace("weishidoctor://?id=", "");
			try {
				questionId = Integer.valueOf(string);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		setupTitleBar();
		// initViews must run before loadQuestion, because loadQuestion calls showLoading, which
		// uses loadingView.
		initViews();
		loadQuestion();
	}
	
	/**
	 * Releases any previous player, cancels its countdown and begins preparing a new one for url.
	 * Playback itself starts only from the header's listen button.
	 */
	private void playAudio(String url) {
        try {
        	if(mediaPlayer != null){
        		mediaPlayer.release();
        	}
        	// The countdown of the released player must not pause the new one while it prepares.
        	handler.removeCallbacksAndMessages(null);
        	audioPrepared = false;
        	mediaPlayer = new MediaPlayer();
        	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        	mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					audioPrepared = true;
				}
			});
			mediaPlayer.setDataSource(url);
			// prepareAsync() returns at once and the source is made ready in the background; the
			// listen button acts only once it is ready. On failure the exception is printed and
			// the new player stays unprepared.
			mediaPlayer.prepareAsync();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Shows the loading view and requests the question detail. A reply whose "success" is false
	 * hides the loading view and leaves every field unchanged. Any exception while parsing, such
	 * as a missing "data" or "question" object, shows the error view, as does a failed request.
	 */
	private void loadQuestion() {
		showLoading();
		ApiClient.getQuestionDetail(questionId, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();
				try {
					String result = new String(responseBody, "UTF-8");
					JSONObject object = new JSONObject(result);
					if(object.optBoolean("success")){
						JSONObject body = object.optJSONObject("data");
						// optString gives an empty string when the key is absent, so sharing then
						// passes "" as the link.
						shareUrl = body.optString("shareUrl");
						
						JSONObject temp = body.optJSONObject("question");
						question = new Question();
						question.setId(temp.optInt("id"));
						question.setCreateTime(temp.optString("createTime"));
						question.setUpdateTime(temp.optString("updateTime"));
						question.setOverdueTime(temp.optString("overdueTime"));
						question.setMoney(temp.optString("money"));
						question.setMark(temp.optInt("mark"));
						question.setPeopleNum(temp.optString("peopleNum"));
						question.setEavesdropsNum(temp.optString("eavesdropsNum"));
						question.setResidualTime(temp.optString("residualTime"));
						question.setContent(temp.optString("content"));
						question.setPointNumber(temp.optString("pointNumber"));
						// listenType drives the header: 1 allows full playback and hides the pay
						// button, while any other value limits playback to half the length.
						question.setListenType(temp.optInt("listenType"));
						
						JSONObject object2 = temp.optJSONObject("qaUser");
						if(null != object2){
							QaUser qaUser = new QaUser();
							qaUser.setUserName(object2.optString("userName"));
							qaUser.setResume(object2.optString("resume"));
							qaUser.setImg(object2.optString("img"));
							qaUser.setMobile(object2.optString("mobile"));
							qaUser.setQaUid(object2.optString("qAUid"));
							qaUser.setType(object2.optInt("type"));
							question.setQaUser(qaUser);
						}
						JSONObject files = temp.optJSONObject("files");
						if(null != files){
							Question.Attachment attachment = new Question.Attachment();
							attachment.setId(files.optInt("id"));
							attachment.setLength(files.optString("length"));
							attachment.setUrl(files.optString("url"));
							question.setAttachment(attachment);
							
							// The audio starts preparing while parsing continues, so a later parse
							// failure can still leave a player preparing.
							playAudio(files.optString("url"));
						}
						
						
						
						JSONObject qaU = body.optJSONObject("qaUserInfo");
						if(null != qaU){
							qaUserInfo = new QaUserInfo();
							qaUserInfo.setQaUid(qaU.optString("qAUid"));
							qaUserInfo.setType(qaU.optInt("type"));
							qaUserInfo.setUserName(qaU.optString("userName"));
							qaUserInfo.setResume(qaU.optString("resume"));
							qaUserInfo.setMobile(qaU.optString("mobile"));
							qaUserInfo.setImg(qaU.optString("img"));
							qaUserInfo.setAnswerNum(qaU.optString("answerNum"));
							qaUserInfo.setIncome(qaU.optString("income"));
							qaUserInfo.setPeopleNum(qaU.optString("peopleNum"));
							qaUserInfo.setAnswerIncome(qaU.optString("answerIncome"));
							qaUserInfo.setQuestionIncome(qaU.optString("questionIncome"));
							qaUserInfo.setNotAnswerNum(qaU.optString("notAnswerNum"));
							qaUserInfo.setPointNumber(qaU.optString("pointNumber"));
							qaUserInfo.setMark(qaU.optString("mark"));
						}
						
						
						// Cleared first so that reloading after a payment does not append the
						// markups a second time.
						markups.clear();
						// placeholder for the header row
						markups.add(new MarkupItem());
						JSONArray array = body.optJSONArray("markups");
						if(null != array && array.length() > 0){
							for (int i=0;i<array.length();i++) {
								JSONObject temp3 = array.optJSONObject(i);
								MarkupItem item = new MarkupItem();
								item.setImg(temp3.optString("img"));
								item.setMoney(temp3.optString("money"));
								item.setUserName(temp3.optString("userName"));
								markups.add(item);
							}
						}
						// A new adapter is set on every successful load so the header is rebuilt
						// from the fresh question and qaUserInfo; the header needs qaUserInfo.
						if(qaUserInfo != null){
							adapter = new TalentAnswerAdapter();
							listView.setAdapter(adapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadError();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showLoadError();
			}
		});
	}
	
	/**
	 * Asks the server to pay for listening to this question. On "success" it shows a toast and
	 * reloads, so listenType and the header are refreshed; otherwise it shows the server's "msg".
	 * A failed request shows the error view.
	 */
	private void payQuestion(String qAUid,int questionId) {
		showLoading();
		ApiClient.payQuestion(qAUid, questionId, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();
				try {
					String result = new String(responseBody, "UTF-8");
					JSONObject object = new JSONObject(result);
					if(object.optBoolean("success")){
						ToastUtil.show(getApplicationContext(), "已支付成功，可以偷听啦");
						loadQuestion();
					}else{
						ToastUtil.show(getApplicationContext(), object.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showLoadError();
				
			}
		});
	}
	
	/**
	 * Binds the title bar: left closes the screen, right opens TalentMineActivity or asks the user
	 * to log in, and the second right button shares the question.
	 */
	private void setupTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("眼科达人");
		titleBar.setRigtBackground(R.drawable.icon_talent_mine);
		titleBar.setRightOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(UserSession.isLoggedIn()){
					Intent intent = new Intent(TalentAnsweredActivity.this, TalentMineActivity.class);
					startActivity(intent);
				}else{
					OnClickListener clickListener2 = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(TalentAnsweredActivity.this, LoginActivity.class);
							// The "fromWenda" extra goes to LoginActivity, which is expected to
							// read it; its effect is not visible here.
							intent.putExtra("fromWenda", "fromWenda");
							startActivity(intent);
						}
					};
					OnClickListener clickListener3 = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					dialog = DialogUtil.showConfirmDialog(TalentAnsweredActivity.this, false, "此操作需要您登录后操作，是否登录？", clickListener3, clickListener2, "再逛逛", "登录");
				}
			}
		});
		titleBar.setRigt_0Background(R.drawable.ic_add_share);
		titleBar.setRight_0OnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareHelper helper = ShareHelper.getInstance(TalentAnsweredActivity.this);
				// Before the first successful load both fields are null, so the share click does
				// nothing.
				if(qaUserInfo == null || question == null){
					return;
				}
				// The body is the expert's name and resume joined by a comma, then a newline and
				// the question text, for example "Name,Resume\nQuestion".
				helper.share(TalentAnsweredActivity.this, "[眼科达人]", qaUserInfo.getUserName() + "," + qaUserInfo.getResume() + "\n" + question.getContent(), shareUrl);
			}
		});
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		listView = (ListView) findViewById(R.id.lv_talent_tobe_answered);
	}
	
	/**
	 * Unlike showLoading, this also switches the loading view into its network-error state.
	 */
	private void showLoadError(){
		loadingView.setVisibility(View.VISIBLE);
		loadingView.SetNetErro();
	}
	
	private void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading(){
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Pending countdown ticks are removed before the player is released, so none of them runs
	 * against a released player.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	// ticks once a second and stops playback when the countdown reaches zero
	private void startCountdown(final ImageView anim_video,final TextView text,final AnimationDrawable animationDrawable){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// The click handler sets countdown before this starts; with countdown 10, the
				// tenth tick, about ten seconds in, reaches 0 and stops playback.
				countdown--;
				try {
					if(countdown <= 0){
						anim_video.setVisibility(View.INVISIBLE);
						animationDrawable.stop();
						// A listenType other than 0 or 1 leaves the label as it was, which the
						// click handler set to empty.
						if(question.getListenType() == 1){
							text.setText("开始播放");
						}else if(question.getListenType() == 0){
							text.setText("免费听一半");
						}
						
						// Pause plus seekTo(0) rewinds the audio, so the next click plays again
						// from the start.
						mediaPlayer.pause();
						mediaPlayer.seekTo(0);
					}else{
						// The runnable posts itself again only while countdown is above zero.
						// Reaching zero or below ends the chain.
						handler.postDelayed(this, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(runnable, 1000);
	}
	
	/**
	 * Position 0 is a header built from question and qaUserInfo. Every later position shows one
	 * markups entry, which is why markups starts with a placeholder. The adapter is only set when
	 * qaUserInfo is non-null.
	 */
	class TalentAnswerAdapter extends BaseAdapter{
		final int headType = 0;
		final int itemType = 1;

		@Override
		public int getCount() {
			// The count includes the header placeholder, so one server markup gives 2 rows.
			return markups == null ? 0 : markups.size();
		}

		@Override
		public Object getItem(int position) {
			return markups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			if(position == 0){
				return headType;
			}else{
				return itemType;
			}
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Each view caches its holder in its tag. Because there are two view types, ListView only
		 * hands back a convertView of the same type, so the cast on reuse matches the holder that
		 * was stored.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			final ItemViewHolder iholder;
			final HeadViewHolder holder;
			if(convertView == null){
				if(type == headType){
					holder = new HeadViewHolder();
					convertView = LayoutInflater.from(TalentAnsweredActivity.this).inflate(R.layout.item_head_talent_answered, null);
					holder.slideshow = (LunBoViewPagerAdapter_New) convertView.findViewById(R.id.slideshowView);
					holder.detailPhoto = (ImageView) convertView.findViewById(R.id.iv_talent_detail_photo);
					holder.detailCode = (ImageView) convertView.findViewById(R.id.iv_talent_detail_code);
					holder.detailQuiz = (ImageView) convertView.findViewById(R.id.iv_talent_detail_quiz);
					holder.detailName = (TextView) convertView.findViewById(R.id.tv_talent_detail_name);
					holder.detailIncome = (TextView) convertView.findViewById(R.id.tv_talent_detail_income);
					holder.detailIntro = (TextView) convertView.findViewById(R.id.tv_talent_detail_intro);
					holder.tobeAnsweredPhoto = (ImageView) convertView.findViewById(R.id.tobe_answered_photo);
					holder.tobeAnsweredTitle = (TextView) convertView.findViewById(R.id.tobe_answered_title);
					holder.tobeAnsweredQuestion = (TextView) convertView.findViewById(R.id.tobe_answered_question);
					holder.detailMoney = (TextView) convertView.findViewById(R.id.tv_talent_detail_money);
					holder.detailSnum = (TextView) convertView.findViewById(R.id.tv_talent_detail_snum);
					holder.detailWhich2 = (TextView) convertView.findViewById(R.id.tv_talent_detail_which2);
					holder.headPhoto = (ImageView) convertView.findViewById(R.id.iv_head_talent_answered_photo);
					holder.listenButton = (ImageView) convertView.findViewById(R.id.iv_head_talent_answered_listen);
					holder.animVideo = (ImageView) convertView.findViewById(R.id.anim_video);
					holder.listenText = (TextView) convertView.findViewById(R.id.tv_head_talent_answered_listen);
					holder.listenTime = (TextView) convertView.findViewById(R.id.tv_head_talent_listen_time);
					holder.listen1yuanButton = (ImageView) convertView.findViewById(R.id.iv_head_talent_answered_listen_1yuan);
					convertView.setTag(holder);
					iholder = null;
				}else if(type == itemType){
					iholder = new ItemViewHolder();
					convertView = LayoutInflater.from(TalentAnsweredActivity.this).inflate(R.layout.item_list_tobe_answered, null);
					iholder.photo = (ImageView) convertView.findViewById(R.id.iv_item_tobe_answered_photo);
					iholder.name = (TextView) convertView.findViewById(R.id.tv_item_tobe_answered_name);
					iholder.money = (TextView) convertView.findViewById(R.id.tv_item_tobe_answered_money);
					convertView.setTag(iholder);
					holder = null;
				}else{
					holder = null;
					iholder = null;
				}
			}else{
				if(type == headType){
					holder = (HeadViewHolder) convertView.getTag();
					iholder = null;
				}else if(type == itemType){
					iholder = (ItemViewHolder) convertView.getTag();
					holder = null;
				}else{
					holder = null;
					iholder = null;
				}
			}
			if(type == headType){
				holder.detailName.setText(qaUserInfo.getUserName());
				
				// The literal text "null" is treated like an empty resume, so no intro is shown
				// for it.
				if(qaUserInfo.getResume().equals("null") || TextUtils.isEmpty(qaUserInfo.getResume())){
					holder.detailIntro.setText("");
				}else{
					holder.detailIntro.setText(qaUserInfo.getResume());
				}
				// With peopleNum "12" and pointNumber "300", the text reads "帮助12人,  总收入300积分".
				holder.detailIncome.setText("帮助"+qaUserInfo.getPeopleNum()+"人, "+" 总收入" + qaUserInfo.getPointNumber() + "积分");
				imageLoader.displayImage(qaUserInfo.getImg(), holder.detailPhoto, detailPhotoOptions);
				if(question.getQaUser() != null){
					imageLoader.displayImage(question.getQaUser().getImg(), holder.tobeAnsweredPhoto, photoOptions);
					holder.tobeAnsweredTitle.setText(question.getQaUser().getUserName() + "于" + question.getCreateTime() + "向" + qaUserInfo.getUserName() + "提问");
				}
				holder.tobeAnsweredQuestion.setText(question.getContent());
				
				holder.detailMoney.setText(question.getPointNumber() + "积分");
				holder.detailSnum.setText(question.getPeopleNum() + "人");
				holder.detailWhich2.setText(question.getEavesdropsNum() + "人");
				imageLoader.displayImage(qaUserInfo.getImg(), holder.headPhoto, photoOptions);
				// The animation's running state doubles as the play/stop state used by the listen
				// button.
				final AnimationDrawable drawable = (AnimationDrawable) holder.animVideo.getDrawable();
				
				if(question.getListenType() == 1){
					holder.listenText.setText("开始播放");
				}else{
					holder.listenText.setText("免费偷听一半");
				}
				
				// Without an attachment, the listen button gets no listener and the length label
				// is not set.
				if(question.getAttachment() != null){
					holder.listenTime.setText(question.getAttachment().getLength()+"”");
					holder.listenButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!audioPrepared){
								return;
							}
							// The attachment length is parsed as whole seconds; "30" gives a
							// 30-second countdown.
							countdown = Integer.valueOf(question.getAttachment().getLength());
							if(question.getListenType() == 1){
								// A click while the animation runs stops playback and rewinds;
								// otherwise the same click starts playback and the countdown.
								if(drawable.isRunning()){
									holder.animVideo.setVisibility(View.INVISIBLE);
									drawable.stop();
									holder.listenText.setText("开始播放");
									
									mediaPlayer.pause();
									mediaPlayer.seekTo(0);
									
								}else{
									holder.animVideo.setVisibility(View.VISIBLE);
									drawable.start();
									holder.listenText.setText("");
									
									if(mediaPlayer != null){
										mediaPlayer.start();
									}
									startCountdown(holder.animVideo,holder.listenText,drawable);
								}
							}else{
								// Integer division halves the length, so "30" gives 15 seconds and
								// "31" also gives 15.
								countdown = countdown / 2;
								if(drawable.isRunning()){
									holder.animVideo.setVisibility(View.INVISIBLE);
									drawable.stop();
									holder.listenText.setText("免费听一半");
									
									mediaPlayer.pause();
									mediaPlayer.seekTo(0);
								}else{
									holder.animVideo.setVisibility(View.VISIBLE);
									drawable.start();
									holder.listenText.setText("");
									
									if(mediaPlayer != null){
										mediaPlayer.start();
									}
									startCountdown(holder.animVideo,holder.listenText,drawable);
								}
							}
						}
					});
				}
				// The listener below is attached whatever the listen type; the click handler
				// decides what to do.
				if(question.getListenType() == 1){
					holder.listen1yuanButton.setVisibility(View.GONE);
				}
				holder.listen1yuanButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only listenType 0 leads to payment, or to a login prompt when no user is
						// logged in; every other value shows a toast instead.
						if(question.getListenType() == 0){
							if(UserSession.isLoggedIn()){
								payQuestion(qaUserInfo.getQaUid(), question.getId());
							}else{
								OnClickListener clickListener2 = new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										Intent intent = new Intent(TalentAnsweredActivity.this, LoginActivity.class);
										intent.putExtra("fromWenda", "fromWenda");
										startActivity(intent);
									}
								};
								OnClickListener clickListener3 = new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								};
								dialog = DialogUtil.showConfirmDialog(TalentAnsweredActivity.this, false, "此操作需要您登录后操作，是否登录？", clickListener3, clickListener2, "再逛逛", "登录");
							}
						}else{
							ToastUtil.show(getApplicationContext(), "您已可以听全部内容");
						}
					}
				});
			}else if(type == itemType){
				MarkupItem item = markups.get(position);
				
				if(item.getImg().contains("http://") || item.getImg().contains("https://")){
					imageLoader.displayImage(item.getImg(), iholder.photo, photoOptions);
				}else{
					imageLoader.displayImage((ApiConfig.BASE_URL + item.getImg()), iholder.photo, photoOptions);
				}
				iholder.name.setText(item.getUserName());
				iholder.money.setText(item.getMoney() + "积分");
			}
			return convertView;
		}
		/**
		 * Caches the header layout's views, so a recycled header skips the findViewById lookups.
		 */
		class HeadViewHolder{
			LunBoViewPagerAdapter_New slideshow;
			ImageView detailPhoto;
			ImageView detailCode;
			ImageView detailQuiz;
			TextView detailName;
			TextView detailIncome;
			TextView detailIntro;
			ImageView tobeAnsweredPhoto;
			TextView tobeAnsweredTitle;
			TextView tobeAnsweredQuestion;
			TextView detailMoney;
			TextView detailSnum;
			TextView detailWhich2;
			ImageView headPhoto;
			ImageView listenButton;
			ImageView animVideo;
			TextView listenText;
			TextView listenTime;
			ImageView listen1yuanButton;
		}
		/**
		 * Caches the three views of a markup row for reuse through the view tag.
		 */
		class ItemViewHolder{
			ImageView photo;
			TextView name;
			TextView money;
		}
		
	}
}
