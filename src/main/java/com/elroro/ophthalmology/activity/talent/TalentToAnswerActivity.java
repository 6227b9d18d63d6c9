/*
 * Shows one question awaiting an answer and lets the user record, upload, replay and submit a
 * spoken answer. onCreate reads the question id, builds the title bar and list, then loadQuestion
 * fills answers with a placeholder at index 0 (the header row) followed by the fetched markups.
 * The header's buttons drive the flow: start records to a file, stop or the one-minute tick sets
 * recordSeconds and calls uploadRecording, whose success stores audioUrl and prepares mediaPlayer,
 * and OK passes both to submitAnswer. recordSeconds, audioUrl, paused, recorder and mediaPlayer
 * are activity fields shared by those listeners.
 */
package com.elroro.ophthalmology.activity.talent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AudioPlayerHolder;
import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.AudioRecorder2;
import unnamed.MarkupItem;
import unnamed.Question;
import unnamed.QaUser;
import unnamed.ToastUtil;

public class TalentToAnswerActivity extends BaseUserActivity {
	private LoadingView loadingView;
	private ListView listView;
	private AnswerAdapter adapter;

	private Question question;
	/**
	 * Index 0 is a placeholder for the header row; real markups start at index 1, so the list is
	 * empty until loadQuestion succeeds.
	 */
	private ArrayList<MarkupItem> answers = new ArrayList<MarkupItem>();
	private MediaPlayer mediaPlayer;

	/**
	 * Is -1 when the launching intent carries no "id" extra.
	 */
	private int questionId;
	/**
	 * True while replay is not running; the play button flips it and cancel resets it to true.
	 */
	private boolean paused = true;
	/**
	 * Stays empty until an upload succeeds; OK checks its length to tell whether the upload has
	 * finished.
	 */
	private String audioUrl = "";
	/**
	 * This is the same external-storage path the recorder writes to, so uploadRecording sends the
	 * file that was just recorded.
	 */
	private String localAudioPath = Environment.getExternalStorageDirectory() + "/test.mp3";

	private AudioRecorder2 recorder = new AudioRecorder2(new File(Environment
			.getExternalStorageDirectory(), "test.mp3"));
	/**
	 * Whole seconds of the last recording; 0 means none or shorter than a second, which OK
	 * rejects.
	 */
	private int recordSeconds = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_tobe_answered);

		// The id is read before loadQuestion, which sends it to the server.
		questionId = getIntent().getIntExtra("id", -1);

		initTitleBar();
		initViews();
		loadQuestion();
	}

	// 初始化mediaPlayer
	private void playAudio(String audioUrl) {
		// Any previous player is released before a new one is built, so each upload keeps only one
		// prepared player; prepare runs synchronously on the caller's thread.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(audioUrl);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTitleBar() {
		TitleBar bar = (TitleBar) findViewById(R.id.titleactionbar);
		bar.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right-hand button opens TalentMineActivity; the left one just closes this screen.
		bar.setTitle("眼科达人");
		bar.setRigtBackground(R.drawable.icon_talent_mine);
		bar.setRightOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TalentToAnswerActivity.this, TalentMineActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		listView = (ListView) findViewById(R.id.lv_talent_tobe_answered);

		// The adapter is attached before data arrives; with answers empty getCount is 0, so
		// getView never reads the still-null question.
		adapter = new AnswerAdapter();
		listView.setAdapter(adapter);
	}

	private void loadQuestion() {
		showLoading();
		ApiClient.getQuestionDetail(questionId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();

				try {
					// Only a body whose "success" flag is true is used; other bodies and parse
					// exceptions are only logged.
					String response = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(response);
					if (json.optBoolean("success")) {

						JSONObject data = json.optJSONObject("data");
						JSONObject jsonQuestion = data.optJSONObject("question");

						// Fields are copied with opt getters, so a missing key gives an empty
						// string or 0 rather than an exception.
						question = new Question();
						question.setId(jsonQuestion.optInt("id"));
						question.setCreateTime(jsonQuestion.optString("createTime"));
						question.setUpdateTime(jsonQuestion.optString("updateTime"));
						question.setOverdueTime(jsonQuestion.optString("overdueTime"));
						question.setMoney(jsonQuestion.optString("money"));
						question.setMark(jsonQuestion.optInt("mark"));
						question.setPeopleNum(jsonQuestion.optString("peopleNum"));
						question.setEavesdropsNum(jsonQuestion.optString("eavesdropsNum"));
						question.setResidualTime(jsonQuestion.optString("residualTime"));
						question.setContent(jsonQuestion.optString("content"));
						question.setPointNumber(jsonQuestion.optString("pointNumber"));

						JSONObject jsonQaUser = jsonQuestion.optJSONObject("qaUser");
						// qaUser is optional; without it the header skips the photo and title.
						if (jsonQaUser != null) {
							QaUser qaUser = new QaUser();
							qaUser.setUserName(jsonQaUser.optString("userName"));
							qaUser.setResume(jsonQaUser.optString("resume"));
							qaUser.setImg(jsonQaUser.optString("img"));
							qaUser.setMobile(jsonQaUser.optString("mobile"));
							qaUser.setQaUid(jsonQaUser.optString("qAUid"));
							qaUser.setType(jsonQaUser.optInt("type"));
							question.setQaUser(qaUser);
						}

						// The empty item reserves position 0 so getItemViewType can treat position
						// 0 as the header and every later position as a markup row.
						answers.add(new MarkupItem());

						JSONArray jsonMarkups = data.optJSONArray("markups");
						if (jsonMarkups != null && jsonMarkups.length() > 0) {
							for (int i = 0; i < jsonMarkups.length(); i++) {
								JSONObject jsonMarkup = jsonMarkups.optJSONObject(i);
								MarkupItem item = new MarkupItem();
								item.setImg(jsonMarkup.optString("img"));
								item.setMoney(jsonMarkup.optString("money"));
								item.setUserName(jsonMarkup.optString("userName"));
								answers.add(item);
							}
						}

						// A fresh adapter is set so the list redraws with the header and markups.
						adapter = new AnswerAdapter();
						listView.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network failure switches the loading view to its error state instead of hiding
				// it.
				showError();
			}
		});
	}

	private void uploadRecording() {
		showLoading();
		// Uploads the file at localAudioPath; on success the returned "url" becomes audioUrl,
		// which OK later submits.
		ApiClient.uploadAudio(localAudioPath,	new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();

				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(response);
					if (json.optBoolean("success")) {
						JSONObject data = json.optJSONObject("data");
						audioUrl = data.optString("url");

						// After a 1000 ms delay the uploaded URL is loaded into mediaPlayer so the
						// play button can replay what the server stored.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								playAudio(audioUrl);
							}
						}, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// This toast appears only when reading the response throws, not when "success"
					// is false.
					ToastUtil.show(getApplicationContext(), "上传失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				showError();
			}
		});
	}

	private void submitAnswer(int recordSeconds) {
		// Sends the question id, the uploaded audio URL and the duration; on a true "success" it
		// returns RESULT_OK to the caller and closes the screen.
		ApiClient.answerQuestion(questionId, audioUrl, recordSeconds, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();

				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(response);
					if (json.optBoolean("success")) {
						ToastUtil.show(getApplicationContext(), "已回答");
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						ToastUtil.show(getApplicationContext(), "上传失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showError();
			}
		});
	}

	private void showError() {
		// Used by all three network failure callbacks.
		loadingView.SetNetErro();
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the shared AudioPlayerHolder player when leaving the screen, only when it is
		// flagged as playing and exists.
		if (AudioPlayerHolder.isPlaying == true && AudioPlayerHolder.player != null) {
			AudioPlayerHolder.player.stop();
		}
		// Stopping the recorder is wrapped so any exception from stop is logged and does not
		// escape onPause.
		try {
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the replay player and clears the field so nothing later uses the released
		// instance.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Renders answers as one header row (question and recording controls) followed by one row per
	 * markup.
	 */
	class AnswerAdapter extends BaseAdapter {
		final int itemTypeHead = 0;
		final int itemTypeAnswer = 1;

		@Override
		public int getCount() {
			return answers == null ? 0 : answers.size();
		}

		@Override
		public Object getItem(int position) {
			return answers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let ListView recycle header and markup rows separately, so a reused
			// convertView always carries the holder of its own type.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return itemTypeHead;
			} else {
				return itemTypeAnswer;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder itemHolder = null;
			HeadHolder headHolder = null;
			// Inflates and tags a holder only when there is no row to reuse; otherwise the holder
			// comes back from the tag.
			View rowView = convertView;
			int type = getItemViewType(position);

			if (convertView == null) {
				if (type == itemTypeHead) {
					headHolder = new HeadHolder();
					rowView = LayoutInflater.from(TalentToAnswerActivity.this).inflate(
							R.layout.item_head_talent_to_answer, null);
					headHolder.photo = (ImageView) rowView.findViewById(R.id.to_answer_photo);
					headHolder.title = (TextView) rowView.findViewById(R.id.to_answer_title);
					headHolder.question = (TextView) rowView.findViewById(R.id.to_answer_question);
					headHolder.peopleNum = (TextView) rowView.findViewById(R.id.to_answer_people_num);
					headHolder.allMoney = (TextView) rowView.findViewById(R.id.to_answer_all_yuan);
					headHolder.speakDefault = (ImageView) rowView
							.findViewById(R.id.iv_speak_bt_default);
					headHolder.speakStop = (ImageView) rowView
							.findViewById(R.id.iv_speak_bt_stop);
					headHolder.layoutRecording = (RelativeLayout) rowView
							.findViewById(R.id.layout_show_1);
					headHolder.layoutPlayed = (RelativeLayout) rowView
							.findViewById(R.id.layout_show_2);
					headHolder.timer = (Chronometer) rowView
							.findViewById(R.id.tv_speak_time);
					headHolder.animLeft = (ImageView) rowView
							.findViewById(R.id.to_answer_anim_left);
					headHolder.animRight = (ImageView) rowView
							.findViewById(R.id.to_answer_anim_right);
					headHolder.speakStart = (ImageView) rowView
							.findViewById(R.id.iv_speak_bt_start);
					headHolder.speakCancel = (ImageView) rowView
							.findViewById(R.id.iv_speak_bt_cancel);
					headHolder.speakOk = (ImageView) rowView
							.findViewById(R.id.iv_speak_bt_ok);
					headHolder.prompt = (TextView) rowView.findViewById(R.id.tv_speak_prompt);

					rowView.setTag(headHolder);
				} else if (type == itemTypeAnswer) {
					itemHolder = new ItemHolder();
					rowView = LayoutInflater.from(TalentToAnswerActivity.this).inflate(
							R.layout.item_list_tobe_answered, null);
					itemHolder.photo = (ImageView) rowView
							.findViewById(R.id.iv_item_tobe_answered_photo);
					itemHolder.name = (TextView) rowView
							.findViewById(R.id.tv_item_tobe_answered_name);
					itemHolder.money = (TextView) rowView
							.findViewById(R.id.tv_item_tobe_answered_money);

					rowView.setTag(itemHolder);
				}

			} else {
				if (type == itemTypeHead) {
					headHolder = (HeadHolder) rowView.getTag();
				} else if (type == itemTypeAnswer) {
					itemHolder = (ItemHolder) rowView.getTag();
				}
			}

			if (type == itemTypeHead) {
				QaUser qaUser = question.getQaUser();
				if (qaUser != null) {
					imageLoader.displayImage(qaUser.getImg(), headHolder.photo, options);
					headHolder.title.setText(qaUser.getUserName() + "的提问");
				}
				headHolder.question.setText(question.getContent());
				headHolder.peopleNum.setText(question.getPeopleNum());
				headHolder.allMoney.setText(question.getPointNumber());

				// Final copies let the listeners below reach the holder and the two animations;
				// every listener is reattached on each bind.
				final HeadHolder finalHolder = headHolder;
				final AnimationDrawable animLeft = (AnimationDrawable) headHolder.animLeft
						.getDrawable();
				final AnimationDrawable animRight = (AnimationDrawable) headHolder.animRight
						.getDrawable();
				headHolder.timer.setOnChronometerTickListener(new OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer timer) {
						// Characters outside the regex's class are stripped from the chronometer
						// text (digits and the colon are kept), so "01:00" matches once a minute
						// has passed; that caps a recording at 60 seconds and runs the same
						// stop-and-upload steps as the stop button.
						if ("01:00".equals(timer.getText().toString().replaceAll("[^(\\d{2}:\\d{2})]", ""))) {
							recorder.stop();
							recordSeconds = 60;
							finalHolder.speakStop.setVisibility(View.GONE);
							finalHolder.layoutPlayed.setVisibility(View.VISIBLE);
							animLeft.stop();
							animRight.stop();
							animLeft.selectDrawable(0);
							animRight.selectDrawable(0);
							finalHolder.timer.stop();

							// 上传录音
							uploadRecording();
						}
					}
				});
				headHolder.speakDefault.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// If the recorder cannot start, the toast shows and the UI stays in
							// its idle state.
							recorder.start();
						} catch (IOException e) {
							e.printStackTrace();
							ToastUtil.show(getApplicationContext(), "无法录音");
							return;
						}

						finalHolder.speakDefault.setVisibility(View.GONE);
						finalHolder.layoutRecording.setVisibility(View.VISIBLE);
						finalHolder.speakStop.setVisibility(View.VISIBLE);
						finalHolder.speakStop.setBackgroundResource(R.drawable.icon_speak_bt_stop);
						animLeft.start();
						animRight.start();

						// Resetting the base to now makes the chronometer count from 00:00; the
						// stop button later measures the duration against this base.
						finalHolder.timer.setBase(SystemClock.elapsedRealtime());
						finalHolder.timer.start();
					}
				});
				headHolder.speakStop.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						recorder.stop();
						// 录音时长(秒)
						recordSeconds = (int) ((SystemClock.elapsedRealtime() - finalHolder.timer.getBase()) / 1000);
						finalHolder.speakStop.setVisibility(View.GONE);
						finalHolder.layoutPlayed.setVisibility(View.VISIBLE);
						animLeft.stop();
						animRight.stop();
						animLeft.selectDrawable(0);
						animRight.selectDrawable(0);
						finalHolder.timer.stop();

						// 上传录音
						uploadRecording();
					}
				});
				headHolder.speakStart.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles replay; pausing also seeks to 0, so the next press plays from
						// the start.
						if (paused == true) {
							paused = false;
							finalHolder.speakStart.setBackgroundResource(R.drawable.icon_speak_bt_stop);
							if (mediaPlayer != null) {
								mediaPlayer.start();
							}
						} else {
							paused = true;
							finalHolder.speakStart
									.setBackgroundResource(R.drawable.icon_speak_bt_start);
							if (mediaPlayer != null) {
								mediaPlayer.pause();
								mediaPlayer.seekTo(0);
							}
						}
					}
				});
				headHolder.speakCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returns the header to its idle layout and clears recordSeconds and
						// audioUrl.
						finalHolder.speakDefault.setVisibility(View.VISIBLE); // 显示录音按钮
						finalHolder.speakStop.setVisibility(View.GONE);
						finalHolder.layoutRecording.setVisibility(View.INVISIBLE);
						finalHolder.layoutPlayed.setVisibility(View.GONE);

						paused = true;
						finalHolder.speakStart.setBackgroundResource(R.drawable.icon_speak_bt_start);
						recorder.stop();
						// The cancelled recording is not sent by a later OK.
						recordSeconds = 0;
						audioUrl = "";
						finalHolder.timer.setBase(SystemClock.elapsedRealtime());
						finalHolder.timer.stop();

						if (mediaPlayer != null) {
							mediaPlayer.pause();
							mediaPlayer.seekTo(0);
						}
					}
				});
				headHolder.speakOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Submits only when there is both a duration and an uploaded URL; a
						// duration without a URL means the upload has not finished yet.
						if (recordSeconds > 0 && audioUrl.length() > 0) {
							submitAnswer(recordSeconds);
						} else if (recordSeconds > 0) {
							ToastUtil.show(getApplicationContext(), "录音尚未上传完成");
						} else {
							ToastUtil.show(getApplicationContext(), "录音时间过短");
						}
					}
				});
			} else if (type == itemTypeAnswer) {
				MarkupItem item = answers.get(position);

				// An image value containing an http or https scheme is used as is; anything else
				// is treated as relative, so "/a.jpg" becomes ApiConfig.BASE_URL + "/a.jpg".
				if (item.getImg().contains("http://") || item.getImg().contains("https://")) {
					imageLoader.displayImage(item.getImg(), itemHolder.photo, options);
				} else {
					imageLoader.displayImage(ApiConfig.BASE_URL + item.getImg(), itemHolder.photo, options);
				}
				itemHolder.name.setText(item.getUserName());
				// The amount is shown with a "积分" (points) suffix.
				itemHolder.money.setText(item.getMoney() + "积分");
			}

			return rowView;
		}

		/**
		 * Views of the header row: question details, recording and replay buttons, the two panels
		 * they toggle, the chronometer and the animation images.
		 */
		class HeadHolder {
			ImageView photo;
			TextView title;
			TextView question;
			TextView peopleNum;
			TextView allMoney;
			ImageView speakDefault, speakStop;
			RelativeLayout layoutRecording, layoutPlayed;
			Chronometer timer; // 录音时间
			ImageView animLeft;
			ImageView animRight;
			ImageView speakStart;
			ImageView speakCancel;
			ImageView speakOk;
			TextView prompt;
		}

		/**
		 * Views of one markup row: photo, user name and amount.
		 */
		class ItemHolder {
			ImageView photo;
			TextView name;
			TextView money;
		}
	}
}
