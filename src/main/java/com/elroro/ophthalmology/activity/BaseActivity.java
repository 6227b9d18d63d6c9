/*
 * Base for the app's screens with a left sliding menu. onCreate sets up shared helpers (system
 * info, bitmap utilities, two SharedPreferences files and the global ImageLoader) and builds the
 * sliding menu that hosts MenuFragment. It sends the user to LoginActivity when they are neither
 * logged in nor in the isNoRig mode. The static MenuFragment.key drives two behaviours: onResume
 * makes the title-bar left button toggle the menu only when key is not -1, and onBackPressed
 * either returns to MainActivity or runs a press-twice-to-exit check. initTitleBar needs a content
 * layout that holds the title-bar views, and the config getters and setters are typed wrappers
 * over the preferences.
 */
package com.elroro.ophthalmology.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.fragment.MenuFragment;
import com.elroro.ophthalmology.utils.BitmapHelp;
import com.elroro.ophthalmology.utils.CheckUtils;
import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.Logger;
import com.elroro.ophthalmology.utils.SystemInfo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.visionly.doctor.R;

/**
 * Activity基类
 */
public abstract class BaseActivity extends SlidingFragmentActivity {
	/** 应用程序或组件键值 */
	public SharedPreferences mSpConfig;
	/**
	 * A second preferences file, "chapter_config", used through getChapterConfigString and
	 * setChapterConfigString, so its keys never collide with those in mSpConfig.
	 */
	public SharedPreferences mSpChapterConfig;
	/** 布局填充器 */
	public LayoutInflater mInflater;
	/** 全局图片加载工具 */
	public BitmapUtils bitmapUtils;
	/**
	 * Held after onCreate builds it and passes it to ImageLoader.init.
	 */
	ImageLoaderConfiguration config;
	/** 左侧滑动菜单 */
	protected SlidingMenu leftRightSlidingMenu;
	public Typeface tf;
	/**
	 * Shared listener for image loads; each of the four callbacks, success included, sets the
	 * target view's background to the launcher icon whatever the outcome.
	 */
	public ImageLoadingListener mImageListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			view.setBackgroundResource(R.drawable.ic_launcher);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			view.setBackgroundResource(R.drawable.ic_launcher);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			view.setBackgroundResource(R.drawable.ic_launcher);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			view.setBackgroundResource(R.drawable.ic_launcher);
		}
	};
	/** 图片加载器 */
	public ImageLoader mImagetLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化系统信息
		if (SystemInfo.machId.equals("")) {
			// System-info setup runs only while SystemInfo.machId equals the empty string, so it
			// is skipped when a value is already there.
			SystemInfo.initSystemInfo(BaseActivity.this);
		}

		// 全局的BitmapUtils实例。
		bitmapUtils = BitmapHelp.getBitmapUtils(this);

		// Set up before any subclass's own setContentView; the open and close listeners look up
		// titlebar_leftview only when they fire, so the title bar need not exist yet.
		initLeftRightSlidingMenu();
		// 初始化应用程序全局变量配置类
		mSpConfig = getSharedPreferences("config", Context.MODE_PRIVATE);
		mSpChapterConfig = getSharedPreferences("chapter_config",
				Context.MODE_PRIVATE);
		// 初始化ImageLoader
		mImagetLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, and every activity's onCreate rebuilds this
		// configuration and calls init again. Memory-cached bitmaps are capped at 480x800, three
		// loader threads run just below normal priority in FIFO order, and the disc cache is
		// limited to 50 MB and 100 files named by hash code.
		config = new ImageLoaderConfiguration
				.Builder(this)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();
		mImagetLoader.init(config);

		// Without a login, and unless Constant_new.isNoRig is set, the user is sent to
		// LoginActivity and this activity finishes; a subclass's onCreate still runs on after
		// super.onCreate returns.
		if(!Constant_new.isLogin()&&!Constant_new.isNoRig){//判断是否登陆
			Intent intent=new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When MenuFragment.key is not -1, the left title-bar button becomes the menu toggle: it
		// shows the content if the menu is open and the menu otherwise.
		if(MenuFragment.key!=-1){
			findViewById(R.id.titlebar_leftview)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (leftRightSlidingMenu.isMenuShowing()) {
								leftRightSlidingMenu.showContent();
							} else {
								leftRightSlidingMenu.showMenu();
							}
						}
					});
		} else if (!findViewById(R.id.titlebar_leftview).hasOnClickListeners()) {
			// Opened outside the grid's modules, where nothing wires it: the button stays hidden.
			findViewById(R.id.titlebar_leftview).setVisibility(View.GONE);
		}


		// Umeng session tracking; each call here is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/***
	 * 初始化左右滑动菜单
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void initLeftRightSlidingMenu() {
		// 获取slding menu.实例化左右滑动菜单
		leftRightSlidingMenu = getSlidingMenu();
		// 设置slding menu的几种展现方式.
		leftRightSlidingMenu.setMode(SlidingMenu.LEFT);
		// 设置slding menu菜单的偏移量
		leftRightSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		// 设置滑动菜单视图的变化程度
		leftRightSlidingMenu.setFadeDegree((float) 0.35);
		// 设置slding menu的手势范围，设置为边缘.
		leftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// 设置阴影图片
		leftRightSlidingMenu.setShadowDrawable(R.drawable.shadow);
		// 设置左右滑动菜单视图的渐入渐出效果，设置为禁用
		leftRightSlidingMenu.setFadeEnabled(false);
		// 设置菜单视图滑动的速度
		leftRightSlidingMenu.setBehindScrollScale(0.333f);
		// 设置第二菜单
		leftRightSlidingMenu.setSecondaryMenu(R.layout.main_left_layout);
		// The behind layout supplies the main_left_fragment container, so it must be set before
		// the transaction below puts a new MenuFragment into that container.
		setBehindContentView(R.layout.main_left);
		// 创建左滑菜单的fragment

		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		Fragment leftSlidingMenuFragment = new MenuFragment();
		t.replace(R.id.main_left_fragment, leftSlidingMenuFragment);
		// commit() schedules the transaction, so the fragment attaches after onCreate's remaining
		// steps rather than at this line.
		t.commit();

		// 设置滑动菜单关闭监听器
		leftRightSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				// The close and open listeners swap titlebar_leftview's background between
				// icon_menu and icon_menued, so the button's icon follows the menu's state.
				findViewById(R.id.titlebar_leftview)
						.setBackgroundResource(R.drawable.icon_menu);
			}
		});
		// 设置slding menu展现监听器，展开时设置icon的状态为展开状态.
		leftRightSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				findViewById(R.id.titlebar_leftview)
						.setBackgroundResource(R.drawable.icon_menued);
			}
		});

	}

	/**
	 * * titlebar初始化
	 * 
	 * @param title
	 *            标题
	 * @param isBackBtn
	 *            是否需要后退按钮
	 * @param isSearchBtn
	 *            是否需要搜索按钮
	 */
	protected void initTitleBar(String title, boolean isBackBtn,
			boolean isSearchBtn) {
		// 设置titlebar名称
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// When CheckUtils.isNotNull rejects the title, the layout's own title text is kept.
		if (CheckUtils.isNotNull(title)) {
			tvTitle.setText(title);
		}
		// 设置返回按钮及监听事件
		View btnBack = (View) findViewById(R.id.btn_back);
		if (isBackBtn) {
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Back goes through onBackPressed (this class's version unless a subclass
					// overrides it), so it triggers the MenuFragment.key handling or the
					// press-twice check. The five-argument overload's back button just finishes.
					onBackPressed();
				}
			});
		} else {
			btnBack.setVisibility(View.GONE);
		}
		// 设置搜索按钮及监听事件
		View btnSearchBtn = findViewById(R.id.btn_search);
		// The search button is only ever shown; when isSearchBtn is false its visibility stays as
		// the layout declares.
		if (isSearchBtn) {
			btnSearchBtn.setVisibility(View.VISIBLE);
			btnSearchBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * titlebar初始化，可带分享和收藏按钮
	 */
	protected void initTitleBar(String title, boolean isBackBtn,
			boolean isSearchBtn, View.OnClickListener onShareBtnClick,
			View.OnClickListener onFavoriteBtnClick) {
		// 设置titlebar名称
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		if (CheckUtils.isNotNull(title)) {
			tvTitle.setText(title);
		}
		// 设置返回按钮及监听事件
		View btnBack = (View) findViewById(R.id.btn_back);
		if (isBackBtn) {
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finishes directly, skipping onBackPressed and its MenuFragment.key reset.
					BaseActivity.this.finish();
				}
			});
		} else {
			btnBack.setVisibility(View.GONE);
		}
		// 设置搜索按钮及监听事件
		View btnSearchBtn = findViewById(R.id.btn_search);
		if (isSearchBtn) {
			btnSearchBtn.setVisibility(View.VISIBLE);
			btnSearchBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
		// 设置分享按钮监听事件
		View btnShareBtn = findViewById(R.id.btn_share);
		// Share and favorite appear only when a listener is passed; a null listener leaves each
		// button as the layout defines it.
		if (onShareBtnClick != null) {
			btnShareBtn.setVisibility(View.VISIBLE);
			btnShareBtn.setOnClickListener(onShareBtnClick);
		}
		// 设置收藏按钮监听事件
		View btnFavoriteBtn = findViewById(R.id.btn_favorite);
		if (onFavoriteBtnClick != null) {
			btnFavoriteBtn.setVisibility(View.VISIBLE);
			btnFavoriteBtn.setOnClickListener(onFavoriteBtnClick);
		}
	}

	/**
	 * 转到外链html
	 * 
	 * @param url
	 * @param title
	 */
	public void gotoWebView(String url, String title) {
		Intent intent = new Intent(this, WebADActivity.class);
		intent.putExtra("url", url);
		// The url extra is always put, even if null, while the title is added only when
		// CheckUtils.isNotNull accepts it.
		if (CheckUtils.isNotNull(title)) {
			intent.putExtra("title", title);
		}
		startActivity(intent);
	}

	/**
	 * 传值判断
	 * 
	 * @param isToMain
	 */
	private void toMainActivity(boolean isToMain) {
		if (isToMain) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 低内存处理
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * 获取屏幕分辨率信息
	 */
	protected DisplayMetrics getScreenPixel() {
		// Fills dm from the default display, then logs the resolution, density and device model
		// through Logger.logError before returning it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Logger.logError("分辨率：" + dm.widthPixels + "x" + dm.heightPixels + ",精度："
				+ dm.density + ",densityDpi=" + dm.densityDpi);
		Logger.logError("Product Model: " + android.os.Build.MODEL + ","
				+ android.os.Build.VERSION.SDK + ","
				+ android.os.Build.VERSION.RELEASE);
		return dm;
	}

	/**
	 * 
	 * 获取当前的系统版本号
	 */
	protected String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获得版本号
	 * 
	 * @param context
	 *            上下文
	 * @return versionCode
	 */
	protected int getVersionCode(Context context) {
		// The result stays -1 when the package manager cannot find this context's own package.
		int versionCode = -1;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取版本名称
	 * 
	 * @param context
	 *            上下文
	 * @return versionName
	 */
	protected String getVersionName(Context context) {
		// If the lookup throws, versionName keeps its initial value.
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 将字符串值保存到mSpConfig中
	 * 
	 * @param key
	 *            字符串键
	 * @param value
	 *            字符串值
	 */
	protected void setConfigString(String key, String value) {
		// commit() writes synchronously and its boolean result is ignored; every setter below
		// follows the same pattern.
		SharedPreferences.Editor edit = mSpConfig.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * 将value值保存到mSpConfig中
	 * 
	 * @param key
	 *            Boolean变量的键值
	 * @param value
	 *            Boolean变量的值
	 */
	protected void setConfigBoolean(String key, boolean value) {
		SharedPreferences.Editor edit = mSpConfig.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * 将Int型的value值保存到全局变量中.
	 * 
	 * @param key
	 *            变量键值
	 * @param value
	 *            变量值
	 */
	protected void setConfigInt(String key, int value) {
		SharedPreferences.Editor edit = mSpConfig.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	/**
	 * 将字符串值保存到mSpChapterConfig中
	 * 
	 * @param key
	 *            健值
	 * @param value
	 *            值
	 */
	protected void setChapterConfigString(String key, String value) {
		SharedPreferences.Editor edit = mSpChapterConfig.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * 根据键值key从mSpChapterConfig获取字符串
	 * 
	 * @param key
	 *            键值
	 * @return value 值
	 */
	protected String getChapterConfigString(String key) {
		// A missing key reads as an empty string; getConfigInt and getConfigBoolean likewise
		// default to 0 and false.
		return mSpChapterConfig.getString(key, "");
	}

	/**
	 * 通过key获取mSpConfig中的字符串
	 * 
	 * @param key
	 *            字符串键
	 * @return value 字符串值
	 */
	protected String getConfigString(String key) {
		return mSpConfig.getString(key, "");
	}

	/**
	 * 获取Int型变量的值
	 * 
	 * @param key
	 *            变量的键值
	 * @return value 变量的值
	 */
	protected int getConfigInt(String key) {
		return mSpConfig.getInt(key, 0);
	}

	/**
	 * 获取Boolean型变量的值
	 * 
	 * @param key
	 *            变量的键值
	 * @return value
	 */
	protected boolean getConfigBoolean(String key) {
		return mSpConfig.getBoolean(key, false);
	}

	// 重写系统的onBackPressed返回键，使其实现再按一次退出应用的功能
	long exitTime = 0;

	@Override
	public void onBackPressed() {
		// With key -1, two back presses within 2000 ms end the process. For example, a first press
		// at t=10000 gives 10000-0 > 2000, so a toast shows and exitTime becomes 10000. A press at
		// 11500 (diff 1500) then calls System.exit(0), while one at 12500 (diff 2500) only shows
		// the toast again.
		if (MenuFragment.key==-1) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
		} else {
			// Any other key is reset to -1 before MainActivity starts, so the next onResume and
			// back press take the key == -1 branches.
			MenuFragment.key=-1;
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}

	}
}
