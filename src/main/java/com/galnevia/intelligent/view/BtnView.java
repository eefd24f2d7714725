/*
 * Three-tab bar inflated from R.layout.btnview: the RadioGroup's listener turns a newly checked
 * tab into code 1, 2 or 3 and passes it to the BtnButtonResult set through setOnClickListener.
 * setCurr_activity checks a tab from code, and because that changes the group's checked button,
 * the same listener fires and reports the code too, as long as a listener is already set.
 */
package com.galnevia.intelligent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galnevia.intelligent.R;

public class BtnView extends LinearLayout {
    private int curr_activity = 0;
    private RadioGroup radioGroup;
    private RadioButton rbtnPrimarySync;
    private RadioButton rbtnSeniorSync;
    private RadioButton rbtnSetting;
    private BtnButtonResult result;

    public BtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.btnview, this);
        radioGroup = findViewById(R.id.tabs_rg);
        radioGroup.setOnCheckedChangeListener(new myCheckChangeListener());
        rbtnPrimarySync = findViewById(R.id.tab_primary_sync);
        rbtnSeniorSync = findViewById(R.id.tab_senior_sync);
        rbtnSetting = findViewById(R.id.tab_setting);

    }

    /**
     * This overload takes a BtnButtonResult rather than a View.OnClickListener; it keeps only the
     * latest listener, and null turns reporting off.
     */
    public void setOnClickListener(BtnButtonResult result) {
        this.result = result;
    }

    /**
     * Any value other than 1, 2 or 3 is stored but checks no tab; checking a tab that is already
     * checked fires no change, so nothing is reported then.
     */
    public void setCurr_activity(int type) {
        curr_activity = type;
        if (curr_activity == 1) {
            rbtnPrimarySync.setChecked(true);
        } else if (curr_activity == 2) {
            rbtnSeniorSync.setChecked(true);
        } else if (curr_activity == 3) {
            rbtnSetting.setChecked(true);
        }
    }


    public interface BtnButtonResult {
        /**
         * 点击结果返回码
         *
         * @param result  选中的标签编号（1、2、3）
         */
        public void onResult(int result);
    }

    private class myCheckChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Other ids, including -1 when the group is cleared, report nothing.
            switch (checkedId) {
                case R.id.tab_primary_sync:
                    if (result != null) {
                        result.onResult(1);
                    }
                    break;
                case R.id.tab_senior_sync:
                    if (result != null) {
                        result.onResult(2);
                    }
                    break;
                case R.id.tab_setting:
                    if (result != null) {
                        result.onResult(3);
                    }
                    break;
            }
        }
    }

}
