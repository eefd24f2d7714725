/*
 * Help screen with a button that opens the directions screen and buttons that open fixed video
 * pages in a browser through a chooser. onStart hides one item row and its divider when
 * Config.is_EN is 1.
 */
package com.galnevia.intelligent.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.activity.welcome.DirectionsActivity;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.view.Config;

public class HelpActivity extends BaseActivity {

    Intent intent;
    private Button btnDirections, btnVideo1, btnVideo2, btnVideo3, btnVideo4, btnVideo5, btnVideo6, btnVideo7, btnVideo8;

    private TextView tv_divider;
    private LinearLayout ll_item0;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.set_help_title);
        btnDirections = findViewById(R.id.btn_directions);
        btnDirections.setOnClickListener(this);
        btnVideo1 = findViewById(R.id.btn_video1);
        btnVideo1.setOnClickListener(this);
        btnVideo2 = findViewById(R.id.btn_video2);
        btnVideo2.setOnClickListener(this);
        btnVideo3 = findViewById(R.id.btn_video3);
        btnVideo3.setOnClickListener(this);
        btnVideo4 = findViewById(R.id.btn_video4);
        btnVideo4.setOnClickListener(this);
        btnVideo6 = findViewById(R.id.btn_video6);
        btnVideo6.setOnClickListener(this);

        tv_divider = findViewById(R.id.tv_item0);
        ll_item0 = findViewById(R.id.ll_item0);

    }


    @Override
    protected void onStart() {
        super.onStart();

        // This check is made in onStart rather than init, so returning to this screen applies any
        // change to Config.is_EN made elsewhere, such as in BasicSettingActivity.
        if (Config.is_EN == 1) {
            ll_item0.setVisibility(View.GONE);
            tv_divider.setVisibility(View.GONE);
        } else {
            tv_divider.setVisibility(View.VISIBLE);
            ll_item0.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                Utils.hideKeyboard(HelpActivity.this);
                finish();
                break;
            case R.id.btn_directions:
                skipActivity(DirectionsActivity.class);
                break;
            case R.id.btn_video1:
                openBrowser(this, "https://www.bilibili.com/video/BV1fg411j7LR");
                break;

            case R.id.btn_video2:
                openBrowser(this, "https://www.bilibili.com/video/BV1N64y1x7Bn");
                break;
            case R.id.btn_video3:
                openBrowser(this, "https://www.bilibili.com/video/BV1My4y1j7a7");
                break;
            case R.id.btn_video4:
                openBrowser(this, "https://www.bilibili.com/video/BV1tQ4y1z7r9");
                break;
            case R.id.btn_video6:
                openBrowser(this, "https://www.bilibili.com/video/BV1zq4y1W7Fa");
                break;

            default:
                break;
        }
    }

    /**
     * Sends a VIEW intent for the URL through a chooser titled set_sel_browse. When no installed
     * activity can handle the URL, nothing happens and no message is shown.
     */
    public void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent,getString(R.string.set_sel_browse)));
        }
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_help;
    }


}
