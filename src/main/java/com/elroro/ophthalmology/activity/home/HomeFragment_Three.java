/*
 * Shows a doctor's home page: a header filled from the static UserSession profile, a list of
 * recent chats fetched through ApiClient.fetchHomeData, and buttons that open feature screens.
 * loadHomeData runs when the view is created and again each time the page becomes visible. Its
 * success handler parses the reply and sets auth, the consultation button's visibility and the
 * shared mList that ChatListAdapter draws from. The auth value gates the chat list and several
 * buttons: 1 lets the action through, 0 or -1 offers a dialog leading to the personal-information
 * screen, and 2 shows an under-review message. mBean and mList go into the saved-state bundle and
 * come back in onCreateView.
 */
package com.elroro.ophthalmology.activity.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.huizhen.HuiZhenActivity;
import com.elroro.ophthalmology.activity.suifang.ChatPageActivity;
import com.elroro.ophthalmology.activity.suifang.JiaHaoActivity;
import com.elroro.ophthalmology.activity.suifang.ViewAllActivity;
import com.elroro.ophthalmology.activity.suifang.manage.AddPatientCodeActivity;
import com.elroro.ophthalmology.activity.suifang.manage.CaseManageActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientManagementActivity;
import com.elroro.ophthalmology.activity.suifang.setting.MySettingHome;
import com.elroro.ophthalmology.activity.suifang.setting.PersonalinformationActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.HuanjiaoHomeActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.SuiFangHomeActivity;
import com.elroro.ophthalmology.bean.MyWeishiHomeBean;
import com.elroro.ophthalmology.model.MyweishiHomeModle_chatList;
import com.elroro.ophthalmology.view.MyListView;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.visionly.doctor.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

import unnamed.ApiConfig;
import unnamed.ApiClient;
import unnamed.DialogUtil;
import unnamed.JsonParser;
import unnamed.UserSession;

public class HomeFragment_Three extends Fragment implements OnClickListener {

	private ImageView ivPhoto;// 头像
	private TextView tvName;// 姓名
	private TextView tvJob;// 职位
	private TextView tvInf;// 简介
	private ImageButton layoutHuanzheguanli;// 患者管理
	private ImageButton layoutBingliguanli;
	private ImageButton layoutSuifangfangan;
	private ImageButton layoutHuanzhekepu;
	private ImageButton mibtaddhuanzhe;
	private TextView tvJiangTangMore;
	private TitleBar titlebar;
	private MyListView lv_home_03;
	/**
	 * Created with the fragment; it reads mList directly, so any change to mList must be followed
	 * by notifyDataSetChanged.
	 */
	private ChatListAdapter mAdapter = new ChatListAdapter();// 聊天列表适配器
	private MyWeishiHomeBean mBean;
	/**
	 * Shared by the network handler, the adapter and the item-click listener. It stays null until
	 * restored from saved state or filled by the first successful load, and the adapter counts
	 * null as zero rows.
	 */
	private ArrayList<MyweishiHomeModle_chatList> mList;
	// 图片加载模块
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Keeps its default of 0 until a load succeeds, so gated actions show the not-verified dialog
	 * until the server reply arrives.
	 */
	private int auth;// 0表示未填写个人资料，1表示个人资料审核成功，-1表示个人资料审核失败，2表示审核中
	private ImageButton ibHuizhen;//会诊
	/**
	 * Holds the most recently shown confirm dialog so that its confirm listener can dismiss it;
	 * every gated action overwrites it.
	 */
	private AlertDialog dialog;
	private boolean hasLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState) {
		//恢复被系统回收的数据
		if (savedInstanceState != null) {
			// Unchecked casts; they hold only because onSaveInstanceState stores these exact types
			// under these keys.
			mBean = (MyWeishiHomeBean) savedInstanceState
					.getSerializable("mBean");
			mList = (ArrayList<MyweishiHomeModle_chatList>) savedInstanceState
					.getSerializable("mList");
		}
		// Marks the view as created, so later visibility changes are allowed to reload data.
		hasLoad = true;
		
		imageLoader = ImageLoader.getInstance();
		// Shared by the header avatar and every chat row: it waits 1000 ms before loading, caches
		// in memory and on disk, and uses RGB_565, which takes 2 bytes per pixel instead of 4.
		// RoundedBitmapDisplayer rounds the corners with a 90-pixel radius.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).delayBeforeLoading(1000)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(90)).build();

		View rootView = inflater.inflate(R.layout.fragment_home_three,
				container, false);

		ivPhoto = (ImageView) rootView.findViewById(R.id.iv_home_03_photo);
		tvName = (TextView) rootView.findViewById(R.id.tv_home_03_name);
		tvJob = (TextView) rootView.findViewById(R.id.tv_home_03_job);
		tvInf = (TextView) rootView.findViewById(R.id.tv_home_03_information);
		layoutHuanzheguanli = (ImageButton) rootView
				.findViewById(R.id.layout_huanzheguanli);
		layoutBingliguanli = (ImageButton) rootView
				.findViewById(R.id.layout_bingliguanli);
		layoutSuifangfangan = (ImageButton) rootView
				.findViewById(R.id.layout_suifangfangan);
		layoutHuanzhekepu = (ImageButton) rootView
				.findViewById(R.id.layout_huanzhekepu);
		mibtaddhuanzhe = (ImageButton) rootView.findViewById(R.id.bt_addhuanzhe);
		tvJiangTangMore = (TextView) rootView.findViewById(R.id.tv_jiangtang_more);
		lv_home_03 = (MyListView) rootView.findViewById(R.id.lv_home_03);
		ibHuizhen = (ImageButton) rootView.findViewById(R.id.ib_huizhen);
		lv_home_03.setFocusable(false);
		lv_home_03.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// A row's action depends on auth. Rows whose chat name is "plus" open
				// JiaHaoActivity with the whole row item serialized. Other rows open
				// ChatPageActivity with the nickname, open id and photo.
				if (auth == 1) {
					if (mList.get(position).getChatName().equals("plus")) {
						Intent intent = new Intent();
						intent.putExtra("mList_position", (Serializable) mList
								.get(position));
						intent.setClass(getActivity(), JiaHaoActivity.class);
						startActivity(intent);

					} else {
						Intent intent = new Intent();
						intent.putExtra("NickName", mList.get(position)
								.getNickname());
						intent.putExtra("OpenId", mList.get(position).getOpenId());
						intent.putExtra("Pphoto", mList.get(position).getPhoto());
						intent.setClass(getActivity(), ChatPageActivity.class);
						startActivity(intent);
					}
				} else if (auth == -1 || auth == 0) {
					//覆写弹框确认按钮的监听,该方法将会被传到显示对话框的静态方法中的监听器中去
					OnClickListener listener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(getActivity(), PersonalinformationActivity.class);
							startActivity(intent);
						}
					};
					dialog = DialogUtil.showConfirmDialog(getActivity(), true, "您未通过认证，是否去认证页面?", null, listener, "取消", "确定");
				} else if (auth == 2) {
					DialogUtil.showMessage(getActivity(), "您的信息正在审核中，请耐心等待", true);
				}
			}
		});
		tvName.setText(UserSession.getName());
		// Maps job-title codes "1" to "4" to title text. Any other non-null value is shown as it
		// is, and null gives an empty title. For example, hospital "X" with code "3" displays "X
		// 主治医师".
		String doctorTitle = "";
		if (UserSession.getJobTitle() != null) {
			if (UserSession.getJobTitle().equals("1")) {
				doctorTitle = "主任医师";
			} else if (UserSession.getJobTitle().equals("2")) {
				doctorTitle = "副主任医师";
			} else if (UserSession.getJobTitle().equals("3")) {
				doctorTitle = "主治医师";
			} else if (UserSession.getJobTitle().equals("4")) {
				doctorTitle = "住院医师";
			} else {
				doctorTitle = UserSession.getJobTitle();
			}
		} else {
			doctorTitle = "";
		}
		tvJob.setText(UserSession.getHospital()
				+ " " + doctorTitle);
		tvInf.setText(UserSession.getIntroduction());
		imageLoader.displayImage(UserSession.getAvatar(), ivPhoto,
				options);
		titlebar = (TitleBar) rootView.findViewById(R.id.titleactionbar);
		setupTitleBar();
		bindClickListeners();
		// First fetch; setUserVisibleHint repeats it each time the page is shown again.
		loadHomeData();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both objects must be Serializable to go into the bundle; onCreateView reads them back
		// under the same keys.
		outState.putSerializable("mBean", mBean);
		outState.putSerializable("mList", mList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//视图尚未创建时不处理
		if (!hasLoad) {
			return;
		}
		// Becoming visible reloads the home data and starts the analytics page. Becoming hidden
		// ends it under the same page name, so the two calls pair up.
		if (isVisibleToUser) {
			loadHomeData();
			MobclickAgent.onPageStart("HomeFragment_Three.this");
		} else {
			MobclickAgent.onPageEnd("HomeFragment_Three.this");
		}
	}

	/**
	 * 设置标题栏内容
	 */
	private void setupTitleBar() {
		titlebar.setTitle("E门诊");
		titlebar.setRigtText("设置");
		titlebar.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MySettingHome.class);
				// Passes the auth value from the last successful load, or 0 if none has succeeded
				// yet.
				intent.putExtra("auth", HomeFragment_Three.this.auth);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载首页数据
	 */
	private void loadHomeData() {
		// The body is decoded as UTF-8 and parsed, and a null parse result changes nothing. A
		// reply with success "true" and data sets the consultation button (visible only when
		// isShow is 1), auth and the list contents. Any other success value clears the list but
		// keeps the earlier auth and button state.
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				try {
					String jsonStr = new String(responseBody, "UTF-8");

					mBean = JsonParser.parseHomeBean(jsonStr);
					if (mBean != null) {
						if ("true".equals(mBean.getSuccess())) {
							if (mBean.getData() != null) {
								if (mBean.getData().getIsShow() == 1) {//会诊图标显示
									ibHuizhen.setVisibility(View.VISIBLE);
								} else {
									ibHuizhen.setVisibility(View.GONE);
								}
								auth = mBean.getData().getAuth();
								// Creates the list lazily and then keeps the same object, so the
								// adapter and the click listener see every later update.
								if (mList == null) {
									mList = new ArrayList<MyweishiHomeModle_chatList>();
								}
								// Replacing the contents instead of appending keeps repeated loads
								// on each visibility change from duplicating rows.
								mList.clear();
								mList.addAll(mBean.getData().getChatList());
							}
						} else {
							if (mList != null) {
								mList.clear();
							}
						}
						// Runs after every parsed reply, including a failed one, so a cleared list
						// redraws as empty.
						lv_home_03.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// A failed request leaves the list, auth and buttons as they were.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		};
		ApiClient.fetchHomeData(handler);
	}

	/**
	 * 绑定点击事件
	 */
	private void bindClickListeners() {
		layoutHuanzheguanli.setOnClickListener(this);
		layoutBingliguanli.setOnClickListener(this);
		layoutSuifangfangan.setOnClickListener(this);
		layoutHuanzhekepu.setOnClickListener(this);
		mibtaddhuanzhe.setOnClickListener(this);
		tvJiangTangMore.setOnClickListener(this);
		// All seven views go to onClick, which tells them apart by view id.
		ibHuizhen.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {
		// 动画效果
		// 先缩小，然后弹回原来大小
		animateScaleDown(new Runnable() {
			// Runs only after the shrink animation ends, so the screen or dialog opens after the
			// press effect. animateScaleUp at the end restores the scale whichever case matched,
			// including ids that match no case.
			@Override
			public void run() {
				// 点击事件
				switch (view.getId()) {
				// Adding a patient, follow-up plans, patient education and consultation open
				// without an auth check; the other three cases are gated.
				case R.id.bt_addhuanzhe:// E门急添加新患者
					Intent mIntent = new Intent(getActivity(),
							AddPatientCodeActivity.class);
					startActivity(mIntent);
					break;
				case R.id.layout_huanzheguanli:// 患者管理
					if (auth == 1) {
						Intent hIntent = new Intent(getActivity(),
								PatientManagementActivity.class);
						startActivity(hIntent);
					} else if (auth == -1 || auth == 0) {
						//覆写弹框确认按钮的监听,该方法将会被传到显示对话框的静态方法中的监听器中去
						OnClickListener listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent = new Intent(getActivity(), PersonalinformationActivity.class);
								startActivity(intent);
							}
						};
						dialog = DialogUtil.showConfirmDialog(getActivity(), true, "您未通过认证，是否去认证页面?", null, listener, "取消", "确定");
					} else if (auth == 2) {
						DialogUtil.showMessage(getActivity(), "您的信息正在审核中，请耐心等待", true);
					}
					break;
				case R.id.layout_bingliguanli:// E门急病例管理
					if (auth == 1) {
						Intent fIntent = new Intent(getActivity(),
								CaseManageActivity.class);
						startActivity(fIntent);
					} else if (auth == -1 || auth == 0) {
						//覆写弹框确认按钮的监听,该方法将会被传到显示对话框的静态方法中的监听器中去
						OnClickListener listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent = new Intent(getActivity(), PersonalinformationActivity.class);
								startActivity(intent);
							}
						};
						if (auth == -1) {
							dialog = DialogUtil.showConfirmDialog(getActivity(), true, "您未通过认证，是否去认证页面?", null, listener, "取消", "确定");
						} else {
							dialog = DialogUtil.showConfirmDialog(getActivity(), true, "您未通过认证，是否去认证页面?", null, listener, "取消", "确定");
						}
					} else if (auth == 2) {
						DialogUtil.showMessage(getActivity(), "您的信息正在审核中，请耐心等待", true);
					}
					break;
				case R.id.layout_suifangfangan:// 随访方案
					Intent suifangIntent = new Intent(getActivity(),
							SuiFangHomeActivity.class);
					startActivity(suifangIntent);
					break;
				case R.id.layout_huanzhekepu:// 患者科普
					Intent kepuIntent = new Intent(getActivity(),
							HuanjiaoHomeActivity.class);
					startActivity(kepuIntent);
					break;
				case R.id.tv_jiangtang_more:// 讲堂更多
					if (auth == 1) {
						Intent lIntent = new Intent(getActivity(),
								ViewAllActivity.class);
						startActivity(lIntent);
					} else if (auth == -1 || auth == 0) {
						//覆写弹框确认按钮的监听,该方法将会被传到显示对话框的静态方法中的监听器中去
						OnClickListener listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent = new Intent(getActivity(), PersonalinformationActivity.class);
								startActivity(intent);
							}
						};
						dialog = DialogUtil.showConfirmDialog(getActivity(), true, "您未通过认证，是否去认证页面?", null, listener, "取消", "确定");
					} else if (auth == 2) {
						DialogUtil.showMessage(getActivity(), "您的信息正在审核中，请耐心等待", true);
					}
					break;
				case R.id.ib_huizhen:
					Intent hzIntent = new Intent(getActivity(),
							HuiZhenActivity.class);
					startActivity(hzIntent);
					break;
				}
				animateScaleUp(view);
			}
		}, view);
	}

	/**
	 * 缩小动画封装
	 */
	private void animateScaleDown(Runnable r, View v) {
		// Shrinks the view to 90% with an ease-out curve; withEndAction runs r once the animation
		// ends.
		ViewCompat.animate(v).scaleX(0.9f).scaleY(0.9f)
				.setInterpolator(new FastOutSlowInInterpolator())
				.withEndAction(r).start();
	}

	/**
	 * 放大动画封装
	 */
	private void animateScaleUp(View v) {
		// Returns the view to full size with a bounce; it is called from the end action, so the
		// two animations do not overlap.
		ViewCompat.animate(v).scaleX(1.0f).scaleY(1.0f)
				.setInterpolator(new BounceInterpolator()).start();
	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only once per inflated
	 * row.
	 */
	class ViewHolder {
		ImageView photo;
		TextView bubbleView;
		TextView nameView;
		TextView contentView;
		TextView jiahaoView;
		TextView typeNameView;
		TextView dateView;
	}

	class ChatListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes whenever the list contents change.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			View view = convertView;
			// A new row is inflated only when no recycled view is passed in. The "plus" icon gets
			// 40x40 bounds because setCompoundDrawables draws a drawable only at bounds already
			// set on it.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_myweishi_home, null);
				holder.photo = (ImageView) view
						.findViewById(R.id.iv_item_photo);
				holder.bubbleView = (TextView) view
						.findViewById(R.id.tv_item_qipao);
				holder.nameView = (TextView) view.findViewById(R.id.tv_item_name);
				holder.contentView = (TextView) view
						.findViewById(R.id.tv_item_content);
				holder.jiahaoView = (TextView) view
						.findViewById(R.id.tv_item_content_jiahao);
				Drawable img = getResources().getDrawable(R.drawable.icon_myws_item_jiahao_red);
				img.setBounds(0, 0, 40,40);
				holder.jiahaoView.setCompoundDrawables(img, null, null, null);
				holder.typeNameView = (TextView) view
						.findViewById(R.id.tv_item_typename);
				holder.dateView = (TextView) view.findViewById(R.id.tv_item_date);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			MyweishiHomeModle_chatList item = mList.get(position);
			// Photo paths that contain a scheme are used as they are; others are appended to
			// ApiConfig.BASE_URL, so "/img/a.jpg" becomes BASE_URL + "/img/a.jpg".
			if (item.getPhoto().contains("http://") || item.getPhoto().contains("https://")) {
				imageLoader.displayImage(item.getPhoto(), holder.photo,
						options);
			} else {
				imageLoader.displayImage(ApiConfig.BASE_URL
						+ item.getPhoto(), holder.photo, options);
			}
			// Both visibility states are set on every call because recycled rows keep whatever the
			// previous item set. "plus" rows show their content in jiahaoView and hide
			// contentView.
			if (item.getChatName().equals("plus")) {
				holder.jiahaoView.setVisibility(View.VISIBLE);
				holder.contentView.setVisibility(View.GONE);
				holder.jiahaoView.setText(item.getContent());
			} else {
				holder.jiahaoView.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.VISIBLE);
			}
			// The unread badge shows only for counts of 1 or more. A count of 0 hides it.
			if (item.getCount() > 0) {// 这块处理未读的
				holder.bubbleView.setVisibility(View.VISIBLE);
				// Concatenating with "" turns the count into text; setText with an int would treat
				// it as a resource id.
				holder.bubbleView.setText(item.getCount() + "");
			} else {
				holder.bubbleView.setVisibility(View.GONE);
			}
			holder.nameView.setText(item.getNickname());
			// "text" rows show the message itself, while image, audio, visit and ptedu rows show a
			// fixed label. Other types, including plus, leave contentView's text as it was, and
			// plus rows hide that view anyway.
			if (item.getChatName().equals("image")) {
				holder.contentView.setText("[图片]");
			} else if (item.getChatName().equals("text")) {
				holder.contentView.setText(item.getContent());
			} else if (item.getChatName().equals("audio")) {
				holder.contentView.setText("[音频]");
			} else if (item.getChatName().equals("visit")) {
				holder.contentView.setText("[发送随访消息]");
			} else if (item.getChatName().equals("ptedu")) {
				holder.contentView.setText("[发送患教消息]");
			}
			holder.typeNameView.setText(item.getTypeName());
			holder.dateView.setText(item.getDateTime());
			return view;
		}

	}
}
