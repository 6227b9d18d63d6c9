/*
 * Shows a community feed as a ViewPager of post lists: page 0 holds the latest posts, and each
 * later page holds one channel. Those channels are listed in the first response. The first request
 * fills the bean at page 0 and adds one empty bean and one new page view per channel. Selecting a
 * page, by swiping, picking from the channel popup or returning from request code 100, fetches
 * that page's posts into its slot and refreshes its list. The lists mList, mListViews and
 * mMyAdapterList are kept aligned by page position, so index i in each describes the same page.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.adapter.AnimateFirstDisplayListener;
import com.elroro.ophthalmology.adapter.MyGridAdapter;
import com.elroro.ophthalmology.bean.CommunityBean;
import com.elroro.ophthalmology.model.ChanneModel;
import com.elroro.ophthalmology.model.CommunityContentModel;
import com.elroro.ophthalmology.model.CommunityModel;
import com.elroro.ophthalmology.model.Content_attModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.ImageUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.NoScrollGridView;
import com.elroro.ophthalmology.view.RoundImageView;
import com.elroro.ophthalmology.view.TitleBar;
import com.elroro.ophthalmology.view.XListView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Activity that owns the pager, the channel popup, the page indicator dots and the per-page list
 * adapters.
 */
public class CommunityActivity extends BaseActivity {
    TitleBar mBar;
    TextView titlebar_centerview;
    private LinearLayout mPopupwindow;
    private LinearLayout mGallery_Layout;
    private MyViewPagerAdapter mViewPagerAdapter;
    private ImageView mFaqi;

    private AnimateFirstDisplayListener mAnimateFirstDisplayListener;
    private Animation translateAnimation = null;

    /**
     * Page beans by pager position. Slot 0 also supplies the channel list that maps pages 1..n to
     * channel ids.
     */
    private List<CommunityBean> mList = new ArrayList<>();
    /**
     * Page views by pager position. MyViewPagerAdapter hands these out directly, so getCount is
     * this list's size.
     */
    private List<View> mListViews = new ArrayList<>();//view数组
    /**
     * List adapters by pager position. Each MyAdapter fixes its page index from this list's size
     * when it is created.
     */
    private List<MyAdapter> mMyAdapterList = new ArrayList<>();//viewpager-adapter集合

    /**
     * Page position last picked from the channel popup. It is read back from the tapped image's
     * tag.
     */
    private int mIndex = 0;
    private ViewPager mViewPager;
    /**
     * One indicator dot per page, rebuilt by init_zhishi whenever the page count changes.
     */
    private ImageView[] imageViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
        // Page 0 must exist before initDataForCommunity runs: setWaitVisble and the pager
        // adapter's notify both look up the current item, which is 0, in these lists.
        View view = getListItemView();
        mListViews.add(view);
        initTitle();
        initView();
        initDataForCommunity();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initDataForCommunity() {
        // The pager adapter's notify also notifies the list adapter of the current page, so
        // mMyAdapterList needs an entry at index 0 here.
        mViewPagerAdapter.notifyDataSetChanged();
        //create list0;
        setWaitVisble();
        NetUtil.get_community(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    setWaitGone();
                    String responseSting = new String(responseBody, "UTF-8");
                    System.out.println("responseSting->" + responseSting);
                    CommunityBean communityBean = ParserJson.CommunityParser(responseSting);
                    // The parsed feed becomes page 0. Each channel then gets a placeholder bean
                    // and a fresh page view at the same index, filled when that page is selected.
                    // With 3 channels, mList, mListViews and mMyAdapterList each end with 4
                    // entries.
                    mList.add(communityBean);
                    for (int i = 0; i < communityBean.getChanneList().size(); i++) {
                        mList.add(new CommunityBean());
                        View view = getListItemView();
                        mListViews.add(view);
                    }
                    setWaitGone();
                    // Rebuilds the dots now that the page count is known. Before this there was
                    // only one.
                    init_zhishi();
                    mViewPagerAdapter.notifyDataSetChanged();
                    // The offscreen limit equals the page count, so the pager keeps every page
                    // attached instead of destroying distant ones.
                    mViewPager.setOffscreenPageLimit(mListViews.size());

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The error goes to whichever page is current when the response arrives.
                SetNetError();
            }
        });


    }

    /**
     * Inflates one pager page with its loading view showing and pull refresh and load-more turned
     * off. It also creates that page's list adapter. The view must be appended to mListViews in
     * the same call order so the view's position matches the adapter's mPage.
     */
    private View getListItemView() {
        View view = getLayoutInflater().inflate(R.layout.viewpager_list_item, null);
        XListView list = (XListView) view.findViewById(R.id.xlist);
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.LoadingView);
        loadingView.setVisibility(View.VISIBLE);
        list.setPullLoadEnable(false);
        list.setPullRefreshEnable(false);
        MyAdapter myAdapter = new MyAdapter();
        // Registering before the next getListItemView call is what gives each adapter a distinct
        // page index: 0, 1, 2, and so on.
        mMyAdapterList.add(myAdapter);
        list.setAdapter(myAdapter);
        return view;
    }

    /**
     * The error and wait indicators act on the page currently shown.
     */
    private void SetNetError() {
        // Requires a page view at the pager's current index.
        View view = mListViews.get(mViewPager.getCurrentItem());
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.LoadingView);
        loadingView.SetNetErro();
    }

    //去除加载
    private void setWaitGone() {
        View view = mListViews.get(mViewPager.getCurrentItem());
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.LoadingView);
        loadingView.setVisibility(View.GONE);
    }

    //加载中
    private void setWaitVisble() {
        View view = mListViews.get(mViewPager.getCurrentItem());
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.LoadingView);
        loadingView.setVisibility(View.VISIBLE);
    }

    //list
    private void initDataForCommunityList0() {
        // Reloads the latest feed into slot 0 in place. The page count and the other pages stay as
        // they are, even if the new response lists different channels.
        setWaitVisble();
        NetUtil.get_community(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseSting = new String(responseBody, "UTF-8");
                    System.out.println("responseSting-->" + responseSting);
                    CommunityBean communityBean = ParserJson.CommunityParser(responseSting);
                    mList.set(0, communityBean);
                    ((LoadingView) mListViews.get(0).findViewById(R.id.LoadingView)).setVisibility(View.GONE);
                    mMyAdapterList.get(0).notifyDataSetChanged();
                    mViewPagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    ((LoadingView) mListViews.get(0).findViewById(R.id.LoadingView)).SetNetErro();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SetNetError();
            }
        });

    }

    //列表
    private void initDataForCommunityList(int id, final int index) {
        setWaitVisble();
        NetUtil.get_communityList(id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseSting = new String(responseBody, "UTF-8");
                    System.out.println("responseSting-->" + responseSting);
                    CommunityBean communityBean1 = ParserJson.CommunityParser(responseSting);
                    // Replaces the placeholder or an older bean for this page. The page's loading
                    // view is then hidden and its own adapter refreshed.
                    mList.set(index, communityBean1);
                    ((LoadingView) mListViews.get(index).findViewById(R.id.LoadingView)).setVisibility(View.GONE);
                    mMyAdapterList.get(index).notifyDataSetChanged();
                    mViewPagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    ((LoadingView) mListViews.get(index).findViewById(R.id.LoadingView)).SetNetErro();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SetNetError();
            }
        });

    }

    private void initView() {
        mGallery_Layout = (LinearLayout) findViewById(R.id.id_gallery);
        mPopupwindow = (LinearLayout) findViewById(R.id.popupwindow);
        // The pager adapter is attached before any data arrives, so getCount is 1 at first, from
        // the page view added in onCreate.
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPagerAdapter = new MyViewPagerAdapter();
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(0);
        // Page selection drives the per-page loads and updates the dots and the title.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mFaqi = (ImageView) findViewById(R.id.faqi);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is used both for posting and for opening a post's details. On return
        // the current page is reloaded whatever the resultCode is.
        if (requestCode == 100) {
            int index = mViewPager.getCurrentItem();
            if (index == 0) {
                initDataForCommunityList0();
            } else {
                // Page positions are shifted by one against the channel list, because page 0 is
                // the latest feed. For example, page 2 uses channel list entry 1.
                int id = mList.get(0).getChanneList().get(index - 1).getChannel_id();
                initDataForCommunityList(id, index);
            }
            mViewPagerAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTitle() {
        mBar = (TitleBar) findViewById(R.id.titleactionbar);
        //左边选项
        Button titlebar_leftview = (Button) findViewById(R.id.titlebar_leftview);
        titlebar_leftview.setBackgroundResource(R.drawable.icon_menu);
        titlebar_leftview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button goes to MainActivity and finishes this screen.
                Intent intent = new Intent(CommunityActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        //标题
        titlebar_centerview = (TextView) findViewById(R.id.titlebar_centerview);
        titlebar_centerview.setText("最新");
        //右边选项
        Button titlebar_rightview = (Button) findViewById(R.id.titlebar_rightview);
        titlebar_rightview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup toggles only after the feed has loaded with at least one channel.
                // Otherwise a toast says there are no categories.
                if (mList.size() > 0) {
                    List<ChanneModel> list = mList.get(0).getChanneList();
                    if (list.size() > 0) {
                        if (mPopupwindow.getVisibility() == View.VISIBLE) {
                            dismissPop();
                        } else {
                            showPop();
                            // Builds size + 1 entries. Entry 0 is a made-up "latest" channel with
                            // id -1, and entry i is channel i - 1. Each tag equals a pager
                            // position, so 2 channels give tags 0, 1 and 2.
                            for (int i = 0; i < (list.size() + 1); i++) {
                                ChanneModel channeModel;
                                if (i == 0) {
                                    channeModel = new ChanneModel();
                                    channeModel.setChannel_id(-1);
                                    channeModel.setChannel_name("最新");
                                } else {
                                    channeModel = list.get(i - 1);
                                }
                                View view = LayoutInflater.from(CommunityActivity.this).inflate(R.layout.gallery_item, mGallery_Layout, false);
                                final ImageView textView = (ImageView) view.findViewById(R.id.textView);
                                textView.setTag(i);
                                ImageLoader.getInstance().displayImage(Constant.SERVER_HOST + channeModel.getChannel_img(), textView, ImageUtil.getImageOptions(i), mAnimateFirstDisplayListener);
                                mGallery_Layout.addView(view);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissPop();
                                        // The index comes from the view's tag, because the loop
                                        // variable cannot be used inside the listener.
                                        mIndex = (Integer) textView.getTag();
                                        // When the page actually changes, setCurrentItem also
                                        // fires onPageSelected, which starts its own load for the
                                        // same page.
                                        mViewPager.setCurrentItem(mIndex);
                                        if (mIndex == 0) {
                                            initDataForCommunityList0();
                                        } else {
                                            int id = mList.get(0).getChanneList().get(mIndex - 1).getChannel_id();
                                            initDataForCommunityList(id, mIndex);
                                        }
                                        mViewPagerAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            // A tap on the popup backdrop closes the popup without changing pages.
                            mPopupwindow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissPop();
                                }
                            });
                        }
                    } else {
                        Toast.makeText(CommunityActivity.this, "暂无分类", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CommunityActivity.this, "暂无分类", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button faqi = (Button) findViewById(R.id.titlebar_add);
        faqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting requires a login and an authen value of exactly 1. The channel list goes
                // to SendCardActivity, and request code 100 reloads the current page on return.
                if (!Constant_new.isLogin()) {
                    ToastUtil.makeText(CommunityActivity.this, "请您注册应用");
                } else if (Constant_new.getAuthen() != 1) {
                    ToastUtil.makeText(CommunityActivity.this, "请您实名认证后应用");
                } else if (mList.isEmpty()) {
                    Toast.makeText(CommunityActivity.this, "暂无分类", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("sq_id", (Serializable) mList.get(0).getChanneList());
                    intent.setClass(CommunityActivity.this, SendCardActivity.class);
                    startActivityForResult(intent, 100);
                }
            }
        });
        // At this point only page 0 exists, so this builds a single dot. It is rebuilt after the
        // feed arrives.
        init_zhishi();
    }

    //指示图片
    private void init_zhishi() {
        // Clears and recreates every dot, with the first one focused regardless of the current
        // page. The margin params passed to addView replace the 15x15 params set on the image, so
        // the dots are wrap-content with a left margin of 10.
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        viewGroup.removeAllViews();
        imageViews = new ImageView[mListViews.size()];
        for (int i = 0; i < mListViews.size(); i++) {
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            margin.setMargins(10, 0, 0, 0);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            viewGroup.addView(imageViews[i], margin);
        }
    }

    //显示标签选择菜单
    private void showPop() {
        // Swaps the right title icon and slides the channel menu in. The menu's items are added by
        // the caller afterwards.
        mBar.setRigtBackground(R.drawable.icon_r);
        mPopupwindow.setVisibility(View.VISIBLE);
        translateAnimation = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
        mPopupwindow.startAnimation(translateAnimation);
    }

    //隐藏标签选择菜单
    private void dismissPop() {
        // The hide animation is started and the view is set GONE right after. The gallery is
        // emptied so the next showPop rebuilds its items without duplicates.
        mBar.setRigtBackground(R.drawable.icon_r_white);
        translateAnimation = AnimationUtils.loadAnimation(this, R.anim.pophidden_anim);
        mPopupwindow.startAnimation(translateAnimation);
        mPopupwindow.setVisibility(View.GONE);
        mGallery_Layout.removeAllViews();
    }

    /**
     * Reacts only to page selection. The scroll callbacks are left empty.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private int mPreIndex = -1;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Loads the newly selected page: the latest feed for page 0, otherwise the channel at
            // position arg0 - 1.
            if (arg0 == 0) {
                initDataForCommunityList0();
            } else {
                int id = mList.get(0).getChanneList().get(arg0 - 1).getChannel_id();
                initDataForCommunityList(id, arg0);
            }
            mViewPagerAdapter.notifyDataSetChanged();
            // Leaves only the dot at the selected position focused.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
            // The title shows "latest" on page 0 and the channel's name on other pages.
            if (arg0 == 0) {
                titlebar_centerview.setText("最新");
            } else if (arg0 > 0) {
                String str = mList.get(0).getChanneList().get(arg0 - 1).getChannel_name();
                titlebar_centerview.setText(str);
            }
        }

    }

    /**
     * Serves the prebuilt views from mListViews by position. isViewFromObject compares by identity
     * because instantiateItem returns the view itself as the key.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));//删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {  //这个方法用来实例化页卡
            container.addView(mListViews.get(position), 0);//添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();//返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void notifyDataSetChanged() {
            // Refreshes the current page's list before the pager, so the visible list redraws
            // whenever the pager is notified. This needs an adapter at the current index.
            mMyAdapterList.get(mViewPager.getCurrentItem()).notifyDataSetChanged();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Each instance reads the bean of its own page, fixed when getListItemView creates it.
     */
    class MyAdapter extends BaseAdapter {
        // getListItemView adds each adapter to mMyAdapterList right after creating it, so the
        // current size is this adapter's page position.
        private final int mPage = mMyAdapterList.size();

        @Override
        public int getCount() {
            // Returns zero rows while this page has no entry in mList or its entry is null.
            if (mList.size() > mPage) {
                if (mList.get(mPage) != null) {
                    return mList.get(mPage).getNewsList().size();
                } else {
                    return 0;
                }
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            // Returns the post at this position from this page's bean.
            if (mList.get(mPage) != null) {
                return mList.get(mPage).getNewsList().get(position);
            } else {
                return position;
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a new row inflates its views once and keeps them in the
         * tag, and a recycled row reuses them.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder myHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CommunityActivity.this).inflate(R.layout.community_list_item, null);
                myHolder = new MyHolder();
                myHolder.avator = (RoundImageView) convertView.findViewById(R.id.avator);
                myHolder.name = (TextView) convertView.findViewById(R.id.name);
                myHolder.noScrollGridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
                myHolder.time = (TextView) convertView.findViewById(R.id.time);
                myHolder.content = (TextView) convertView.findViewById(R.id.content);
                myHolder.root = (LinearLayout) convertView.findViewById(R.id.root);
                myHolder.zan = (TextView) convertView.findViewById(R.id.zan);
                myHolder.head_top = (RelativeLayout) convertView.findViewById(R.id.head_top);
                myHolder.rz_image = (ImageView) convertView.findViewById(R.id.rz_image);
                convertView.setTag(myHolder);
            } else {
                myHolder = (MyHolder) convertView.getTag();
            }
            // The position is bounded by getCount, which reads the size of this same news list.
            final CommunityContentModel communityContentModel = mList
                    .get(mPage).getNewsList().get(position).getContent();
            List<Content_attModel> content_att = mList
                    .get(mPage).getNewsList().get(position).getContent_att();
            //绑定数据
            String path;
            // A row with no avatar still calls displayImage, with null, so a recycled row does not
            // keep the previous row's avatar request.
            if (!TextUtils.isEmpty(communityContentModel.getAvatar())) {
                path = Constant.SERVER_HOST + communityContentModel.getAvatar();
                ImageLoader.getInstance().displayImage(path, myHolder.avator, ImageUtil.getImageOptions(), mAnimateFirstDisplayListener);
            } else {
                ImageLoader.getInstance().displayImage(null, myHolder.avator, ImageUtil.getImageOptions());
            }
            // An authen value of 0 hides the badge, and any other value shows it. The header
            // background below follows the same rule.
            if (communityContentModel.getAuthen() == 0) {
                myHolder.rz_image.setVisibility(View.GONE);
            } else {
                myHolder.rz_image.setVisibility(View.VISIBLE);
            }
            myHolder.name.setText(communityContentModel.getNickname());
            myHolder.time.setText(communityContentModel.getRelease_date());
            myHolder.content.setText(communityContentModel.getTxt());
            // The count field labelled zan shows the post's comment count.
            myHolder.zan.setText(communityContentModel.getComment_num() + "");
            // The attachment grid appears only when the post has attachments. Focus, clicking,
            // pressing and enabled are turned off on it, and a new MyGridAdapter is bound each
            // time the row is drawn.
            if (content_att.size() > 0) {
                myHolder.noScrollGridView.setVisibility(View.VISIBLE);
                myHolder.noScrollGridView.setFocusable(false);
                myHolder.noScrollGridView.setClickable(false);
                myHolder.noScrollGridView.setPressed(false);
                myHolder.noScrollGridView.setEnabled(false);
                myHolder.noScrollGridView.setAdapter(new MyGridAdapter(content_att, CommunityActivity.this));
            } else {
                myHolder.noScrollGridView.setVisibility(View.GONE);
            }
            //监听进入详情
            myHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("ListView_id", communityContentModel.getId());
                    intent.setClass(CommunityActivity.this, CommunityDetailsActivity.class);
                    startActivityForResult(intent, 100);
                }
            });

            //根据认证状态设置头部背景
            if (communityContentModel.getAuthen() == 0) {
                myHolder.head_top.setBackgroundResource(R.drawable.frz_list_item);
            } else {
                myHolder.head_top.setBackgroundResource(R.drawable.rz_list_item);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so getView finds them once per inflated row.
         */
        class MyHolder {
            RoundImageView avator;
            TextView name;
            NoScrollGridView noScrollGridView;
            TextView time;
            TextView content;
            LinearLayout root;
            TextView zan;
            RelativeLayout head_top;
            ImageView rz_image;
        }

        /**
         * Opens ImagePagerActivity with the image URLs and the index to start from.
         */
        private void imageBrower(int position, String[] urls) {
            Intent intent = new Intent(CommunityActivity.this, ImagePagerActivity.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", position);
            startActivity(intent);
        }
    }

}
