/*
 * Shows the about screen. init binds a version label and an image view and sets the title,
 * onBaseCreate fills in the version text and the image from DefConfig.AppComp, and the return
 * button hides the keyboard and closes the screen.
 */
package com.galnevia.intelligent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.comm.DefConfig;
import com.galnevia.intelligent.comm.Utils;

public class AboutActivityBasic extends BaseActivity {


    /**
     * 版本号
     */
    TextView textVersion;
    private ImageView img_item0;


    /**
     * Reads textVersion and img_item0, which are only assigned in init, so init must have run
     * before this.
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // The shown version is the localized version prefix joined to a fixed literal, so a new
        // release label needs this literal edited by hand.
        textVersion.setText(getResources().getString(R.string.version) + "V1.04R04");
        img_item0.setImageResource(DefConfig.AppComp.getResId());


    }

    @Override
    protected void init(Bundle savedInstanceState) {
        textVersion = findViewById(R.id.text_version);
        img_item0 = findViewById(R.id.img_item0);
        setTitle(R.string.set_about);
    }


    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_about_basic;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                Utils.hideKeyboard(AboutActivityBasic.this);
                finish();
                break;

            default:
                break;
        }
    }


}
