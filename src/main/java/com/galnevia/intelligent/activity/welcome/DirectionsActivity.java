/*
 * Shows the app's instructions as a PDF bundled in the assets. The PDFView is loaded when the base
 * activity is created, the screen title is set in init, and the return button hides the keyboard
 * and closes the screen.
 */
package com.galnevia.intelligent.activity.welcome;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.view.Config;
import com.github.barteksc.pdfviewer.PDFView;

public class DirectionsActivity extends BaseActivity {
    private com.github.barteksc.pdfviewer.PDFView pdfView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.directions);
    }


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // On API levels above Gingerbread, this lifts StrictMode's thread-policy checks for the
        // current thread by allowing every operation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
        pdfView = findViewById(R.id.pdfView);

        pdfView = findViewById(R.id.pdfView);
        // Only is_EN == 1 loads galnevia_en.pdf. Any other value loads galnevia.pdf.
        if(Config.is_EN==1) {
            pdfView.fromAsset("galnevia_en.pdf").load();
        }else {
            pdfView.fromAsset("galnevia.pdf").load();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                // The keyboard is hidden before finish, so it does not stay open over the previous
                // screen.
                Utils.hideKeyboard(DirectionsActivity.this);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_instructions;
    }
}
