/*
 * Shows the lecture articles of all channels in a swipeable list, with a title bar and a channel
 * picker popup. onCreate sets up the title bar and pager, then requests the channel list. On
 * success, each channel's articles are tagged with the channel name and merged into one shared
 * list, and a list page is added to the pager. Every page adapter reads that same merged newslist,
 * and a refresh through the pager adapter redraws the page at the current index. The title bar's
 * right button toggles a popup of channels that moves the pager to the chosen channel's index;
 * tapping a row opens the lecture detail screen.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.bean.NewsBean;
import com.elroro.ophthalmology.model.Info_listModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.elroro.ophthalmology.view.XListView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LectureActivity extends BaseActivity {
    TitleBar mBar;
    TextView titlebar_centerview;
    private Animation translateAnimation = null;
    private ImageView[] imageViews;
    /**
     * Channels from the last non-null parse. It stays empty until the first success, and while
     * empty the title-bar button shows a toast instead of the popup.
     */
    private List<Info_listModel> mInfo_listModels = new ArrayList<Info_listModel>();
    private LinearLayout mPopupwindow, mGallery_Layout;
    private ViewPager mViewPager;
    private MyViewPagerAdapter mViewPagerAdapter;
    /**
     * Flat list of every channel's articles in channel order, each carrying its channel name; all
     * MyAdapter instances read this one list.
     */
    private ArrayList<NewsBean> newslist = new ArrayList<NewsBean>();

    /**
     * Pager pages, kept index-aligned with mMyAdapterList because getListItemView appends to one
     * and its caller appends to the other.
     */
    private List<View> mListViews = new ArrayList<View>();
    /**
     * One list adapter per page at the same index; the pager adapter's notifyDataSetChanged looks
     * up the current page's adapter here, so an entry must exist for the current item before it is
     * called.
     */
    private List<MyAdapter> mMyAdapterList = new ArrayList<MyAdapter>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture);
        // Order matters: the request callback started by getDate uses mViewPager and
        // mViewPagerAdapter, which initView sets.
        initTitle();
        initView();
        getDate();
    }

    /**
     * Loads all channels in one request. The loading view is hidden on success and shows its
     * network error on failure.
     */
    private void getDate() {
        setWaitVisble();
        NetUtil.get_LECTURE_LIST(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                setWaitGone();
                try {
                    String responseSting = new String(bytes, "UTF-8");
                    Log.e("responseSting", responseSting);
                    // A non-null result replaces the channel list. If the parser returns null, nothing below
                    // runs and newslist keeps its old contents.
                    List<Info_listModel> parsed = ParserJson.Info_listParser(responseSting);
                    if (parsed != null) {
                        mInfo_listModels = parsed;
                        newslist.clear();
                        for (int j = 0; j < mInfo_listModels.size(); j++) {
                            // Channels with a null or empty article list add nothing. For example,
                            // channel A with 2 articles, B with none and C with 1 give a newslist
                            // of 3 items: A, A, C.
                            if (mInfo_listModels.get(j).getNewslist() != null && mInfo_listModels.get(j).getNewslist().size() > 0) {
                                for (int m = 0; m < mInfo_listModels.get(j).getNewslist().size(); m++) {
                                    // Stamps the channel name on each article so the row's content
                                    // line can show which channel it came from.
                                    mInfo_listModels.get(j).getNewslist().get(m).setChannel_name(mInfo_listModels.get(j).getChannel_name());
                                }
                                newslist.addAll(mInfo_listModels.get(j).getNewslist());
                            }

                        }
                        // Runs only after newslist is rebuilt, so the page adapters see the new
                        // data when they are notified.
                        InfalteView();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                SetNetError();
            }
        });
    }

    /**
     * Appends one list page per call and refreshes the pager. The loop body runs once, so after
     * one successful load the pager holds a single page at index 0.
     */
    private void InfalteView() {
        for (int i = 0; i < 1; i++) {

            View view = getListItemView();
            mListViews.add(view);
        }

        setWaitGone();
        // Keeps every page alive off screen, so no page is destroyed and inflated again while
        // swiping.
        mViewPager.setOffscreenPageLimit(mListViews.size());
        // Goes through the overridden notifyDataSetChanged, which also refreshes the list adapter
        // of the current page.
        mViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates a page holding an XListView with pull refresh and pull load turned off. It also
     * registers a new MyAdapter at the end of mMyAdapterList, matching the index the caller gives
     * the view in mListViews.
     */
    private View getListItemView() {
        View view = getLayoutInflater().inflate(R.layout.activity_viewpager_list_item, null);
        XListView list = (XListView) view.findViewById(R.id.xlist);
        list.setPullLoadEnable(false);
        list.setPullRefreshEnable(false);
        MyAdapter myAdapter = new MyAdapter();
        mMyAdapterList.add(myAdapter);
        list.setAdapter(myAdapter);
        return view;
    }

    private void SetNetError() {
        ((LoadingView) findViewById(R.id.LoadingView)).SetNetErro();
    }

    private void setWaitVisble() {
        ((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
    }

    private void setWaitGone() {
        ((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.GONE);
    }

    private void initView() {
        mGallery_Layout = (LinearLayout) findViewById(R.id.id_gallery);
        mPopupwindow = (LinearLayout) findViewById(R.id.popupwindow);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPagerAdapter = new MyViewPagerAdapter();
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initTitle() {
        mBar = (TitleBar) findViewById(R.id.titleactionbar);
        titlebar_centerview = (TextView) findViewById(R.id.titlebar_centerview);
        titlebar_centerview.setText("惟视讲堂");
        mBar.setRigtHide();
        Button titlebar_rightview = (Button) findViewById(R.id.titlebar_rightview);
        titlebar_rightview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInfo_listModels.size() > 0) {
                    if (mInfo_listModels.size() > 0) {

                        // The same button toggles, so a tap while the popup is visible closes it.
                        if (mPopupwindow.getVisibility() == View.VISIBLE) {
                            dismissPop();
                        } else {
                            showPop();

                            for (int i = 0; i < mInfo_listModels.size(); i++) {
                                final Info_listModel channeModel = mInfo_listModels.get(i);
                                // Inflating with the parent but attachToRoot false applies the
                                // gallery's layout params without attaching the view; it is added
                                // explicitly below.
                                View view1 = LayoutInflater.from(LectureActivity.this).inflate(R.layout.gallery_item, mGallery_Layout, false);
                                final TextView textView = (TextView) view1.findViewById(R.id.textView);
                                // The tag holds the channel position, which is read back on click
                                // to pick the pager page.
                                textView.setTag(i);
                                textView.setTextColor(Color.BLACK);
                                // Color.parseColor throws IllegalArgumentException for a string it
                                // cannot read, so bgcolor must be a form such as #RRGGBB or a
                                // named color. A null bgcolor keeps the layout's own background.
                                if (channeModel.getBgcolor() != null) {
                                    textView.setBackgroundColor(Color.parseColor(channeModel.getBgcolor()));
                                }
                                textView.setText(channeModel.getChannel_name());
                                mGallery_Layout.addView(view1);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dismissPop();
                                        int index = (int) (textView.getTag());
                                        // ViewPager clamps an index past its last page, so with a
                                        // single page every channel entry lands on page 0.
                                        mViewPager.setCurrentItem(index);
                                    }
                                });
                            }

                            // Tapping the popup's own area outside a channel entry closes it.
                            mPopupwindow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dismissPop();
                                }
                            });

                        }
                    } else {
                        Toast.makeText(LectureActivity.this, "暂无分类", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LectureActivity.this, "暂无分类", Toast.LENGTH_SHORT).show();
                }
            }
        });
        View addview = findViewById(R.id.titlebar_add);
        addview.setVisibility(View.INVISIBLE);

    }

    /**
     * Rebuilds one indicator dot per channel in viewGroup, clearing old dots first. With 3
     * channels it yields focused, unfocused, unfocused, each dot with a 10 pixel left margin.
     */
    private void init_zhishi() {
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        viewGroup.removeAllViews();
        // 定义一个ImageView数组
        imageViews = new ImageView[mInfo_listModels.size()];
        for (int i = 0; i < mInfo_listModels.size(); i++) {
            LinearLayout.LayoutParams mmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mmParams.setMargins(10, 0, 0, 0);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new RadioGroup.LayoutParams(15, 15));
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            viewGroup.addView(imageViews[i], mmParams);
        }
    }

    /**
     * Swaps the right button icon and slides the popup in; the caller fills the gallery, as the
     * title-bar handler does.
     */
    private void showPop() {
        mBar.setRigtBackground(R.drawable.icon_r);
        mPopupwindow.setVisibility(View.VISIBLE);
        translateAnimation = AnimationUtils.loadAnimation(LectureActivity.this, R.anim.popshow_anim);
        mPopupwindow.startAnimation(translateAnimation);
    }

    /**
     * Starts the hide animation, then hides the popup and removes its channel entries, so the next
     * opening rebuilds them from mInfo_listModels without duplicates.
     */
    private void dismissPop() {
        mBar.setRigtBackground(R.drawable.icon_r_white);
        translateAnimation = AnimationUtils.loadAnimation(LectureActivity.this, R.anim.pophidden_anim);
        mPopupwindow.startAnimation(translateAnimation);
        mPopupwindow.setVisibility(View.GONE);
        mGallery_Layout.removeAllViews();
    }

    /**
     * Serves the views from mListViews directly, and each page's view is also its own key object.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returning the view itself lets isViewFromObject match pages by identity.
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

        @Override
        public void notifyDataSetChanged() {
            // Refreshes the list on the current page before the pager re-checks its pages. This
            // needs an adapter at the current index, which is why InfalteView adds a page first.
            mMyAdapterList.get(mViewPager.getCurrentItem()).notifyDataSetChanged();
            super.notifyDataSetChanged();
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private int mPreIndex = -1;

        /**
         * Each page selection refreshes the list of the newly current page through the pager
         * adapter.
         */
        public void onPageSelected(int index) {

            System.out.println("----------------------->" + index);
            mViewPagerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    /**
     * Row adapter for one pager page. Every instance reads the activity's shared newslist, so all
     * pages show the same merged articles.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newslist != null ? newslist.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return newslist != null ? newslist.get(i) : i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final MyHolder myholder;
            // Rows are recycled through a MyHolder kept in the view tag, so the child lookups run
            // only when a row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(LectureActivity.this).inflate(R.layout.activity_lecture_list_item, null);
                myholder = new MyHolder();
                myholder.im = (ImageView) view.findViewById(R.id.im);
                myholder.title = (TextView) view.findViewById(R.id.title);
                myholder.time = (TextView) view.findViewById(R.id.time);
                myholder.content = (TextView) view.findViewById(R.id.content);
                myholder.zan = (TextView) view.findViewById(R.id.zan);
                myholder.root = (LinearLayout) view.findViewById(R.id.root);
                view.setTag(myholder);
            } else {
                myholder = (MyHolder) view.getTag();
            }
            final NewsBean mBean = newslist.get(i);
            // A null or empty image path falls back to the app logo. Otherwise the relative path
            // is appended to Constant.SERVER_HOST and loaded by the base activity's image loader.
            if (TextUtils.isEmpty(mBean.getTitle_img())) {
                myholder.im.setImageResource(R.drawable.logo);
            } else {
                LectureActivity.this.mImagetLoader.displayImage(Constant.SERVER_HOST + mBean.getTitle_img(), myholder.im);
            }
            myholder.title.setText(mBean.getTitle());
            myholder.time.setText(mBean.getRelease_date());
            // The content line shows the channel name stamped in getDate, not article text.
            myholder.content.setText(mBean.getChannel_name());
            // Concatenating with an empty string makes the count text; an int passed to setText
            // would be read as a string resource id.
            myholder.zan.setText(mBean.getComment_num() + "");
            // The listener is replaced on every bind, so a recycled row opens the article it
            // currently shows.
            myholder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    // The detail screen receives only the article id, under the ListView_id key.
                    intent.putExtra("ListView_id", mBean.getId());
                    intent.setClass(LectureActivity.this, LectureDetailsActivity.class);
                    startActivity(intent);

                }
            });
            return view;
        }

        /**
         * Opens the image viewer, passing the whole url array under image_urls and the starting
         * position under image_index.
         */
        private void imageBrower(int position, String[] urls) {
            Intent intent = new Intent(LectureActivity.this, ImagePagerActivity.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", position);
            LectureActivity.this.startActivity(intent);
        }

        class MyHolder {
            ImageView im;
            TextView title;
            TextView time;
            TextView content;
            TextView zan;
            LinearLayout root;
        }
    }
}
