/*
 * Builds a home screen with a banner pager, five shortcut buttons and two lists, lecture rows and
 * question rows, all filled from one home-page request. onCreateView restores the three data lists
 * from the saved Bundle, binds views and listeners, and loads at once only if the page is already
 * visible. After that, becoming visible or pulling to refresh calls loadHomeData again.
 * loadHomeData parses the JSON into the banners, classRooms and questions fields and then calls
 * renderLists, which rebuilds the rows. Button taps play a shrink animation, navigate once it
 * ends, and then scale the button back.
 */
package com.elroro.ophthalmology.activity.home;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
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

import com.elroro.ophthalmology.activity.GuideActivity;
import com.elroro.ophthalmology.activity.LectureActivity;
import com.elroro.ophthalmology.activity.LectureDetailsActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.SearchHomeActivity;
import com.elroro.ophthalmology.activity.ShouCeActivity;
import com.elroro.ophthalmology.activity.GraphActivity;
import com.elroro.ophthalmology.activity.talent.TalentActivity;
import com.elroro.ophthalmology.activity.talent.TalentAnsweredActivity;
import com.elroro.ophthalmology.adapter.LunBoViewPagerAdapter_New;
import com.elroro.ophthalmology.bean.BannersBean;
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
import unnamed.DialogUtil;
import unnamed.ImageLoader2;
import unnamed.ImageProcessor;
import unnamed.CircleTransformation;
import unnamed.QaUser;
import unnamed.Question;
import unnamed.RoundedCornerDisplayer;
import unnamed.ToastUtil;
import unnamed.UserSession;

public class HomeFragment_Two extends Fragment implements View.OnClickListener {
    /**
     * Although typed as an adapter, this is looked up as a view in onCreateView and receives the
     * parsed banner list through setData.
     */
    private LunBoViewPagerAdapter_New bannerAdapter;
    private RelativeLayout searchLayout;
    private ImageButton lectureButton;
    private ImageButton manualButton;
    private ImageButton guideButton;
    private ImageButton atlasButton;
    private ImageButton talentButton;
    private TextView lectureMoreText;
    private LinearLayout lectureListLayout;
    private RelativeLayout talentMoreLayout;
    private TextView talentMoreText;
    private LinearLayout talentListLayout;
    private PullToRefreshScrollView refreshScrollView;
    /**
     * Kept in a field so the dialog's own button listeners, built before the dialog exists, can
     * dismiss it when clicked.
     */
    private Dialog loginDialog;
    private ToTopImageView toTopButton;
    /**
     * These three lists are replaced only when the server sends a non-empty array for them;
     * otherwise the previous contents stay. They are also saved to and restored from the instance
     * Bundle.
     */
    private ArrayList<BannersBean> banners;
    private ArrayList<Question> questions;
    private ArrayList<NewssBean> classRooms;
    /**
     * Set in onCreateView and never reset, so setUserVisibleHint ignores visibility changes that
     * arrive before the views are bound.
     */
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored lists are held but not drawn here; only a successful loadHomeData calls
        // renderLists and setData.
        if (savedInstanceState != null) {
            banners = (ArrayList<BannersBean>) savedInstanceState.getSerializable("mBannersBeans");
            questions = (ArrayList<Question>) savedInstanceState.getSerializable("mQuestions");
            classRooms = (ArrayList<NewssBean>) savedInstanceState.getSerializable("mClassRooms");
        }
        viewCreated = true;
        View view = inflater.inflate(R.layout.fragment_home_two, container, false);

        bannerAdapter = (LunBoViewPagerAdapter_New) view.findViewById(R.id.slideshowView);
        searchLayout = (RelativeLayout) view.findViewById(R.id.bt_home_01_search);
        lectureButton = (ImageButton) view.findViewById(R.id.layout_jiangtang);
        manualButton = (ImageButton) view.findViewById(R.id.layout_shouce);
        guideButton = (ImageButton) view.findViewById(R.id.layout_zhinan);
        atlasButton = (ImageButton) view.findViewById(R.id.layout_tupu);
        talentButton = (ImageButton) view.findViewById(R.id.bt_yuanzhuo);
        lectureMoreText = (TextView) view.findViewById(R.id.tv_jiangtang_more);
        lectureListLayout = (LinearLayout) view.findViewById(R.id.layout_jiangtang_list);
        talentMoreText = (TextView) view.findViewById(R.id.tv_yuanzhuo_more);
        talentListLayout = (LinearLayout) view.findViewById(R.id.layout_yuanzhuo_list);
        talentMoreLayout = (RelativeLayout) view.findViewById(R.id.rl_yuanzhuo_more);

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), SearchHomeActivity.class);
                // makeSceneTransitionAnimation exists only from Lollipop, so older devices start
                // the search screen without a transition.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    ActivityOptions optionsCompat=ActivityOptions.makeSceneTransitionAnimation(getActivity());
                    startActivity(intent,optionsCompat.toBundle());
                }else {
                    startActivity(intent);
                }


            }
        });

        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // The refresh spinner is stopped inside loadHomeData's success and failure
                // callbacks, so it ends whatever the outcome.
                loadHomeData();
            }
        });

        toTopButton = (ToTopImageView) view.findViewById(R.id.imageView_to_top);
        final ScrollView scrollView = (ScrollView) refreshScrollView.getRefreshableView();
        // Returning false leaves the touch to the scroll view, so scrolling still works. The
        // to-top button rechecks the position only on move events.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    toTopButton.checkScroll(scrollView);
                }
                return false;
            }
        });

        bindClickListeners();

        // A visibility hint that arrived before the view existed was dropped by the viewCreated
        // guard, so a page that is already visible must fetch here.
        if (getUserVisibleHint()) {
            loadHomeData();
        }

        return view;
    }

    /**
     * The pager can call this before and after the view exists. The viewCreated guard stops
     * loadHomeData from touching views that are still null. Becoming visible is the only trigger
     * for a load besides pull-to-refresh, so onCreateView fetches only when the page is already visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!viewCreated)
            return;

        if (isVisibleToUser) {
            loadHomeData();
            // The start and end events use the same page name, so the analytics library can pair
            // them into one visit.
            MobclickAgent.onPageStart("HomeFragment_Two.this");
        } else {
            MobclickAgent.onPageEnd("HomeFragment_Two.this");
        }
    }

    private void bindClickListeners() {
        lectureButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        guideButton.setOnClickListener(this);
        atlasButton.setOnClickListener(this);
        talentButton.setOnClickListener(this);
        lectureMoreText.setOnClickListener(this);
        talentMoreText.setOnClickListener(this);
    }

    /**
     * Every call issues a new request. The success callback decodes the body as UTF-8 and checks
     * the "success" flag. When the flag is false, it shows the server's "msg" in a toast and
     * redraws nothing. Any exception during parsing is printed and swallowed, which leaves the
     * fields as they were and skips renderLists.
     */
    private void loadHomeData() {
        ApiClient.loadHomePage(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Called before parsing so the pull indicator stops even if the body fails to
                // parse.
                refreshScrollView.onRefreshComplete();
                try {
                    String str = new String(response, "UTF-8");
                    JSONObject json = new JSONObject(str);
                    boolean isSuccess = json.optBoolean("success");
                    if (isSuccess) {
                        JSONObject data = json.optJSONObject("data");
                        // If "data" is absent, optJSONObject returns null and this call throws, so
                        // the catch below absorbs it and nothing is redrawn.
                        JSONArray bannerArray = data.optJSONArray("banners");
                        //banner循环
                        if (bannerArray != null && bannerArray.length() > 0) {
                            //清空banners
                            banners = new ArrayList<>();
                            // The opt getters return 0 or an empty string for missing keys, so
                            // absent fields become defaults instead of failing. A non-object
                            // element makes optJSONObject(i) return null, and the next getter
                            // throws into the catch.
                            for (int i = 0; i < bannerArray.length(); i++) {
                                BannersBean bannersBean = new BannersBean();
                                JSONObject banner = bannerArray.optJSONObject(i);
                                bannersBean.setId(banner.optInt("id"));
                                bannersBean.setTitle(banner.optString("title"));
                                bannersBean.setUrl(banner.optString("url"));
                                bannersBean.setContentId(banner.optInt("contentId"));
                                bannersBean.setCreateTime(banner.optString("createTime"));
                                bannersBean.setFlag(banner.optString("flag"));
                                bannersBean.setImg(banner.optString("img"));
                                bannersBean.setPosition(banner.optString("position"));
                                bannersBean.setType(banner.optString("type"));
                                bannersBean.setUpdateTime(banner.optString("updateTime"));
                                bannersBean.setContentUid(banner.optString("contentUid"));
                                banners.add(bannersBean);
                            }
                            bannerAdapter.setData(banners, "");
                        }
                        //讲堂循环
                        JSONArray classArray = data.optJSONArray("classrooms");
                        // A missing or empty "classrooms" array keeps the previous list, so a
                        // refresh that returns none still shows the old lecture rows.
                        if (classArray != null && classArray.length() > 0) {
                            //清空classRooms
                            classRooms = new ArrayList<>();
                            for (int i = 0; i < classArray.length(); i++) {
                                NewssBean classBean = new NewssBean();
                                JSONObject sub = classArray.optJSONObject(i);
                                classBean.setId(sub.optInt("id"));
                                classBean.setInTime(sub.optString("inTime"));
                                classBean.setTitle(sub.optString("title"));
                                classBean.setTitleImg(sub.optString("titleImg"));
                                classBean.setVisits(sub.optString("visits"));
                                classRooms.add(classBean);
                            }
                        }
                        //圆桌问答循环
                        JSONArray questionArray = data.optJSONArray("questions");
                        // The same rule applies to "questions": only a non-empty array replaces
                        // the current list.
                        if (questionArray != null && questionArray.length() > 0) {
                            //清空questions
                            questions = new ArrayList<>();
                            for (int i = 0; i < questionArray.length(); i++) {
                                Question question = new Question();
                                JSONObject sub = questionArray.optJSONObject(i);
                                question.setId(sub.optInt("id"));
                                question.setQaUid(sub.optString("qAUid"));
                                question.setCreateTime(sub.optString("createTime"));
                                question.setMoney(sub.optString("money"));
                                question.setPeopleNum(sub.optString("peopleNum"));
                                question.setResidualTime(sub.optString("residualTime"));
                                question.setEavesdropsNum(sub.optString("eavesdropsNum"));
                                question.setContent(sub.optString("content"));
                                question.setMark(sub.optInt("mark"));
                                question.setUpdateTime(sub.optString("updateTime"));
                                question.setPointNumber(sub.optString("pointNumber"));
                                // A QaUser is always attached, even without a "qaUser" object, so
                                // renderLists can call getQaUser() on each parsed question without
                                // a null check. In that case the user's fields stay unset.
                                QaUser qaUser = new QaUser();
                                JSONObject qaUserObject = sub.optJSONObject("qaUser");
                                if (qaUserObject != null) {
                                    qaUser.setImg(qaUserObject.optString("img"));
                                    qaUser.setType(qaUserObject.optInt("type"));
                                    qaUser.setResume(qaUserObject.optString("resume"));
                                    qaUser.setUserName(qaUserObject.optString("userName"));
                                    qaUser.setMobile(qaUserObject.optString("mobile"));
                                    qaUser.setMoney(qaUserObject.optString("money"));
                                    qaUser.setQaUid(qaUserObject.optString("qAUid"));
                                }
                                question.setQaUser(qaUser);
                                questions.add(question);
                            }
                        }
                        // Runs once, after all three arrays are parsed, so both lists are drawn
                        // from the final state of the fields.
                        renderLists();
                    } else {
                        ToastUtil.show(getActivity(), json.optString("msg"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable error) {
                refreshScrollView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones onCreateView reads back. The lists are still null if no
        // load has succeeded yet.
        outState.putSerializable("mBannersBeans", banners);
        outState.putSerializable("mQuestions", questions);
        outState.putSerializable("mClassRooms", classRooms);
        super.onSaveInstanceState(outState);
    }

    /**
     * Both containers are emptied first, so repeated loads replace the rows instead of stacking
     * duplicates. The lecture section has no visibility toggle: an empty list just leaves its
     * container blank.
     */
    private void renderLists() {
        lectureListLayout.removeAllViews();
        talentListLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (classRooms != null && classRooms.size() > 0) {
            int lectureSize = classRooms.size();
            for (int i = 0; i < lectureSize; i++) {
                // With a null parent, the row is inflated detached and is attached only by addView
                // below.
                View classView = inflater.inflate(R.layout.item_list_default, null);
                ImageView item_home_iv_picture = (ImageView) classView.findViewById(R.id.iv_item_home);
                TextView item_home_tv_title = (TextView) classView.findViewById(R.id.tv_item_home_title);
                TextView item_home_tv_scan = (TextView) classView.findViewById(R.id.tv_item_home_scan);
                TextView item_home_tv_time = (TextView) classView.findViewById(R.id.tv_item_home_time);

                // Loads the cover image with a placeholder, a low-resolution thumbnail pass and a
                // rounded-corner transform.
                ImageLoader2.with(getContext())
                        .load(classRooms.get(i).getTitleImg())
                        .thumbnail(0.1f)
                        .placeholder(R.drawable.icon_default)
                        .transform(new ImageProcessor[]{new RoundedCornerDisplayer(getContext(), 8, 0, RoundedCornerDisplayer.CornerType.ALL)})
                        .into(item_home_iv_picture);
                item_home_tv_title.setText(classRooms.get(i).getTitle());
                item_home_tv_time.setText(classRooms.get(i).getInTime());
                item_home_tv_scan.setText(classRooms.get(i).getVisits());
                lectureListLayout.addView(classView);
                // A per-iteration copy of i, because the anonymous listener needs an effectively
                // final value. The listener reads classRooms at click time, not at build time.
                int index = i;
                classView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LectureDetailsActivity.class);
                        intent.putExtra("ListView_id", classRooms.get(index).getId());
                        startActivity(intent);
                    }
                });
            }
        }

        if (questions != null && questions.size() > 0) {
            // The "more" header for questions is shown only when there is at least one question
            // and hidden otherwise.
            talentMoreLayout.setVisibility(View.VISIBLE);
            int questionSize = questions.size();
            for (int i = 0; i < questionSize; i++) {
                View questionView = inflater.inflate(R.layout.item_list_home02_talent, null);
                TextView item_home_tv_question = (TextView) questionView.findViewById(R.id.tv_item_home02_talent_question);
                ImageView item_home_iv_user = (ImageView) questionView.findViewById(R.id.iv_item_home02_talent);
                TextView item_home_tv_user = (TextView) questionView.findViewById(R.id.tv_item_home02_talent_name);

                item_home_tv_question.setText(questions.get(i).getContent());
                // The avatar is circle-cropped and falls back to the default avatar drawable while
                // loading.
                ImageLoader2.with(getContext())
                        .load(questions.get(i).getQaUser().getImg())
                        .thumbnail(0.1f)
                        .placeholder(R.drawable.default_touxiang)
                        .transform(new ImageProcessor[]{new CircleTransformation(getContext())})
                        .into(item_home_iv_user);
                item_home_tv_user.setText(questions.get(i).getQaUser().getUserName());
                talentListLayout.addView(questionView);
                int index = i;
                questionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), TalentAnsweredActivity.class);
                        intent.putExtra("id", questions.get(index).getId());
                        startActivity(intent);
                    }
                });
            }
        } else {
            talentMoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the seven views registered in bindClickListeners. The switch runs in the press
     * animation's end action, so navigation waits until the shrink finishes. animateRelease runs
     * after the switch for every id, matched or not.
     */
    @Override
    public void onClick(final View view) {
        animatePressDown(new Runnable() {
            @Override
            public void run() {
                switch (view.getId()) {
                    case R.id.layout_jiangtang:
                        Intent intent = new Intent(getActivity(), LectureActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.layout_shouce:
                        Intent intent1 = new Intent(getActivity(), ShouCeActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.layout_zhinan:
                        Intent intent2 = new Intent(getActivity(), GuideActivity.class);
                        startActivity(intent2);
                        break;
                    case R.id.layout_tupu:
                        Intent intent3 = new Intent(getActivity(), GraphActivity.class);
                        startActivity(intent3);
                        break;
                    // Both the talent button and its "more" text go through the same login check.
                    case R.id.bt_yuanzhuo:
                    case R.id.tv_yuanzhuo_more:
                        if (UserSession.isLoggedIn()) {
                            Intent intent4 = new Intent(getActivity(), TalentActivity.class);
                            startActivity(intent4);
                        } else {
                            View.OnClickListener okClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loginDialog.dismiss();
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    // After opening the login screen, the host activity is
                                    // finished, so going back from login does not return to this
                                    // home screen.
                                    getActivity().finish();
                                }
                            };
                            View.OnClickListener cancelClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loginDialog.dismiss();
                                }
                            };
                            // cancelClick and okClick are passed ahead of the two button labels.
                            // The returned dialog is stored so either listener can dismiss it.
                            loginDialog = DialogUtil.showConfirmDialog(getActivity() ,false, "此操作需要您登录后操作，是否登录？", cancelClick, okClick, "再逛逛", "登录");
                        }
                        break;
                    case R.id.tv_jiangtang_more:
                        Intent intent5 = new Intent(getActivity(), LectureActivity.class);
                        startActivity(intent5);
                        break;
                }
                animateRelease(view);
            }
        }, view);
    }

    /**
     * Shrinks the view to 90% with a fast-out-slow-in curve. endAction runs only when this
     * animation completes.
     */
    private void animatePressDown(Runnable endAction, View view) {
        ViewCompat.animate(view)
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setInterpolator(new FastOutSlowInInterpolator())
                .withEndAction(endAction).start();
    }

    /**
     * Restores full scale with a bounce curve, which undoes animatePressDown.
     */
    private void animateRelease(View view) {
        ViewCompat.animate(view)
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(new BounceInterpolator())
                .start();
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView ever bound this view.
        if (toTopButton != null) {
            toTopButton.release();
        }
        super.onDestroy();
    }
}
