/*
 * Builds the home tab: a banner slideshow, a search bar, six shortcut buttons, a featured image,
 * and news and meeting lists, all filled from one home-data request. onCreateView wires the views
 * and calls loadHomeData, which parses the JSON response into the banners, newsList, meetings and
 * webPageBanner fields and redraws both lists through populateLists; pull-to-refresh repeats the
 * same request. Taps on the shortcuts, the two "more" links and the featured image all go through
 * onClick, which plays a press animation and starts the matching activity only when it ends. The
 * three lists are saved to and restored from the instance-state bundle, and the analytics page
 * calls wait until a view has been created.
 */
package com.elroro.ophthalmology.activity.home;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.CaseDiscussionActivity;
import com.elroro.ophthalmology.activity.CaseDiscussionDetailsActivity;
import com.elroro.ophthalmology.activity.EyeMeetingActivity;
import com.elroro.ophthalmology.activity.InfoDetailsActivity;
import com.elroro.ophthalmology.activity.InformationActivity;
import com.elroro.ophthalmology.activity.JournalContentDetailsActivity;
import com.elroro.ophthalmology.activity.LectureDetailsActivity;
import com.elroro.ophthalmology.activity.ScientificActivity;
import com.elroro.ophthalmology.activity.ScientificDetailsActivity;
import com.elroro.ophthalmology.activity.SearchHomeActivity;
import com.elroro.ophthalmology.activity.ShiGuangActivity;
import com.elroro.ophthalmology.activity.ShiGuangDetailsActivity;
import com.elroro.ophthalmology.activity.ToolsActivity;
import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.activity.WebViewActivity_meeting;
import com.elroro.ophthalmology.activity.talent.TalentAnsweredActivity;
import com.elroro.ophthalmology.activity.talent.TalentDetailActivity;
import com.elroro.ophthalmology.adapter.LunBoViewPagerAdapter_New;
import com.elroro.ophthalmology.bean.BannersBean;
import com.elroro.ophthalmology.bean.MeetingsBean;
import com.elroro.ophthalmology.bean.NewssBean;
import com.elroro.ophthalmology.utils.ToTopImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;
import unnamed.ImageLoader2;
import unnamed.ImageProcessor;
import unnamed.RoundedCornerDisplayer;

/**
 * Acts as its own click listener for the shortcut buttons, the featured-image layout and the two
 * "more" links, so one switch on view id in onClick routes them all.
 */
public class HomeFragment_One extends Fragment implements View.OnClickListener {

    private RelativeLayout searchLayout;

    private ImageButton zixunButton;
    private ImageButton bingliButton;
    private ImageButton meetingButton;
    private ImageButton keyanButton;
    private ImageButton toolsButton;
    private ImageButton shiguangButton;

    private RelativeLayout expertLayout;
    private LunBoViewPagerAdapter_New bannerAdapter;
    /**
     * Last parsed banner list; replaced only when a response has a non-empty banners array, and
     * saved across recreation under the key mBannersBeans.
     */
    private ArrayList<BannersBean> banners;
    private ImageView expertImage;
    private TextView zixunMore;
    private TextView meetingMore;
    private LinearLayout zixunList;
    private LinearLayout meetingList;
    /**
     * Rows shown in zixunList; like meetings, replaced only by a non-empty array, so an empty or
     * missing array in a later response keeps the previous rows.
     */
    private ArrayList<NewssBean> newsList;
    private ArrayList<MeetingsBean> meetings;
    /**
     * Item behind the featured image; stays null until a response carries a webPage object, and
     * while it is null a tap on expertLayout opens nothing.
     */
    private BannersBean webPageBanner;

    private PullToRefreshScrollView refreshScrollView;
    private ToTopImageView toTopImage;

    /**
     * Set in onCreateView so setUserVisibleHint skips the analytics calls for visibility changes
     * that arrive before the first view is created.
     */
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View homeView;

        // On recreation the three lists come back from the keys written by onSaveInstanceState;
        // they are not drawn here, but populateLists draws whatever the fields hold once the
        // request below succeeds, so restored lists show if the new response lacks those arrays.
        if (null != savedInstanceState) {
            banners = (ArrayList<BannersBean>) savedInstanceState.getSerializable("mBannersBeans");
            meetings = (ArrayList<MeetingsBean>) savedInstanceState.getSerializable("mMeetingsBeans");
            newsList = (ArrayList<NewssBean>) savedInstanceState.getSerializable("mNewssBeans");
        }

        viewCreated = true;


        homeView = inflater.inflate(R.layout.fragment_home_one, container, false);

        // The slideshow view is used as the banner adapter; loadHomeData hands it each freshly
        // parsed banner list through setData.
        bannerAdapter = (LunBoViewPagerAdapter_New) homeView.findViewById(R.id.slideshowView);
        searchLayout = (RelativeLayout) homeView.findViewById(R.id.bt_home_01_search);
        zixunButton = (ImageButton) homeView.findViewById(R.id.layout_zixun);
        bingliButton = (ImageButton) homeView.findViewById(R.id.layout_bingli);
        meetingButton = (ImageButton) homeView.findViewById(R.id.layout_meeting);
        keyanButton = (ImageButton) homeView.findViewById(R.id.layout_keyan);
        toolsButton = (ImageButton) homeView.findViewById(R.id.layout_tools);
        shiguangButton = (ImageButton) homeView.findViewById(R.id.layout_shiguang);

        expertLayout = (RelativeLayout) homeView.findViewById(R.id.layout_zhuanjiajieshuo);
        expertImage = (ImageView) homeView.findViewById(R.id.iv_zhuanjiajieshuo);
        zixunMore = (TextView) homeView.findViewById(R.id.tv_zixun_more);
        meetingMore = (TextView) homeView.findViewById(R.id.tv_meeting_more);
        zixunList = (LinearLayout) homeView.findViewById(R.id.layout_zixun_list);
        meetingList = (LinearLayout) homeView.findViewById(R.id.layout_meeting_list);

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), SearchHomeActivity.class);
                // Scene-transition options exist only from Lollipop (API 21); older devices get a
                // plain startActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity());
                    startActivity(it, options.toBundle());
                } else {
                    startActivity(it);
                }
            }
        });

        refreshScrollView = (PullToRefreshScrollView) homeView.findViewById(R.id.pull_refresh_scrollview);
        // Pulling the scroll view stamps the current time as the last-updated label and reruns the
        // same request as the first load; both response callbacks call onRefreshComplete to stop
        // the spinner.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                loadHomeData();
            }
        });

        toTopImage = (ToTopImageView) homeView.findViewById(R.id.imageView_to_top);
        // getRefreshableView returns the wrapped ScrollView, which is the view that actually
        // scrolls and receives the touches.
        final ScrollView scrollView = (ScrollView) refreshScrollView.getRefreshableView();
        // Each drag step lets ToTopImageView decide its own visibility from the inner ScrollView's
        // position; returning false leaves the event to the ScrollView so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    toTopImage.updateVisibility(scrollView);
                }
                return false;
            }
        });

        // Listeners are bound only after every findViewById above, since bindClickListeners
        // dereferences those fields.
        bindClickListeners();

        // Runs on every view creation, including after a restore, so the home data is requested
        // again each time.
        loadHomeData();

        return homeView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before onCreateView; until then no page start or end is
        // sent.
        if (!viewCreated) return;

        if (isVisibleToUser) {
            // Start and end use the same literal label so both calls name the same page.
            MobclickAgent.onPageStart("HomeFragment_One.this");
        } else {
            MobclickAgent.onPageEnd("HomeFragment_One.this");
        }
    }

    /**
     * All nine targets share this fragment's onClick, which tells them apart by view id; the
     * search bar and the list rows have their own listeners.
     */
    private void bindClickListeners() {
        zixunButton.setOnClickListener(this);
        bingliButton.setOnClickListener(this);
        meetingButton.setOnClickListener(this);
        keyanButton.setOnClickListener(this);
        toolsButton.setOnClickListener(this);
        shiguangButton.setOnClickListener(this);

        expertLayout.setOnClickListener(this);
        zixunMore.setOnClickListener(this);
        meetingMore.setOnClickListener(this);
    }

    private void loadHomeData() {
        ApiClient.getHomeData(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Stops the refresh spinner before parsing, so it stops even when parsing throws
                // below.
                refreshScrollView.onRefreshComplete();

                String content = null;
                try {
                    // Any exception from decoding or JSON parsing, including a
                    // NullPointerException when success is true but data is absent, goes to the
                    // catch at the end and is only printed.
                    content = new String(responseBody, "UTF-8");
                    JSONObject joResult = new JSONObject(content);
                    // A false or missing success flag shows the response's msg text as a toast
                    // instead of touching the lists.
                    if (joResult.optBoolean("success")) {
                        JSONObject data = joResult.optJSONObject("data");

                        JSONArray bannerArray = data.optJSONArray("banners");
                        // Empty or missing banners keep the previous list and leave the slideshow
                        // unchanged; a non-empty array builds a fresh list rather than appending
                        // to the old one.
                        if (null != bannerArray && bannerArray.length() > 0) {
                            banners = new ArrayList<>();
                            JSONObject bannerObject;
                            for (int i = 0; i < bannerArray.length(); i++) {
                                BannersBean bannersBean = new BannersBean();
                                // optJSONObject returns null for an element that is not an object,
                                // which makes the setters below throw and ends parsing in the
                                // catch.
                                bannerObject = bannerArray.optJSONObject(i);
                                // Missing keys fall back to the org.json defaults: 0 for optInt
                                // and an empty string for optString.
                                bannersBean.setId(bannerObject.optInt("id"));
                                bannersBean.setTitle(bannerObject.optString("title"));
                                bannersBean.setUrl(bannerObject.optString("url"));
                                bannersBean.setContentId(bannerObject.optInt("contentId"));
                                bannersBean.setCreateTime(bannerObject.optString("createTime"));
                                bannersBean.setFlag(bannerObject.optString("flag"));
                                bannersBean.setImg(bannerObject.optString("img"));
                                bannersBean.setPosition(bannerObject.optString("position"));
                                bannersBean.setType(bannerObject.optString("type"));
                                bannersBean.setUpdateTime(bannerObject.optString("updateTime"));
                                bannersBean.setContentUid(bannerObject.optString("contentUid"));
                                banners.add(bannersBean);
                            }

                            bannerAdapter.setData(banners, "");
                        }
                        JSONArray newsArray = data.optJSONArray("newss");
                        if (null != newsArray && newsArray.length() > 0) {
                            newsList = new ArrayList<>();
                            JSONObject newsObject;
                            for (int i = 0; i < newsArray.length(); i++) {
                                NewssBean newssBean = new NewssBean();
                                newsObject = newsArray.optJSONObject(i);
                                newssBean.setId(newsObject.optInt("id"));
                                newssBean.setInTime(newsObject.optString("inTime"));
                                newssBean.setTitle(newsObject.optString("title"));
                                newssBean.setTitleImg(newsObject.optString("titleImg"));
                                newssBean.setVisits(newsObject.optString("visits"));
                                newsList.add(newssBean);
                            }
                        }
                        JSONArray meetingArray = data.optJSONArray("meetings");
                        // Same rule as banners and news: only a non-empty meetings array replaces
                        // the field.
                        if (null != meetingArray && meetingArray.length() > 0) {
                            meetings = new ArrayList<>();
                            JSONObject meetingObject;
                            for (int i = 0; i < meetingArray.length(); i++) {
                                MeetingsBean meetingsBean = new MeetingsBean();
                                meetingObject = meetingArray.optJSONObject(i);
                                meetingsBean.setId(meetingObject.optInt("id"));
                                meetingsBean.setTitleImg(meetingObject.optString("titleImg"));
                                meetingsBean.setTitle(meetingObject.optString("title"));
                                meetingsBean.setAddress(meetingObject.optString("address"));
                                meetingsBean.setEndDate(meetingObject.optString("endDate"));
                                meetingsBean.setStartDate(meetingObject.optString("startDate"));
                                meetingsBean.setUrl(meetingObject.optString("url"));
                                meetingsBean.setVisits(meetingObject.optString("visits"));
                                meetings.add(meetingsBean);
                            }
                        }
                        // Runs for every successful response, redrawing from whatever the fields
                        // hold; with both arrays empty it rebuilds the previous rows.
                        populateLists();


                        //Web page
                        JSONObject webPageObject = data.optJSONObject("webPage");
                        // The featured item reuses BannersBean with the same keys as a banner, so
                        // onClick can route it by type; a missing webPage keeps the previous item.
                        if (null != webPageObject) {
                            webPageBanner = new BannersBean();
                            webPageBanner.setId(webPageObject.optInt("id"));
                            webPageBanner.setTitle(webPageObject.optString("title"));
                            webPageBanner.setUrl(webPageObject.optString("url"));
                            webPageBanner.setContentId(webPageObject.optInt("contentId"));
                            webPageBanner.setCreateTime(webPageObject.optString("createTime"));
                            webPageBanner.setFlag(webPageObject.optString("flag"));
                            webPageBanner.setImg(webPageObject.optString("img"));
                            webPageBanner.setPosition(webPageObject.optString("position"));
                            webPageBanner.setType(webPageObject.optString("type"));
                            webPageBanner.setUpdateTime(webPageObject.optString("updateTime"));
                            webPageBanner.setContentUid(webPageObject.optString("contentUid"));

                            // Same loader chain as the list rows in populateLists, but with the
                            // icon_default_zhong placeholder and expertImage as target.
                            ImageLoader2.with(getContext())
                                    .load(webPageBanner.getImg())
                                    .thumbnail(.1f)
                                    .placeholder(R.drawable.icon_default_zhong)
                                    .transform(new ImageProcessor[]{new RoundedCornerDisplayer(getContext(), 8, 0, RoundedCornerDisplayer.CornerType.ALL)})
                                    .into(expertImage);
                        }
                    } else {
                        ToastUtil.show(getActivity(), joResult.optString("msg"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network failure only the spinner stops; the fields and rows from the last
                // success stay as they were.
                refreshScrollView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match the ones read in onCreateView; a list that was never loaded is stored as null
        // and comes back as null.
        outState.putSerializable("mBannersBeans", banners);
        outState.putSerializable("mMeetingsBeans", meetings);
        outState.putSerializable("mNewssBeans", newsList);
        super.onSaveInstanceState(outState);
    }

    private void populateLists() {
        // Clearing first keeps rows from piling up, since this runs after every successful load or
        // refresh.
        zixunList.removeAllViews();
        meetingList.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View articleLayout;
        View meetingLayout;
        // With a null or empty newsList the news section stays empty; the meeting section is
        // handled on its own below.
        if (null != newsList && newsList.size() > 0) {
            int count = newsList.size();
            for (int i = 0; i < count; i++) {
                // Inflated without a parent, so the root's layout_ attributes are ignored and
                // addView gives the row the LinearLayout's default params.
                articleLayout = inflater.inflate(R.layout.item_list_default, null);
                ImageView iconImageView = (ImageView) articleLayout.findViewById(R.id.iv_item_home);
                TextView titleTextView = (TextView) articleLayout.findViewById(R.id.tv_item_home_title);
                TextView scanCountTextView = (TextView) articleLayout.findViewById(R.id.tv_item_home_scan);
                TextView dateTextView = (TextView) articleLayout.findViewById(R.id.tv_item_home_time);
                // The same loader chain, with the same transform arguments, is used for meeting
                // rows and the featured image; change all three together to keep them alike.
                ImageLoader2.with(getContext())
                        .load(newsList.get(i).getTitleImg())
                        .thumbnail(.1f)
                        .placeholder(R.drawable.icon_default)
                        .transform(new ImageProcessor[]{new RoundedCornerDisplayer(getContext(), 8, 0, RoundedCornerDisplayer.CornerType.ALL)})
                        .into(iconImageView);
                titleTextView.setText(newsList.get(i).getTitle());
                dateTextView.setText(newsList.get(i).getInTime());
                scanCountTextView.setText(newsList.get(i).getVisits());
                zixunList.addView(articleLayout);
                // Copies the loop index into a final local for the click listener; the listener
                // reads newsList when tapped, and because each load rebuilds the rows the index
                // lines up with the list in the field.
                final int position = i;
                articleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(getActivity(), InfoDetailsActivity.class);
                        // Opens the article by its numeric id under the ListView_id extra.
                        it.putExtra("ListView_id", newsList.get(position).getId());
                        startActivity(it);
                    }
                });
            }
        }

        if (null != meetings && meetings.size() > 0) {
            int count = meetings.size();
            for (int i = 0; i < count; i++) {
                meetingLayout = inflater.inflate(R.layout.item_list_meetings, null);
                ImageView iconImageView = (ImageView) meetingLayout.findViewById(R.id.iv_item_meetings);
                TextView titleTextView = (TextView) meetingLayout.findViewById(R.id.tv_item_meetings_title);
                TextView addressTextView = (TextView) meetingLayout.findViewById(R.id.tv_item_meetings_hospital);
                TextView dateTextView = (TextView) meetingLayout.findViewById(R.id.tv_item_meetings_time);
                TextView scanCountTextView = (TextView) meetingLayout.findViewById(R.id.tv_item_meetings_chakanshu);
                ImageLoader2.with(getContext())
                        .load(meetings.get(i).getTitleImg())
                        .thumbnail(.1f)
                        .placeholder(R.drawable.icon_default)
                        .transform(new ImageProcessor[]{new RoundedCornerDisplayer(getContext(), 8, 0, RoundedCornerDisplayer.CornerType.ALL)})
                        .into(iconImageView);
                titleTextView.setText(meetings.get(i).getTitle());
                addressTextView.setText(meetings.get(i).getAddress());
                // Date range joined with two dashes: start A and end B show as A--B.
                dateTextView.setText(meetings.get(i).getStartDate() + "--" + meetings.get(i).getEndDate());
                scanCountTextView.setText(meetings.get(i).getVisits());
                meetingList.addView(meetingLayout);
                final int position = i;
                meetingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(getActivity(), WebViewActivity_meeting.class);
                        // Meeting rows pass the meeting id under id, the same extra the type 10
                        // featured item sends.
                        it.putExtra("id", meetings.get(position).getId());
                        startActivity(it);
                    }
                });
            }
        }
    }

    // Shrinks the clicked view, opens the matching screen when the animation ends, then bounces it back
    @Override
    public void onClick(final View view) {
        // The runnable is the press animation's end action, so navigation waits for the shrink to
        // finish and the release bounce starts only after the switch has run.
        animatePress(new Runnable() {
            @Override
            public void run() {
                switch (view.getId()) {
                    case R.id.layout_zixun: {
                        Intent it = new Intent(getActivity(), InformationActivity.class);
                        startActivity(it);
                        break;
                    }
                    case R.id.layout_bingli: {
                        Intent it = new Intent(getActivity(), CaseDiscussionActivity.class);
                        startActivity(it);
                        break;
                    }
                    case R.id.layout_meeting: {
                        Intent it = new Intent(getActivity(), EyeMeetingActivity.class);
                        startActivity(it);
                        break;
                    }
                    case R.id.layout_keyan: {
                        Intent it = new Intent(getActivity(), ScientificActivity.class);
                        startActivity(it);
                        break;
                    }
                    case R.id.layout_tools: {
                        Intent it = new Intent(getActivity(), ToolsActivity.class);
                        startActivity(it);
                        break;
                    }
                    case R.id.layout_shiguang: {
                        Intent it = new Intent(getActivity(), ShiGuangActivity.class);
                        startActivity(it);
                        break;
                    }
                    // The "more" links lead to the same list screens as the zixun and meeting
                    // buttons.
                    case R.id.tv_zixun_more: {
                        Intent it = new Intent(getActivity(), InformationActivity.class);
                        startActivity(it);
                        break;
                    }
                    case R.id.tv_meeting_more: {
                        Intent it = new Intent(getActivity(), EyeMeetingActivity.class);
                        startActivity(it);
                        break;
                    }
                    case R.id.layout_zhuanjiajieshuo: {
                        // break leaves the switch, not the runnable, so the view still bounces
                        // back even when no featured item has loaded.
                        if(webPageBanner == null) break;

                        // Type is a string code compared with equals; a null type opens nothing.
                        // Each branch picks the target activity and which field goes along:
                        // contentId for most, url for web pages, id for type 10 and contentUid for
                        // 17.
                        if (webPageBanner.getType() != null) {
                            if (webPageBanner.getType().equals("2")) {
                                Intent intent = new Intent(getActivity(), CaseDiscussionDetailsActivity.class);
                                intent.putExtra("ListView_id", webPageBanner.getContentId());
                                // FLAG_ACTIVITY_NEW_TASK is added in every featured-item branch
                                // but not for the shortcut buttons above.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("3")) {
                                Intent intent = new Intent(getActivity(), JournalContentDetailsActivity.class);
                                intent.putExtra("id", webPageBanner.getContentId());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("5")) {
                                Intent intent = new Intent(getActivity(), LectureDetailsActivity.class);
                                intent.putExtra("ListView_id", webPageBanner.getContentId());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("6")) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", webPageBanner.getUrl());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("8")) {
                                Intent intent = new Intent(getActivity(), ScientificDetailsActivity.class);
                                intent.putExtra("ListView_id", webPageBanner.getContentId());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("10")) {
                                Intent intent = new Intent(getActivity(), WebViewActivity_meeting.class);
                                // Type 10 sends the item's own id, not contentId, matching what a
                                // meeting row sends.
                                intent.putExtra("id", webPageBanner.getId());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("11")) {
                                Intent intent = new Intent(getActivity(), ShiGuangDetailsActivity.class);
                                intent.putExtra("id", webPageBanner.getContentId());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("12")) {
                                // Types 12 and 13 and any unlisted code all open WebADActivity
                                // with the url.
                                Intent intent = new Intent(getActivity(), WebADActivity.class);
                                intent.putExtra("url", webPageBanner.getUrl());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("13")) {
                                Intent intent = new Intent(getActivity(), WebADActivity.class);
                                intent.putExtra("url", webPageBanner.getUrl());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("14")) {
                                Intent intent = new Intent(getActivity(), InfoDetailsActivity.class);
                                intent.putExtra("ListView_id", webPageBanner.getContentId());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("15")) {
                                // Types "15" and "16" open the same screen: contentId under "id" for
                                // 15, for 16 the url, a link weishidoctor://?id=N, as the data.
                                Intent intent = new Intent(getActivity(), TalentAnsweredActivity.class);
                                intent.putExtra("id", webPageBanner.getContentId());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("16")) {
                                Intent intent = new Intent(getActivity(), TalentAnsweredActivity.class);
                                intent.setData(Uri.parse(webPageBanner.getUrl()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (webPageBanner.getType().equals("17")) {
                                Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
                                // Type 17 is the only branch keyed by the string contentUid, sent
                                // as qAUid.
                                intent.putExtra("qAUid", webPageBanner.getContentUid());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                // Fallback for any non-null type not listed above, for example
                                // "1", "4" or "7".
                                Intent intent = new Intent(getActivity(), WebADActivity.class);
                                intent.putExtra("url", webPageBanner.getUrl());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                        break;
                    }
                }

                // Runs after any branch, including no match, restoring the view to full size.
                animateRelease(view);
            }
        }, view);
    }

    /**
     * Scales to 90% with a fast-out-slow-in curve; withEndAction runs endAction once this
     * animation ends.
     */
    private void animatePress(Runnable endAction, View target) {
        ViewCompat.animate(target)
                .scaleX(.9f)
                .scaleY(.9f)
                .setInterpolator(new FastOutSlowInInterpolator())
                .withEndAction(endAction)
                .start();
    }

    /**
     * Returns to scale 1 with a bounce; it has no end action, so nothing else waits on it.
     */
    private void animateRelease(View target) {
        ViewCompat.animate(target)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new BounceInterpolator())
                .start();
    }

    @Override
    public void onDestroy() {
        // toTopImage is null if onCreateView never ran; release is called before super.onDestroy.
        if (null != toTopImage) {
            toTopImage.release();
        }
        super.onDestroy();
    }
}
