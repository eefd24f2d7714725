/*
 * Base for the app's screens: it builds a shared frame with a status-bar spacer and a title bar,
 * inflates the subclass layout into it, and offers navigation, toast, progress and alert helpers.
 * onCreate sets up the shared objects, the frame and the window flags, then calls the subclass
 * hooks init and onBaseCreate in that order, so both can use the title views and the inflated
 * layout. Toast throttling state is static and shared by every screen, while the progress dialog
 * and the alert flag belong to each activity.
 */
package com.galnevia.intelligent.activity.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.app.TSApplication;
import com.galnevia.intelligent.comm.Constant;
import com.galnevia.intelligent.comm.DefConfig;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.view.Config;

public abstract class BaseActivity extends AppCompatActivity implements
        OnClickListener, Constant {

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One intent is reused by every skipActivity call, so flags or extras set on it carry over
        // to later navigation; for example, skipActivityFinish(Class) leaves NEW_TASK and
        // CLEAR_TASK set.
        mIntent = new Intent();
        context = this;
        app = TSApplication.getApplication();
        config = Config.getInstance();
        db = BaseDB.getInstance(context);
        Config.is_EN = Utils.isEnLanguage(context);
        // Overwrites the Three_800 default with the type stored in config.
        tabletype = TableType.byType(config.getTableType());
        Log.w(TAG, tabletype.toString());
        // The base layout must be set before resetStatusViewHeight and initTopView, which look up
        // views inside it.
        setContentView(R.layout.activity_base);
        setTranslucentStatus();
        ActivityUtil.getInstance().addActivity(this);
        resetStatusViewHeight();
        initTopView();
        // The subclass hooks run last, after the frame and title views exist.
        init(savedInstanceState);
        onBaseCreate(savedInstanceState);

    }

    @SuppressLint("NewApi")
    protected void setTranslucentStatus() {
        // 4.4以上系统状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().getDecorView().setFitsSystemWindows(true);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // 5.0以上设置导航栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(
                    ContextCompat.getColor(this, R.color.color_theme));
        }
        // Strictly above M, so this branch runs from N on: it drops the translucent flag set above
        // and instead lays content out under a transparent status bar. setStatusBarColor only
        // takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag
        // cleared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Applies on every version: the keyboard starts hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    protected void initTopView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with no parent drops the layout params of the XML root, so full-size params
        // are set by hand before the view is added.
        View view = inflater.inflate(setContentLayoutId(), null, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        ((FrameLayout) findViewById(R.id.content_view)).addView(view);
        baseTopView = findViewById(R.id.base_top_view);
        titleTopView = findViewById(R.id.title_top_view);
        basestatusView = findViewById(R.id.basestatus_view);
        baseReturnImg = findViewById(R.id.top_return);
        // Clicks on the back and top icons go to this activity's onClick.
        findViewById(R.id.top_return).setOnClickListener(this);
        baseAddImg = findViewById(R.id.top_icon);
        findViewById(R.id.top_icon).setOnClickListener(this);
        basetitle_tv = findViewById(R.id.top_title_tv);
        // Both bars start in the theme color; setTopViewBackgroundColor and
        // setStatusBackgroundColor change them later with color values, not resource ids.
        titleTopView.setBackgroundResource(R.color.color_theme);
        basestatusView.setBackgroundResource(R.color.color_theme);

    }

    protected void setTopViewBackgroundColor(int color) {
        titleTopView.setBackgroundColor(color);
        basestatusView.setBackgroundColor(color);

    }

    protected void setStatusBackgroundColor(int color) {
        basestatusView.setBackgroundColor(color);
    }

    /**
     * 重置view的高度
     */
    private void resetStatusViewHeight() {
        // Looked up here because resetStatusViewHeight runs before initTopView assigns the other
        // views.
        basestatusView = findViewById(R.id.basestatus_view);
        LinearLayout.LayoutParams layoutParam;
        final int statusHeight = getStatusBarHeight();
        // getStatusBarHeight returns 0 rather than -1 when the system dimension is missing, so in
        // that case the spacer is given zero height.
        if (statusHeight != -1) {
            layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            basestatusView.setLayoutParams(layoutParam);
        }
    }

    /**
     * 显示view
     *
     * @param show true显示，false不显示
     */
    protected void showStatusView(boolean show) {
        if (!show) {
            basestatusView.setVisibility(View.GONE);
        } else {
            basestatusView.setVisibility(View.VISIBLE);
        }
    }

    public void hideTopView() {
        titleTopView.setVisibility(View.GONE);
        basestatusView.setVisibility(View.GONE);
    }

    public void hideBackView() {
        baseReturnImg.setVisibility(View.GONE);
    }

    public void showAddBtn(boolean show) {
        if (show) {
            baseAddImg.setVisibility(View.VISIBLE);
        } else {
            baseAddImg.setVisibility(View.GONE);
        }
    }

    public void setAddbtnsrc(int resId) {
        baseAddImg.setImageResource(resId);
    }

    /**
     * An overload, not an override: calls with a String land here, while a CharSequence that is
     * not a String reaches the framework setTitle.
     */
    public void setTitle(String title) {
        basetitle_tv.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        // Overrides the framework method without calling super, so the text goes only to the
        // custom title view.
        basetitle_tv.setText(resId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addActivity call in onCreate.
        ActivityUtil.getInstance().removeActivity(this);
        // A progress dialog still showing would leak its window.
        cancelProgress();
    }

    /**
     * @Description: 显示toast提示
     * @param resId
     */
    public void toast(int resId) {
        toast(getString(resId));
    }

    /**
     * Throttles through static state: text equal to the remembered oldMsg is dropped within 2000
     * ms of the last show, and other text replaces the current toast at once. The first toast does
     * not set oldMsg, so with A shown at 0 ms, A at 500 ms still shows and becomes oldMsg, A at
     * 1000 ms is dropped, and A at 2600 ms shows. msg must not be null once a toast exists.
     */
    public void toast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            if (msg.equals(BaseActivity.oldMsg)) {
                if (twoTime - oneTime > 2000) {
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                    toast.show();
                    oneTime = twoTime;
                }
            } else {
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                BaseActivity.oldMsg = msg;
                toast.show();
                oneTime = twoTime;
            }
        }
    }

    /**
     * @param clz
     * @param requestCode
     * @return void
     * @Title: skipActivity
     * @Description:(跳转到哪一个activitity的方法)
     */
    @SuppressWarnings("rawtypes")
    protected void skipActivity(Class clz, int requestCode) {

        mIntent.setClass(this, clz);

        startActivityForResult(mIntent, requestCode);

    }

    /**
     * @param clz
     * @return void
     * @Title: skipActivity
     * @Description:(跳转到哪一个activitity的方法)
     */
    @SuppressWarnings("rawtypes")
    public void skipActivity(Class clz) {
        mIntent.setClass(this, clz);
        startActivity(mIntent);
    }

    /**
     * @param clz
     * @return void
     * @Title: skipActivityFinish
     * @Description:(跳转到哪一个activitity并且结束前面所有的activity)
     */
    @SuppressWarnings("rawtypes")
    protected void skipActivityFinish(Class clz) {
        // NEW_TASK with CLEAR_TASK clears the existing task before the target starts; setFlags
        // also replaces any flags already on the shared intent.
        mIntent.setClass(this, clz).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
    }

    @SuppressWarnings("rawtypes")
    protected void skipActivityFinish(Class clz, int requestCode) {
        mIntent.setClass(this, clz);
        startActivityForResult(mIntent, requestCode);
        finish();
    }

    /**
     * 获取状态栏的高度
     *
     * @return
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks the platform dimension up by name in the android package; an id of 0 means it is
        // absent, and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public TSApplication app;
    public ProgressDialog pd_dialog;
    public Context context;
    protected Intent mIntent;
    protected ImageView baseAddImg;
    protected ImageView baseReturnImg;
    public boolean DBG = DefConfig.TEST;
    /**
     * getClass is resolved at run time, so the tag is the subclass's simple name.
     */
    public String TAG = getClass().getSimpleName();
    protected View baseTopView;//应用页固定头部
    protected View titleTopView;
    protected View basestatusView;
    protected TextView basetitle_tv;
    /**
     * Static so the throttling in toast(String) applies across all activities; built with the
     * application context, so it holds no activity.
     */
    private static Toast toast;
    /**
     * Time of the last toast actually shown; twoTime holds the time of the current call.
     */
    private static long oneTime = 0;
    private static long twoTime = 0;
    private static String oldMsg;
    protected TableType tabletype = TableType.Three_800;
    protected BaseDB db;
    public Config config;
    /**
     * True from showAlertDial until the alert is dismissed or its confirm button is pressed.
     */
    public boolean alertShowing = false;

    /**
     * 更新进度Dialog
     */
    public void updatePdDialog(String msg) {
        // Does nothing when no progress dialog exists.
        if (pd_dialog != null) {
            pd_dialog.setMessage(msg);
        }
    }

    /**
     * 显示进度
     * <p>
     */
    public void showProgress(int res) {
        showProgress(getString(res));
    }

    /**
     * 显示进度
     * <p>
     */
    public void showProgress(String msg) {

        // Only one progress dialog per activity: any earlier one is cancelled first.
        if (pd_dialog != null) {
            pd_dialog.cancel();
            pd_dialog = null;
        }
        pd_dialog = new ProgressDialog(this);
        pd_dialog.setMessage(msg);
        // Back presses and outside touches cannot close it, so cancelProgress must be called to
        // remove it.
        pd_dialog.setCancelable(false);
        pd_dialog.setCanceledOnTouchOutside(false);
        pd_dialog.show();
    }

    /**
     * 取消进度
     * <p>
     */
    public void cancelProgress() {
        if (pd_dialog != null) {
            pd_dialog.cancel();
        }
        // Cleared in every case, so later updatePdDialog calls do nothing.
        pd_dialog = null;
    }

    /**
     * 显示toast（长时间显示）
     * <p>
     *
     * @param msg
     */

    public void showToast(int msg) {
        // Unlike toast, these helpers are not throttled and use the activity as context.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示toast（短时间显示）
     * <p>
     *
     * @param msg
     */
    public void showToastShort(int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示toast（长时间显示）
     * <p>
     *
     * @param msg
     */

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示toast（短时间显示）
     * <p>
     *
     * @param msg
     */
    public void showToastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showAlertDial(int messageRes) {
        showAlertDial(getString(messageRes));
    }

    public void showAlertDial(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertShowing = false;
            }
        });
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                alertShowing = false;
            }
        });
        // Set before show; both the dismiss listener and the confirm button reset it.
        alertShowing = true;
        builder.show();
    }

    /**
     * 初始化相关逻辑
     *
     * @param savedInstanceState
     */
    protected abstract void init(Bundle savedInstanceState);

    /**
     * 初始化扩展逻辑
     *
     * @param savedInstanceState
     */
    protected abstract void onBaseCreate(Bundle savedInstanceState);

    /**
     * @return int
     * @Title: setContentLayoutId
     * @Description:(设置布局ID的方法)
     */
    protected abstract int setContentLayoutId();
}
