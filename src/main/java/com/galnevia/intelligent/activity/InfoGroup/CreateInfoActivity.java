/*
 * Hosts the add-info screen for the current group. It shows that group's name, looked up through
 * Config's current room id and DBInfoRoom, above a ViewPager of the NoScrollViewPager type. The
 * pager's adapter serves pages from mFragments, which holds a single SingleAddFragment, and a
 * RadioGroup tab switches the pager to that page. The back button hides the keyboard before
 * leaving.
 */
package com.galnevia.intelligent.activity.InfoGroup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.obj.RoomObj;
import com.galnevia.intelligent.view.Config;
import com.galnevia.intelligent.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class CreateInfoActivity extends BaseActivity {


    private TextView textGroupName;
    private RadioGroup radioGroup;
    private NoScrollViewPager mViewPager;
    /**
     * Pages for the adapter; getItem and getCount read this list, so it must be filled before the
     * adapter is attached.
     */
    List<Fragment> mFragments;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_create_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.info_add);
        showAddBtn(false);
        showStatusView(true);
        viewInit();
    }

    private void viewInit(){
        // Runs first because setAdapter makes the pager ask the adapter for its count, which reads
        // mFragments.
        fragmentInit();
        textGroupName = findViewById(R.id.group_name);
        // The group comes from the room id stored in Config, not from this activity's Intent.
        String roomid = Config.getInstance().getCurrRoomid();
        RoomObj roomObj = DBInfoRoom.findById(db, roomid);
        textGroupName.setText(roomObj.getRoom_name());

        mViewPager = findViewById(R.id.view_page);
        mViewPager.setAdapter(fragmentPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        radioGroup = findViewById(R.id.tabs_rg);
        radioGroup.setOnCheckedChangeListener(new MyCheckChangeListener());
        findViewById(R.id.tab_single).setOnClickListener(this);
        mViewPager.setCurrentItem(0);
    }

    private void fragmentInit(){
        mFragments = new ArrayList<>();
        mFragments.add(new SingleAddFragment());
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_return:{
                Utils.hideKeyboard(this);
                onBackPressed();
            }
        }
    }


    /**
     * Created by a field initializer, so it takes the fragment manager when the activity object is
     * constructed; getPageTitle returns null, so the pages carry no titles and the tab labels come
     * from the RadioGroup.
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
            return null;
        }
    };


    /**
     * 切换pager 监听器
     */
    private class MyCheckChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only the single-add tab is handled, and it jumps to page 0 without the scroll
            // animation.
            switch (checkedId) {
                case R.id.tab_single:
                    mViewPager.setCurrentItem(0,false);
                    break;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (DBG)Log.w(TAG, "onPause");
    }


}
