/*
 * Splash screen that chooses where the app starts and then opens it after a delay. It sets the
 * shared Config.is_EN flag from the device language, which DirectionsActivity and WSecondActivity
 * read later. While "first_run" is still true it goes to WSecondActivity. Otherwise it sets up the
 * same defaults as the wizard's table-type step, using the stored table type, and goes to
 * MapActivity.
 */
package com.galnevia.intelligent.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.app.TSApplication;
import com.galnevia.intelligent.comm.DefConfig;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.utils.AssetsUtil;
import com.galnevia.intelligent.utils.UtilDefData;
import com.galnevia.intelligent.view.Config;

/***
 * 欢迎界面
 */
public class WelcomeActivity extends Activity{
    private ImageView img;
    Config config;
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms.
     */
    private final long NO_LOGIN_TIME = 1000 * 60 * 60 * 24;// 24h
    private TSApplication app;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        config=Config.getInstance();
        // Runs before the splash image is set. On a later launch, all the default directory, font
        // and data setup therefore happens here, in onCreate, on the main thread.
        skipToNavigationOrFrame();
        img=findViewById(R.id.img_item0);
        img.setImageResource(DefConfig.AppComp.getResId());
    }

    /***
     * 判断应该跳转到欢迎界面，还是主界面
     */
    private void skipToNavigationOrFrame() {
        // The flag defaults to true when it has never been stored. WSecondActivity sets it to
        // false only at the end of the wizard.
        boolean isFirstRun = config.getBoolean("first_run", true);
        Config.is_EN= Utils.isEnLanguage(this);
        final Intent intent = new Intent();
        if (isFirstRun) {
            intent.setClass(WelcomeActivity.this, WSecondActivity.class);
        }else{
            intent.setClass(WelcomeActivity.this, MapActivity.class);

            UtilDefData.initDir(config);

            AssetsUtil.getInstance(WelcomeActivity.this).copyAssetsToDst(getApplicationContext(),
                    "fonts", Config.getInstance().getFontdir());

            // The table type code saved by the wizard is turned back into a TableType, so the
            // defaults match the choice made on first run.
            TableType mTableType=TableType.byType(config.getTableType());

            UtilDefData.defaultData(WelcomeActivity.this);
            UtilDefData.DefaultPic(WelcomeActivity.this,mTableType);
            UtilDefData.DefaultStyle(WelcomeActivity.this,mTableType);
        }
        // The splash stays for 1500 ms. The screen then finishes, so Back does not return to it.
        // Leaving it sooner (Back, or a rotation that makes it anew) cancels the start in onDestroy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                Utils.hideKeyboard(WelcomeActivity.this);
                WelcomeActivity.this.finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
