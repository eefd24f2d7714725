/*
 * A first-run setup wizard made of four panels, ll_item0 to ll_item3, with step recording which
 * one is showing. Each press of Next checks the current step, then hides that panel and shows the
 * next. The steps are: step 0 needs the location and storage permissions; step 1 saves a password
 * of at least six characters; step 2 stores the chosen table type and creates the default
 * directories, fonts, data, pictures and styles; the last step clears "first_run" and opens
 * MapActivity. Because "first_run" is cleared only at the end, WelcomeActivity sends the user back
 * here until the wizard is finished.
 */
package com.galnevia.intelligent.activity.welcome;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.utils.AssetsUtil;
import com.galnevia.intelligent.utils.UtilDefData;
import com.galnevia.intelligent.view.Config;

public class WSecondActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnNext;
    private Config config;
    private static final String TAG = "WSecondActivity";
    private LinearLayout ll_item0;
    private LinearLayout ll_item1;
    private LinearLayout ll_item2;
    private LinearLayout ll_item3;
    private EditText et_input0;
    private Button btn_item0;
    private String newpwd;
    private int step=0;
    private Spinner spinner;
    private ImageView img_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wsecond);
        config=Config.getInstance();

        ll_item0=findViewById(R.id.ll_item0);
        ll_item1=findViewById(R.id.ll_item1);
        ll_item2=findViewById(R.id.ll_item2);
        ll_item3=findViewById(R.id.ll_item3);
        img_show=findViewById(R.id.show_img);

        step = 0;
        ll_item0.setVisibility(View.VISIBLE);
        ll_item1.setVisibility(View.GONE);
        ll_item2.setVisibility(View.GONE);
        ll_item3.setVisibility(View.GONE);

        et_input0=findViewById(R.id.et_input0);
        // The password field starts with the value Config already holds, so the user can keep it.
        newpwd = config.getEsl_pwd(true);
        Log.w(TAG, "newpwd loaded");
        et_input0.setText(newpwd);

        spinner=findViewById(R.id.sp_item0) ;
        btn_item0=findViewById(R.id.btn_item0);
        btn_item0.setOnClickListener(this);

        btnNext=findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each branch returns early on bad input and leaves step unchanged, so the same
                // panel stays visible until its check passes.
                if(step==0){
                    if(!hasPermission()){
                        Toast.makeText(WSecondActivity.this, R.string.set_tip0, Toast.LENGTH_LONG).show();
                        return;
                    }

                    ll_item0.setVisibility(View.GONE);
                    ll_item1.setVisibility(View.VISIBLE);
                    step=1;
                    btnNext.setText(R.string.set_next);
                }else if(step==1){
                    newpwd = et_input0.getText().toString();
                    // The emptiness check runs before trimming. A value of only spaces passes it,
                    // then trims to length 0 and fails the next check with set_tip2.
                    if(TextUtils.isEmpty(newpwd)){
                        Toast.makeText(WSecondActivity.this, R.string.set_tip1, Toast.LENGTH_LONG).show();
                        return;
                    }
                    newpwd=newpwd.trim();
                    // The length counts after trimming. For example, "  abc12 " becomes "abc12",
                    // which has 5 characters and is rejected. "abc123" has 6 and is accepted.
                    if(newpwd.length()<6){
                        Toast.makeText(WSecondActivity.this, R.string.set_tip2, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.w(TAG,"newpwd set");
                    config.setEsl_pwd( newpwd);
                    ll_item1.setVisibility(View.GONE);
                    ll_item2.setVisibility(View.VISIBLE);
                    step=2;
                    btnNext.setText(R.string.set_next);
                }else if(step==2){
                    ll_item2.setVisibility(View.GONE);
                    ll_item3.setVisibility(View.VISIBLE);
                    // The illustration follows the language flag. Config.is_EN equal to 1 shows
                    // the English image.
                    if(Config.is_EN==1){
                        img_show.setImageResource(R.mipmap.nga_2);
                    }else {
                        img_show.setImageResource(R.mipmap.nga_1);
                    }
                    step=3;
                    TableType mTableType;
                    int index = spinner.getSelectedItemPosition();
                    // Three_800 is the starting value, so mTableType is never null when it is
                    // passed to DefaultPic and DefaultStyle.
                    mTableType=TableType.Three_800;
                    // Spinner positions 0 to 5 map in order to Three_800, Three_960, Three_1360,
                    // Four_800, Seven_800 and Seven_600. Each branch also stores that type's code
                    // in Config.
                    if(index==0) {//800*480
                        mTableType=TableType.Three_800;
                        config.setTableType(TableType.Three_800.type);
                    }else if(index==1){//960*640
                        mTableType=TableType.Three_960;
                        config.setTableType(TableType.Three_960.type);
                    }else if(index==2){//1360*768
                        mTableType=TableType.Three_1360;
                        config.setTableType(TableType.Three_1360.type);
                    }else if(index==3){//800_4
                        mTableType=TableType.Four_800;
                        config.setTableType(TableType.Four_800.type);
                    }else if(index==4){//800_7
                        mTableType=TableType.Seven_800;
                        config.setTableType(TableType.Seven_800.type);
                    }else if(index==5) {//600-7
                        mTableType = TableType.Seven_600;
                        config.setTableType(TableType.Seven_600.type);
                    }

                    // The directories are set up before the fonts are copied into Config's font
                    // directory and before the default data, pictures and styles are generated for
                    // the chosen table type.
                    UtilDefData.initDir(config);

                    AssetsUtil.getInstance(WSecondActivity.this).copyAssetsToDst(getApplicationContext(),
                            "fonts", Config.getInstance().getFontdir());

                    UtilDefData.defaultData(WSecondActivity.this);
                    UtilDefData.DefaultPic(WSecondActivity.this,mTableType);
                    UtilDefData.DefaultStyle(WSecondActivity.this,mTableType);
                    btnNext.setText( R.string.set_end);

                }else{
                    config.setBoolean("first_run", false);// 修改标志位
                    Intent intent =new Intent();
                    intent.setClass(WSecondActivity.this, MapActivity.class);
                    startActivity(intent);
                    WSecondActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The method returns at once when Utils.isFrequently() reports true, so a quick repeat
        // press has no effect.
        if (Utils.isFrequently()) {
            return;
        }
        switch(v.getId()) {
            case R.id.btn_item0:
                if(!hasPermission()){
                    Toast.makeText(WSecondActivity.this, R.string.set_tip0, Toast.LENGTH_LONG).show();
                    return ;
                }
                // The button text changes only once hasPermission reports that all four
                // permissions are granted.
                btn_item0.setText( R.string.set_perm);
                break;
        }
    }

    public boolean hasPermission() {
        // Below API 23 (Marshmallow), permissions are granted at install time, so no runtime check
        // is done.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)return true;
        final String[] permissions = new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE };
        for (int i = 0; i < permissions.length; i++) {
            // At the first permission that is not granted, the method requests all four at once
            // with request code 20 and returns false. The user has to press again after answering
            // the request.
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, permissions[i]);
                ActivityCompat.requestPermissions(this, permissions, 20);
                return false;
            }
        }
        return true;
    }
}
