/*
 * Home screen that shows a grid of app modules chosen by the user, opens a module when tapped, and
 * lets the user remove optional modules. The selected module positions are stored as a
 * comma-terminated string per user id in the "USER_INDEXS" preferences. On every resume, refresh
 * reloads that string, initData turns it into mGroupList of names from Constant_new.INDEXS, and
 * MyAdapter lays those names out three to a row. A long press sets deleteid and shows the manage
 * bar; tapping delete strips that index from the string, saves it and calls refresh, which clears
 * the selection. Title bar and header icons route to the sliding menu and to the account, user
 * center and channel screens, and a banner pager adapter can be filled by an ad request.
 */
package com.elroro.ophthalmology.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.fragment.MenuFragment;
import com.elroro.ophthalmology.model.Info_indexadModel;
import com.elroro.ophthalmology.utils.BitmapHelp;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.SystemInfo;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.ChildViewPager;
import com.elroro.ophthalmology.view.TitleBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.umeng.update.UmengUpdateAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private ChildViewPager mViewPager;
	private CirclePageIndicator mIndicator;

	private BitmapDisplayConfig bigPicDisplayConfig;
	private BitmapLoadCallBack<ImageView> callback;
	private BitmapUtils bitmapUtils;

	private MyViewPagerAdapter mMyViewPagerAdapter;

	/**
	 * Banner image views built by requestData; it appends to this list and hands the same list to
	 * the pager adapter.
	 */
	private ArrayList<ImageView> mListImageView = new ArrayList<ImageView>();

	/**
	 * Ad entries from the last successful ad response; each success replaces the list rather than
	 * merging into it.
	 */
	private List<Info_indexadModel> mList = new ArrayList<Info_indexadModel>();

	private TitleBar mBar;

	private ListView list;

	private MyAdapter mAdapter;

	private ImageView show_menu, to_info, to_CM;

	private TextView tv_tochannel, tv_delete;

	private LinearLayout ly_manage;

	/**
	 * Module names now on the grid, in INDEXS order; initData rebuilds it and MyAdapter reads it
	 * by position.
	 */
	private List<String> mGroupList = new ArrayList<String>();

	// Comma-terminated list of module indexes shown on the home grid
	private String indexs = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Asks the Umeng update service whether a newer build exists; bitmapUtils must be set
		// before any banner image is displayed.
		UmengUpdateAgent.update(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		// setTitle and initView only look up views and attach listeners, so ly_manage and mAdapter
		// already exist when onResume calls refresh to fill the grid.
		setTitle();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();

	}

	private void refresh() {

		SharedPreferences mSharedPreferences = getSharedPreferences(
				"USER_INDEXS", MODE_PRIVATE);
		// The stored value is keyed by the current user id, so each account keeps its own grid;
		// when nothing is stored, the current indexs is kept, which starts as entries 0 through
		// 13.
		indexs = mSharedPreferences.getString(SystemInfo.getUserId(), indexs);
		// Hiding the manage bar and resetting deleteid to -1 drops any pending delete selection,
		// so a selection never survives leaving and returning to the screen.
		ly_manage.setVisibility(View.GONE);
		deleteid = -1;
		initData();

		// These listeners are registered again on each refresh; they swap the menu icon between
		// its closed and opened arrow drawables.
		leftRightSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				show_menu.setBackgroundResource(R.drawable.icon_menu_jiantou);
			}
		});
		leftRightSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				show_menu.setBackgroundResource(R.drawable.icon_menu_jiantoued);
			}
		});

	}

	private void initView() {
		tv_tochannel = (TextView) findViewById(R.id.tv_tochannel);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		to_CM = (ImageView) findViewById(R.id.to_CM);
		to_CM.setOnClickListener(this);
		show_menu = (ImageView) findViewById(R.id.show_menu);
		show_menu.setOnClickListener(this);
		to_info = (ImageView) findViewById(R.id.to_info);
		to_info.setOnClickListener(this);
		tv_tochannel.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		ly_manage = (LinearLayout) findViewById(R.id.ly_manage);
		list = (ListView) findViewById(R.id.journal_list);
		mAdapter = new MyAdapter(this);
		list.setAdapter(mAdapter);

	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle(R.string.app_name);
		mBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				leftRightSlidingMenu.showMenu();
			}
		});
		mBar.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						AccountAuthenticationActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		mGroupList.clear();
		// Keeps INDEXS order rather than the order in indexs: entry i is included when "i," occurs
		// in the string. Example: "0,2,5," gives INDEXS[0], INDEXS[2] and INDEXS[5]. The search
		// depends on the comma after each entry.
		for (int i = 0; i < Constant_new.INDEXS.length; i++) {
			if (indexs.indexOf(i + ",") > -1) {
				mGroupList.add(Constant_new.INDEXS[i]);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	private void requestData() {

		// The body is decoded as UTF-8 and parsed. One image_item view is inflated per ad, and its
		// picture is loaded asynchronously from SERVER_HOST plus the ad's relative image url. A
		// failed request leaves the banner unchanged.
		NetUtil.getInfo_indexad(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String responseSting = new String(arg2, "UTF-8");

					mList = ParserJson.Info_indexadParser(responseSting);
					ImageView iv;
					for (int i = 0; i < mList.size(); i++) {
						iv = (ImageView) LayoutInflater.from(MainActivity.this)
								.inflate(R.layout.image_item, null)
								.findViewById(R.id.imageView);
						setPosImageBackgroundDrawable(
								iv,
								Constant.SERVER_HOST
										+ mList.get(i).getImage_url());
						mListImageView.add(iv);

					}

					// The adapter gets the same list object, so it sees later additions, but the
					// pager redraws only after notifyDataSetChanged.
					MainActivity.this.mMyViewPagerAdapter
							.SetListViews(mListImageView);
					MainActivity.this.mMyViewPagerAdapter
							.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}
		});
	}

	private void setPosImageBackgroundDrawable(ImageView mImageView,
			String url) {

		bitmapUtils.display(mImageView, url);
	}

	/**
	 * A single tap anywhere on the banner pager opens WebADActivity with a "url" extra.
	 */
	ChildViewPager.OnSingleTouchListener mOnSingleTouchListener = new ChildViewPager.OnSingleTouchListener() {

		@Override
		public void onSingleTouch(View view) {

			Intent intent = new Intent(MainActivity.this, WebADActivity.class);
			intent.putExtra("url", "");
			startActivity(intent);
		}

	};

	/**
	 * The pages are the ImageViews themselves. instantiateItem adds the view and returns it as the
	 * page key, so isViewFromObject only needs an identity check.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private ArrayList<ImageView> mListViews = new ArrayList<ImageView>();

		public MyViewPagerAdapter(ArrayList<ImageView> mListViews) {
			this.mListViews = mListViews;
		}

		public void SetListViews(ArrayList<ImageView> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The position indexes mListViews directly, so the list must not shrink while the
			// pager still holds pages at higher positions.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	// Each row shows three modules of the grid
	class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		/**
		 * Grid adapter with a fixed five rows of three cells, so at most fifteen modules show.
		 * Cells past the end of mGroupList are set INVISIBLE rather than GONE, so each row keeps
		 * its layout.
		 */
		protected Context mContext;
		protected LayoutInflater mInflater;

		private ProgressBar mBar;
		private Map<Integer, ViewHolder> mViewHolderMap = new HashMap<Integer, ViewHolder>();

		public MyAdapter(Context pContext) {
			mContext = pContext;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return 5;
		}

		public Object getItem(int pPosition) {
			// Row p maps to list entry p*3; for example, row 2 starts at entry 6.
			return mGroupList.get(pPosition * 3);
		}

		public long getItemId(int pPosition) {
			return pPosition * 3;
		}

		/**
		 * Index of the row's first cell in mGroupList, recomputed at the start of every getView
		 * call.
		 */
		private int index = 0;

		@Override
		public View getView(final int pPosition, View pConvertView,
				ViewGroup pParent) {

			index = pPosition * 3;

			ViewHolder holder;
			// A new row view gets a ViewHolder with its three cells' containers, labels, icons and
			// delete markers; a recycled view reuses the holder stored in its tag.
			if (pConvertView == null) {
				holder = new ViewHolder();

				pConvertView = mInflater.inflate(R.layout.main_index_item, null);
				holder.lys[0] = (RelativeLayout) pConvertView
						.findViewById(R.id.ly_1);
				holder.lys[1] = (RelativeLayout) pConvertView
						.findViewById(R.id.ly_2);
				holder.lys[2] = (RelativeLayout) pConvertView
						.findViewById(R.id.ly_3);
				holder.tv[0] = (TextView) pConvertView.findViewById(R.id.tv_1);
				holder.tv[1] = (TextView) pConvertView.findViewById(R.id.tv_2);
				holder.tv[2] = (TextView) pConvertView.findViewById(R.id.tv_3);
				holder.ims[0] = (ImageView) pConvertView
						.findViewById(R.id.img_1);
				holder.ims[1] = (ImageView) pConvertView
						.findViewById(R.id.img_2);
				holder.ims[2] = (ImageView) pConvertView
						.findViewById(R.id.img_3);

				holder.img_delete[0] = (ImageView) pConvertView
						.findViewById(R.id.delete_1);
				holder.img_delete[1] = (ImageView) pConvertView
						.findViewById(R.id.delete_2);
				holder.img_delete[2] = (ImageView) pConvertView
						.findViewById(R.id.delete_3);

				pConvertView.setTag(holder);
			} else {
				holder = (ViewHolder) pConvertView.getTag();
			}
			// Records the first holder bound for each row position; later binds at that position
			// do not replace it.
			if (!mViewHolderMap.containsKey(pPosition)) {
				mViewHolderMap.put(pPosition, holder);
			}

			if (mGroupList.size() > index) {
				// The cell's view id becomes the module's Constant_new index id, which the click
				// and long-click listeners read to know which module was touched.
				holder.lys[0].setId(Constant_new.getIndexid(mGroupList.get(index)));
				holder.lys[0].setOnClickListener(mClickListener);
				holder.lys[0].setOnLongClickListener(mLongClickListener);
				holder.tv[0].setText(mGroupList.get(index));
				holder.ims[0].setImageResource(Constant_new.getid(mGroupList.get(index)));
				holder.lys[0].setVisibility(View.VISIBLE);

			} else {
				holder.lys[0].setVisibility(View.INVISIBLE);
			}

			if (mGroupList.size() > index + 1) {
				holder.lys[1].setId(Constant_new.getIndexid(mGroupList.get(index + 1)));
				holder.lys[1].setOnClickListener(mClickListener);
				holder.lys[1].setOnLongClickListener(mLongClickListener);
				holder.tv[1].setText(mGroupList.get(index + 1));
				holder.lys[1].setVisibility(View.VISIBLE);
				holder.ims[1]
						.setImageResource(Constant_new.getid(mGroupList.get(index + 1)));
			} else {
				holder.lys[1].setVisibility(View.INVISIBLE);
			}

			if (mGroupList.size() > index + 2) {
				holder.lys[2].setId(Constant_new.getIndexid(mGroupList.get(index + 2)));
				holder.lys[2].setOnClickListener(mClickListener);
				holder.lys[2].setOnLongClickListener(mLongClickListener);
				holder.tv[2].setText(mGroupList.get(index + 2));
				holder.ims[2]
						.setImageResource(Constant_new.getid(mGroupList.get(index + 2)));
				holder.lys[2].setVisibility(View.VISIBLE);
			} else {
				holder.lys[2].setVisibility(View.INVISIBLE);
			}

			// Mark the module selected for deletion
			for (int i = 0; i < 3; i++) {
				// Cells past the end of the list are skipped, so only filled cells have their
				// marker shown or hidden. The red marker shows only on the cell whose id equals
				// deleteid.
				if (index + i < mGroupList.size()) {
					if (deleteid == Constant_new.getIndexid(mGroupList.get(index + i))) {
						holder.img_delete[i]
								.setBackgroundResource(R.drawable.bg_delete_red);
						holder.img_delete[i].setVisibility(View.VISIBLE);
					} else {
						holder.img_delete[i].setVisibility(View.GONE);
					}
				}

			}

			return pConvertView;
		}

		View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Id -1 reopens MainActivity, and any other id indexes Constant_new.INDEXS to find
				// the target activity. Either way MenuFragment.key records the id, and this screen
				// finishes.
				switch (arg0.getId()) {
				case -1:
					MenuFragment.key = -1;
					startActivity(new Intent(MainActivity.this,
							MainActivity.class));
					finish();
					break;
				default:
					MenuFragment.key = arg0.getId();
					startActivity(new Intent(MainActivity.this,
							Constant_new.getClass(Constant_new.INDEXS[arg0.getId()])));
					finish();
					break;
				}

			}
		};

		View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				// Only ids above 5 can be deleted: such a press records deleteid, shows the manage
				// bar and redraws the grid to mark the cell, while ids 0 to 5 get a toast instead.
				// Returning true consumes the press, so no click follows it.
				if (arg0.getId() > 5) {
					ly_manage.setVisibility(View.VISIBLE);
					deleteid = arg0.getId();
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.makeText(MainActivity.this, "此模块不可删除");
				}
				return true;
			}
		};

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

		/**
		 * Views of one row's three cells, indexed 0 to 2 in ly_1, ly_2, ly_3 order.
		 */
		class ViewHolder {
			RelativeLayout lys[] = new RelativeLayout[3];
			ImageView ims[] = new ImageView[3];
			TextView tv[] = new TextView[3];
			ImageView img_delete[] = new ImageView[3];
		}

	}

	/**
	 * Module id picked for deletion: -2 before the first refresh, -1 after each refresh, and the
	 * pressed cell's id once a long press selects one.
	 */
	private int deleteid = -2;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.to_info:
			Intent intent2 = new Intent(this, UserCenterActivity.class);
			startActivity(intent2);
			break;
		case R.id.to_CM:
			Intent intent1 = new Intent(this, ChannelActivity.class);
			startActivity(intent1);
			break;
		case R.id.show_menu:
			// Toggles the sliding menu; the listeners set in refresh update the icon.
			if (leftRightSlidingMenu.isMenuShowing())
				leftRightSlidingMenu.showContent();
			else
				leftRightSlidingMenu.showMenu();
			break;
		case R.id.tv_tochannel:
			Intent intent = new Intent(this, ChannelActivity.class);
			startActivity(intent);

			break;
		case R.id.tv_delete:
			// Removes the "id," token from the string; for example, deleteid 7 turns "6,7,8," into
			// "6,8,". The result is saved synchronously with commit under the user id, then
			// refresh reloads the grid and clears the selection.
			indexs = indexs.replace(deleteid + ",", "");
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"USER_INDEXS", MODE_PRIVATE);

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(SystemInfo.getUserId(), indexs);
			editor.commit();
			refresh();
			break;
		}

	}

}
