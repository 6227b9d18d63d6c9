/*
 * Shows the user's in-site messages in a pull-to-refresh list that pages by offset. A row can be
 * swiped left to reveal a delete button, and tapping a row opens a detail screen chosen by the
 * message's type. loadMessages fetches a page starting at an offset: a refresh clears messageList
 * first, and an empty page sets noMoreData, which blocks pull-up loading until the next pull-down.
 * MessageAdapter binds rows from messageList, and deleteMessage removes a row from that same list
 * once the server reports success. Leaving by the title's back button or the system back key sends
 * the same refresh broadcast and sets RESULT_OK.
 */
package com.elroro.ophthalmology.activity;

import android.annotation.TargetApi;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.yuanzhuo.YuanZhuoDetailsActivity;
import com.elroro.ophthalmology.bean.ZNMessageBean;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import com.elroro.ophthalmology.utils.ScreenUtil;
import unnamed.ToastUtil;

/**
 * 信息消息
 */
public class MessageActivity extends BaseUserActivity{

	private PullToRefreshListView listView;
	private MessageAdapter adapter;
	/**
	 * Single backing list for the adapter. Each loaded page is appended to it, only a successful
	 * refresh clears it, and its size is the offset for the next page.
	 */
	private ArrayList<ZNMessageBean> messageList = new ArrayList<ZNMessageBean>();
	/**
	 * Holds only the rows parsed from the latest non-empty page before they are appended to
	 * messageList.
	 */
	private ArrayList<ZNMessageBean> newMessages;
	private LoadingView loadingView;
	// 没有更多数据
	private boolean noMoreData = false;
	/**
	 * Index of the last deleted row. Every row has its swipe state reset on every bind.
	 */
	private int swipedPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initTitleBar();
		initListView();
		loadMessages(0, true);
		// Width in pixels of the revealed delete button (70dp converted for the screen density).
		// It limits how far a row can slide, and half of it is the snap threshold.
		deleteButtonWidth = ScreenUtil.dip2px(MessageActivity.this, 70.0F);
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		// Back navigation from the title bar mirrors onBackPressed: it sends the refresh broadcast
		// and returns RESULT_OK before finishing.
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setAction("com.toRefrash.qp");
				sendBroadcast(it); 
				setResult(RESULT_OK);
				finish();
			}
		});
		titleBar.setTitle("站内消息");
		titleBar.setLeftBackground(R.drawable.btn_back);
	}

	private void initListView() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		listView = (PullToRefreshListView) findViewById(R.id.lv_message);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MessageActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down reloads from offset 0 with refresh set, so messageList is replaced.
				// It also clears noMoreData so that pull-up can page again.
				noMoreData = false;
				loadMessages(0, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MessageActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Once an empty page has been seen, no request is made. The refresh indicator is
				// still closed after a one-second delay so the pull-up state ends.
				if(noMoreData) {
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 1000);
					ToastUtil.show(getApplicationContext(), "没有更多数据了", 0);
					return;
				}
				// The current list size is the offset of the next page; for example, with 20 rows
				// loaded the request asks from index 20.
				loadMessages(messageList.size(), false);
			}
		});
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Requests one page starting at index, and isRefresh decides whether a successful reply
	 * replaces or extends messageList. Both callbacks end the pull-to-refresh state. Only success
	 * hides the loading view; failure switches it to its network-error state.
	 */
	private void loadMessages(int index, final boolean isRefresh) {
		showLoading();
		ApiClient.getUserMessages(index,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();
				listView.onRefreshComplete();
				try {
					String resultString = new String(responseBody, "utf-8");
					JSONObject result = new JSONObject(resultString);
					// A reply without success=true leaves the list and noMoreData untouched.
					// Because clearing waits until here, a failed refresh keeps the old rows on
					// screen.
					if (result.optBoolean("success")) {
						if (isRefresh) {
							messageList.clear();
						}
						JSONObject data = result.optJSONObject("data");
						String count = data.optString("count");
						JSONArray arr = data.optJSONArray("userMessages");
						// A missing or empty userMessages array is treated as the end of the data.
						// noMoreData is set, and the next pull-up stops before sending a request.
						if(arr != null && arr.length() > 0){
							newMessages = new ArrayList<ZNMessageBean>();
							for (int i = 0; i < arr.length(); i++) {
								ZNMessageBean bean = new ZNMessageBean();
								JSONObject obj = arr.optJSONObject(i);
								bean.setId(obj.optInt("id"));
								bean.setMark(obj.optInt("mark"));
								bean.setContentId(obj.optInt("contentId"));
								bean.setImg(obj.optString("img"));
								bean.setContent(obj.optString("content"));
								bean.setTitle(obj.optString("title"));
								bean.setUrl(obj.optString("url"));
								bean.setCreateTime(obj.optString("createTime"));
								bean.setType(obj.optString("type"));
								bean.setUid(obj.optString("uid"));
								newMessages.add(bean);
							}
							messageList.addAll(newMessages);
							adapter.notifyDataSetChanged();
						}else{
							// The toast is skipped when the list is empty, so an empty first load
							// shows nothing.
							if(messageList.size()>0){
								ToastUtil.show(MessageActivity.this, "没有更多数据了", 1);
							}
							adapter.notifyDataSetChanged();
							noMoreData = true;
						}
					}

				} catch (Exception e) {
					// Any decoding or parsing error is only logged; the loading view and refresh
					// indicator were already dismissed above.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] arg2, Throwable arg3) {
				listView.onRefreshComplete();
				showLoadError();
			}
		});
	}
	
	/**
	 * Asks the server to delete the message with rcdid. On a success reply it removes the row at
	 * position from messageList and redraws, so later rows are rebound with their new positions.
	 * position is the one captured when the row was bound. A failed request changes nothing.
	 */
	private void deleteMessage(int rcdid,final int position){
		ApiClient.deleteUserMessage(rcdid, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				try {
					String resultString = new String(responseBody, "utf-8");
					JSONObject result = new JSONObject(resultString);
					if (result.optBoolean("success")) {
						ToastUtil.show(getApplicationContext(), result.optString("msg"));
						messageList.remove(position);
						adapter.notifyDataSetChanged();
						swipedPosition = position;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
		
	}

	private void showLoadError() {
		loadingView.SetNetErro();
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
	
	
	@Override
    public void onBackPressed() {
		Intent it = new Intent();
		it.setAction("com.toRefrash.qp");
		sendBroadcast(it); 
		setResult(RESULT_OK);
        super.onBackPressed();
    }
	
	/**
	 * Shared by all rows: downX is set on every touch-down and upX on every up or cancel, and the
	 * two are compared to tell a tap from a drag.
	 */
	float downX,upX;
	int deleteButtonWidth;
	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageList == null ? 0 : messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position doubles as its id, so ids shift when a row above is deleted.
			return position;
		}

		@TargetApi(11)
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled, and the holder caches child views so findViewById runs only when
			// a new row is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.item_list_message, null);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_item_message);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_message_title);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_item_message_time);
				holder.yesView = (TextView) convertView.findViewById(R.id.tv_item_message_yes);
				holder.noView = (TextView) convertView.findViewById(R.id.tv_item_message_no);
				holder.frontLayout = (RelativeLayout) convertView.findViewById(R.id.conversatinListview_front);
				holder.backLayout = (LinearLayout) convertView.findViewById(R.id.conversatinListview_back);
				holder.deleteButton = (Button) convertView.findViewById(R.id.conversationlist_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ZNMessageBean bean = messageList.get(position);
			
			//复位条目的滑动状态
			holder.frontLayout.setTranslationX(0);
			// Hiding the button together with the translation reset keeps a recycled view from
			// appearing open with the previous message's delete button.
			holder.deleteButton.setVisibility(View.GONE);
			
			imageLoader.displayImage(bean.getImg(), holder.image, displayOptions);
			holder.titleView.setText(bean.getContent());
			holder.timeView.setText(bean.getCreateTime());
			// A mark of 0 shows the noView badge; any other value shows yesView.
			if (bean.getMark() == 0) {
				holder.noView.setVisibility(View.VISIBLE);
				holder.yesView.setVisibility(View.GONE);
			} else {
				holder.noView.setVisibility(View.GONE);
				holder.yesView.setVisibility(View.VISIBLE);
			}

			// A new listener is attached on each bind, so its open and swiping flags start false
			// for the newly bound message.
			holder.frontLayout.setOnTouchListener(new View.OnTouchListener() {
				int downRawX;
				boolean swiping = false, open = false;

				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Raw screen X anchors the drag distance, so the row's own translation
						// does not distort it. downX, in view coordinates, is kept separately for
						// the tap test.
						downRawX = (int) event.getRawX();
						swiping = true;
						downX = event.getX();
						break;
					case MotionEvent.ACTION_MOVE:
						int distance = (int) (event.getRawX() - downRawX);
						// A closed row follows only leftward drags shorter than deleteButtonWidth.
						// An open row follows only rightward drags and stays offset by the button
						// width; for example, with a width of 210px, an open row dragged 50px
						// right sits at -160.
						if (open) {
							if (distance > 0 && distance < deleteButtonWidth) {
								v.setTranslationX(distance - deleteButtonWidth);
								swiping = true;
							}
						} else {
							if (distance < 0 && Math.abs(distance) < deleteButtonWidth) {
								v.setTranslationX(distance);
								swiping = true;
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// On release the row snaps to the nearer end. With a width of 210, half is
						// 105 (integer division), so a translation of -80 animates back to 0 and
						// hides the button, while -120 animates to -210 and shows it. A
						// translation of exactly -width matches neither branch and stays as it is.
						float originX = v.getTranslationX();
						if (originX <= 0 && originX > -(deleteButtonWidth / 2)) {
							ObjectAnimator animX = ObjectAnimator.ofFloat(v, "translationX", originX, 0);
							animX.setDuration(100);
							animX.start();
							animX.addListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									open = false;
									swiping = false;
								}

								@Override
								public void onAnimationCancel(Animator animation) {
									open = false;
									swiping = false;
								}
							});
							holder.deleteButton.setVisibility(View.GONE);
						}
						if (originX <= -(deleteButtonWidth / 2) && originX > -deleteButtonWidth) {
							ObjectAnimator animX = ObjectAnimator.ofFloat(v, "translationX", originX,-deleteButtonWidth);
							animX.setDuration(100);
							animX.start();
							swiping = true;
							open = true;
							holder.deleteButton.setVisibility(View.VISIBLE);
						}
						upX = event.getX();
						// Only an ACTION_UP whose view-relative X equals the touch-down X counts
						// as a tap, and the message type then picks the screen to open. The types
						// community and point, and any unlisted type, open nothing. The extras
						// differ per target, for example id versus ListView_id.
						if(event.getAction() == MotionEvent.ACTION_UP && downX == upX){
							if (bean.getType().equals("round_table")) {
								//圆桌
								Intent intent = new Intent(MessageActivity.this,YuanZhuoDetailsActivity.class);
								intent.putExtra("id", bean.getContentId());
								intent.putExtra("url", bean.getUrl());
								startActivity(intent);
							}
							else if (bean.getType().equals("case_discussion")) {
								//病例讨论
								Intent intent = new Intent(MessageActivity.this, CaseDiscussionDetailsActivity.class);
								intent.putExtra("ListView_id", bean.getContentId());
								intent.putExtra("title_image", bean.getImg());
								startActivity(intent);
							}

							else if (bean.getType().equals("periodical")) {
								//期刊
								Intent intent = new Intent(MessageActivity.this,WebADActivity.class);
								intent.putExtra("url", bean.getUrl());
								startActivity(intent);
							}
							else if (bean.getType().equals("handbook")) {
								//知识手册
								Intent intent = new Intent(MessageActivity.this,GuideListActivity.class);
								intent.putExtra("id",bean.getContentId());
								intent.putExtra("name",bean.getTitle());
								startActivity(intent);
							}
							else if (bean.getType().equals("classroom")) {
								//课堂
								Intent intent = new Intent(MessageActivity.this,LectureDetailsActivity.class);
								intent.putExtra("ListView_id",bean.getContentId());
								startActivity(intent);
							}
							else if (bean.getType().equals("map")) {
								//地图
								Intent intent = new Intent(MessageActivity.this,WebADActivity.class);
								intent.putExtra("url", bean.getUrl());
								startActivity(intent);
							}
							else if (bean.getType().equals("cure")) {
								Intent intent = new Intent(MessageActivity.this,WebADActivity.class);
								intent.putExtra("url", bean.getUrl());
								startActivity(intent);
							}
							else if (bean.getType().equals("scientific")) {
								//科研
								Intent intent = new Intent(MessageActivity.this, ScientificDetailsActivity.class);
								intent.putExtra("ListView_id",bean.getContentId());
								intent.putExtra("title_image", bean.getImg());
								startActivity(intent);
							}
							else if (bean.getType().equals("community")) {
								//社区：不跳转
							}
							else if (bean.getType().equals("meeting")) {
								//会议
								Intent intent = new Intent(MessageActivity.this,WebADActivity.class);
								intent.putExtra("url", bean.getUrl());
								startActivity(intent);
							}
							else if (bean.getType().equals("stars_news")) {
								//时光
								Intent intent = new Intent(MessageActivity.this, ShiGuangDetailsActivity.class);
								intent.putExtra("id",bean.getContentId());
								startActivity(intent);
							}
							else if (bean.getType().equals("web_page")) {
								//网页
								Intent intent = new Intent(MessageActivity.this,WebADActivity.class);
								intent.putExtra("url", bean.getUrl());
								startActivity(intent);
							}
							else if (bean.getType().equals("news")) {
								Intent intent = new Intent(MessageActivity.this,InfoDetailsActivity.class);
								intent.putExtra("ListView_id",bean.getContentId());
								startActivity(intent);
							}
							else if (bean.getType().equals("point")) {
								//不跳转
							}
						}
						break;
					}
					// After a touch-down, swiping is true, so the row consumes the gesture and
					// keeps receiving move and up events. The close animation resets it to false.
					return swiping;
				}
			});
			
			// Deletion uses the message id and the position captured at this bind.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteMessage(bean.getId(), position);
				}
			});
			return convertView;
		}

		/**
		 * Per-row cache of child views, stored as the row's tag.
		 */
		class ViewHolder {
			ImageView image;
			TextView titleView;
			TextView timeView;
			TextView yesView;
			TextView noView;
			RelativeLayout frontLayout;
			LinearLayout backLayout;
			Button deleteButton;
		}
	}

}
