/*
 * Hosts two pages in a pager under a pair of radio tabs, with the Excel folder picker on page 0
 * and the search fragment on page 1. BaseActivity takes the layout from setContentLayoutId and
 * calls init, which sets up the title bar and then builds the pager. The top bar's add button is
 * shown only on page 0, and its click is forwarded to an OnUpdateClick listener registered from
 * outside.
 */
package com.galnevia.intelligent.activity.InfoGroup.excel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class ExcelManagerActivity extends BaseActivity {

    private RadioGroup radioGroup;
    private NoScrollViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                showAddBtn(true);
            } else {
                showAddBtn(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_excle_manager;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.info_add);
        // The add button starts shown for page 0, where the pager opens without a page-selected
        // callback. That callback hides it on page 1 and shows it again on page 0.
        showAddBtn(true);
        setAddbtnsrc(R.mipmap.icon_update_wite);
        showStatusView(true);
        viewInit();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    private void viewInit() {
        fragmentInit();
        mViewPager = findViewById(R.id.view_page);
        mViewPager.setAdapter(fragmentPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        radioGroup = findViewById(R.id.tabs_rg);
        // A tab change moves the pager without animation, to the page whose index matches the
        // fragment order.
        radioGroup.setOnCheckedChangeListener(new MyCheckChangeListener());
        // These clicks reach onClick, which has no case for either tab, so page switching comes
        // only from the radio group's check listener.
        findViewById(R.id.tab_single).setOnClickListener(this);
        findViewById(R.id.tab_batch).setOnClickListener(this);
        mViewPager.setCurrentItem(0);
    }

    List<Fragment> mFragments;

    private void fragmentInit() {
        mFragments = new ArrayList<>();
        // Page indices follow insertion order, so the folder picker is page 0 and the search
        // page 1.
        mFragments.add(new ExcelFolderFragment());
        mFragments.add(new ExcelSearchFragment());
    }

    /**
     * Created with the activity, before mFragments exists; it reads the list only when the pager
     * asks, which is why viewInit calls fragmentInit before setAdapter.
     */
    FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles, since the radio tabs label them.
            return null;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_icon:
                // The listener is used without a null check, so it must be set through
                // setOnUpdateClickListener before the top icon can be tapped.
                onUpdateClick.onUpdate();
                break;
            case R.id.top_return:
                finish();
                break;
        }
    }

    private class MyCheckChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.tab_single:
                    mViewPager.setCurrentItem(0, false);
                    break;
                case R.id.tab_batch:
                    mViewPager.setCurrentItem(1, false);
                    break;
            }
        }
    }

    private OnUpdateClick onUpdateClick;

    public void setOnUpdateClickListener(OnUpdateClick onUpdateClick){
        this.onUpdateClick = onUpdateClick;
    }

    public interface OnUpdateClick{
        void onUpdate();
    }


}
