/*
 * Sets up the process-wide Application: it installs MultiDex before anything else runs, stores
 * itself in a static field and registers CrashHandler. It also keeps a list of activities that can
 * be finished one at a time or all together.
 */
package com.galnevia.intelligent.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;

import com.galnevia.intelligent.comm.DefConfig;
import com.galnevia.intelligent.utils.CrashHandler;

import java.util.ArrayList;
import java.util.List;

public class TSApplication extends Application {
    private static String TAG = "TSApplication";
    /**
     * Stays null until onCreate runs; getInstance and getApplication both return this same field.
     */
    private static TSApplication application;
    private static boolean isUpdateNotify = true;
    /**
     * Copied from DefConfig.TEST once, when the class loads, so later changes to TEST do not reach
     * it.
     */
    private static boolean DBG = DefConfig.TEST;

    private String token = "";
    private List<AppCompatActivity> oList;

    public static TSApplication getInstance() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the extra dex files load before onCreate touches any class
        // in them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // The activity list exists only after onCreate, so the add and remove methods assume
        // onCreate has already run.
        oList = new ArrayList<>();
        CrashHandler.getInstance().init(this);
    }

    public static TSApplication getApplication() {
        return TSApplication.application;
    }

    public void addActivity_(AppCompatActivity aty) {
        // An activity registered twice is stored only once.
        if (!oList.contains(aty)) {
            oList.add(aty);
        }
    }

    public void removeActivity_(AppCompatActivity aty) {
        if (oList.contains(aty)) {
            oList.remove(aty);
            // Only an activity that was registered is finished here.
            aty.finish();
        }
    }

    public void removeALLActivity_() {
        // Each activity is finished, but the list keeps its entries.
        for (AppCompatActivity aty : oList) {
            aty.finish();
        }
    }


}
