/*
 * Shows the settings screen as the third tab of a bottom tab bar and turns each settings button
 * into a jump to its own activity. init sets up the title bar and calls initView, which routes
 * every button to this activity's onClick and the tab group to a checked-change listener. Picking
 * one of the other two tabs moves to that tab's screen through skipActivityFinish, while the
 * settings buttons open their screens through skipActivity. Back presses are caught so the screen
 * closes only when Back is pressed twice within two seconds.
 */
package com.galnevia.intelligent.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.InfoGroup.CreateGroupActivity;
import com.galnevia.intelligent.activity.InfoGroup.GroupListActivity;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.activity.bgmanager.StyleBgActivity;
import com.galnevia.intelligent.activity.device.clean.DeviceListActivity;
import com.galnevia.intelligent.activity.device.group.DeviceGroupActivity;
import com.galnevia.intelligent.activity.device.read.ReadDeviceInfoActivity;
import com.galnevia.intelligent.activity.floyd.FloydActivity;
import com.galnevia.intelligent.activity.order.DeviceSortActivity;
import com.galnevia.intelligent.activity.senior.SeniorSyncActivity;
import com.galnevia.intelligent.activity.template.StyleListActivity;
import com.galnevia.intelligent.comm.Utils;

public class SettingActivityNew extends BaseActivity {

    /**
     * Time in milliseconds of the last Back press that showed the exit toast; starting at zero
     * makes the first press always take the toast branch, since the current time is far more than
     * 2000 ms past zero.
     */
    private long exitTime = 0;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_setting_new;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);
        hideBackView();
        setTitle(getResources().getString(R.string.title_set));
        initView();
    }

    private RadioGroup radioGroup;
    private RadioButton rbtnPrimarySync;
    private RadioButton rbtnSeniorSync;
    private RadioButton rbtnSetting;

    private void initView() {
        radioGroup = findViewById(R.id.tabs_rg);
        radioGroup.setOnCheckedChangeListener(new myCheckChangeListener());

        // The two sync tabs also get this activity as click listener, but onClick has no case for
        // their ids, so moving to those tabs comes only from the checked-change listener on the
        // group.
        findViewById(R.id.tab_primary_sync).setOnClickListener(this);
        findViewById(R.id.tab_senior_sync).setOnClickListener(this);
        rbtnSetting = findViewById(R.id.tab_setting);
        rbtnSetting.setOnClickListener(this);
        // Checking the settings tab after the group listener is installed fires onCheckedChanged
        // with tab_setting, which falls into the default branch, so the screen marks its own tab
        // without navigating away.
        rbtnSetting.setChecked(true);

        findViewById(R.id.btn_set_device_group).setOnClickListener(this);
        findViewById(R.id.btn_set_read_device).setOnClickListener(this);
        findViewById(R.id.btn_set_screen_clean).setOnClickListener(this);
        findViewById(R.id.btn_set_order).setOnClickListener(this);
        findViewById(R.id.btn_set_create_group).setOnClickListener(this);
        findViewById(R.id.btn_set_group_list).setOnClickListener(this);
        findViewById(R.id.btn_set_style_list).setOnClickListener(this);
        findViewById(R.id.btn_set_bg_list).setOnClickListener(this);
        findViewById(R.id.btn_set_font_bank).setOnClickListener(this);
        findViewById(R.id.btn_floyd).setOnClickListener(this);
        findViewById(R.id.btn_set_basic).setOnClickListener(this);
        findViewById(R.id.btn_set_help).setOnClickListener(this);
        findViewById(R.id.btn_instructions).setOnClickListener(this);

    }


    /**
     * Maps a newly checked tab to its screen; the settings tab needs no case because this activity
     * is that screen.
     */
    private class myCheckChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.tab_primary_sync:
                    skipActivityFinish(MapActivity.class);
                    break;
                case R.id.tab_senior_sync:
                    skipActivityFinish(SeniorSyncActivity.class);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each settings button id maps to one target activity; ids with no case, including the two
     * sync tab ids, are ignored here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_device_group:
                skipActivity(DeviceGroupActivity.class);
                break;
            case R.id.btn_set_read_device:
                skipActivity(ReadDeviceInfoActivity.class);
                break;
            case R.id.btn_set_screen_clean:
                skipActivity(DeviceListActivity.class);
                break;
            case R.id.btn_set_order:
                skipActivity(DeviceSortActivity.class);
                break;
            case R.id.btn_set_create_group:
                skipActivity(CreateGroupActivity.class);
                break;
            case R.id.btn_set_group_list:
                skipActivity(GroupListActivity.class);
                break;
            case R.id.btn_set_style_list:
                skipActivity(StyleListActivity.class);
                break;
            case R.id.btn_set_bg_list:
                skipActivity(StyleBgActivity.class);
                break;
            case R.id.btn_set_font_bank:
                skipActivity(TTfManagerActivity.class);
                break;
            case R.id.btn_floyd:
                skipActivity(FloydActivity.class);
                break;
            case R.id.btn_set_basic:
                skipActivity(BasicSettingActivity.class);
                break;
            case R.id.btn_set_help:
                skipActivity(HelpActivity.class);
                break;
            case R.id.btn_instructions:
                skipActivity(com.galnevia.intelligent.activity.welcome.DirectionsActivity.class);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms with exitTime 0 gives a gap over 2000, so it toasts and
            // stores 10000; a press at 11500 gives 1500 and closes the screen, while a press at
            // 12500 gives 2500, toasts again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                toast(getString(R.string.key_appexit));
                exitTime = System.currentTimeMillis();
            } else {
                Utils.hideKeyboard(this);
                finish();
            }
            // Returning true consumes Back in both branches, so the default handling cannot close
            // the activity on the first press.
            return true;
        }
        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4:
                // Android delivers empty arrays when a permission request is interrupted, so the
                // first result is read only when one exists.
                if (grantResults.length > 0) {
                    int cameraResult = grantResults[0];
                }
                break;
            case 10010:
                if (grantResults.length > 0) {
                    int cameraResult = grantResults[0];
                }
                break;
        }
    }
}
