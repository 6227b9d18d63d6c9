/*
 * Hosts two swipeable pages: the user's own follow-up items and a shared library. It passes the
 * patient openId from the intent to both pages, both when it builds them and when the fragment
 * manager attaches restored ones. The library page reports its loaded category list through a
 * listener into the types field. The title-bar create button forwards those types to the creation
 * screen. Tab clicks and page swipes both restyle the two tabs, so the highlight follows the
 * visible page.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.visionly.doctor.R;

import java.util.ArrayList;

import unnamed.OnListLoadedListener;
import unnamed.SuiFangType;

/**
 * 随访信息库
 */
public class SuiFangHomeActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView myTab, libraryTab, addButton;
    private ArrayList<Fragment> fragments;
    private SuiFangLibraryFragment libraryFragment;
    private SuiFangMyFragment myFragment;
    /**
     * Stays null until the library fragment reports its loaded list; it is sent as an extra when
     * opening the creation screen.
     */
    private ArrayList<SuiFangType> types;
    private String openId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patientmanagement);
        openId = getIntent().getStringExtra("openId");
        initViews();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments restored by the fragment manager are not the ones built in initViews.
        if (fragment instanceof SuiFangMyFragment) {
            ((SuiFangMyFragment) fragment).setOpenId(getIntent().getStringExtra("openId"));
        } else if (fragment instanceof SuiFangLibraryFragment) {
            // Gets the same openId and types listener that initViews gives the fragment it
            // creates, so setTypes is reached whichever instance is live.
            SuiFangLibraryFragment library = (SuiFangLibraryFragment) fragment;
            library.setOpenId(getIntent().getStringExtra("openId"));
            library.setTypesListener(new OnListLoadedListener() {

                @Override
                public void onListLoaded(ArrayList<SuiFangType> types) {
                    setTypes(types);
                }
            });
        }
    }

    private void initViews() {
        TextView centerView = (TextView) findViewById(R.id.titlebar_centerview);
        centerView.setText("随访信息库");
        ImageView leftImageView = (ImageView) findViewById(R.id.titlebar_leftview);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton = (TextView) findViewById(R.id.titlebar_rightview);
        addButton.setText("创建");
        Drawable topDrawable = getResources().getDrawable(R.drawable.icon_patientmanage_add);
        // 这一步必须要做
        topDrawable.setBounds(0, 0, 46, 80);
        // setCompoundDrawables draws with the bounds already on the drawable, which is why the 46
        // by 80 box is set first; the icon goes in the left slot.
        addButton.setCompoundDrawables(topDrawable, null, null, null);
        addButton.setPadding(40, 0, 0, 0);
        addButton.setCompoundDrawablePadding(10);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CreateSuifangActivity.class);
                // If the library has not reported yet, this extra is null.
                intent.putExtra("typesBean", types);
                startActivity(intent);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        myTab = (TextView) findViewById(R.id.tv_patient_left);
        myTab.setText("我的随访");
        libraryTab = (TextView) findViewById(R.id.tv_patient_right);
        libraryTab.setText("随访库");
        myTab.setOnClickListener(this);
        libraryTab.setOnClickListener(this);
        fragments = new ArrayList<Fragment>(2); // 容量为2
        myFragment = new SuiFangMyFragment();
        libraryFragment = new SuiFangLibraryFragment();
        myFragment.setOpenId(openId);
        libraryFragment.setOpenId(openId);
        libraryFragment.setTypesListener(new OnListLoadedListener() {

            @Override
            public void onListLoaded(ArrayList<SuiFangType> types) {
                setTypes(types);
            }
        });
        fragments.add(myFragment);
        fragments.add(libraryFragment);
        // Serves the fixed two-item list, so page 0 is the user's items and page 1 is the library,
        // matching the positions used by the tab handlers.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        viewPager.setCurrentItem(0);
        selectMyTab(); // default
        // Registered after the initial selection, so the page-0 setup above does not go through
        // the listener.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }
    private void selectMyTab() {
        myTab.setTextColor(getResources().getColor(R.color.text_color_blue));
        libraryTab.setTextColor(getResources().getColor(R.color.text_color));
        myTab.setBackgroundResource(R.drawable.icon_patient_yes);
        libraryTab.setBackgroundResource(R.drawable.icon_patient_no);
    }
    private void selectLibraryTab() {
        libraryTab.setTextColor(getResources().getColor(R.color.text_color_blue));
        myTab.setTextColor(getResources().getColor(R.color.text_color));
        libraryTab.setBackgroundResource(R.drawable.icon_patient_yes);
        myTab.setBackgroundResource(R.drawable.icon_patient_no);
    }
    /**
     * Restyles the tabs right away and moves the pager; the page change then calls onPageSelected,
     * which applies the same style again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_patient_left:
            selectMyTab();
            viewPager.setCurrentItem(0);
            break;
        case R.id.tv_patient_right:
            selectLibraryTab();
            viewPager.setCurrentItem(1);
            break;
        }
    }
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        // Keeps the tab styling in step when the user swipes; any position other than 0 or 1
        // changes nothing.
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                selectMyTab();
            } else if (position == 1) {
                selectLibraryTab();
            }
        }
    };
    public void setTypes(ArrayList<SuiFangType> types2) {
        this.types = types2;
    }
}
