/*
 * A process-wide singleton that holds the live activities in one list. Callers add an activity
 * when it is created and remove it when it is destroyed.
 */
package com.galnevia.intelligent.activity.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, in the order they were created.
 */
public class ActivityUtil {
    private static ActivityUtil instance;
    private final List<Activity> list = new ArrayList<Activity>();

    private ActivityUtil() {
    }

    public static synchronized ActivityUtil getInstance() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    /**
     * The contains check keeps an activity from being listed twice if it is added again.
     */
    public void addActivity(Activity activity) {
        if (!list.contains(activity)) {
            list.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        list.remove(activity);
    }
}
