/*
 * Pages through a fixed list of views given at construction, and each page's key object is its own
 * view, so isViewFromObject is an identity check.
 */
package com.elroro.ophthalmology.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    //界面列表
    private ArrayList<View> views;
    public ViewPagerAdapter (ArrayList<View> views){
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {

        ((ViewPager) arg0).removeView(views.get(arg1));

    }

    @Override

    public Object instantiateItem(View arg0, int arg1) {

        ((ViewPager) arg0).addView(views.get(arg1), 0);

        return views.get(arg1);

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        return arg0 == (arg1);
    }
}
