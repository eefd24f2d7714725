package com.galnevia.intelligent.comm;

import com.galnevia.intelligent.R;

/**
 * The brand the app is built for (BuildConfig.FLAVOR) and its logo.
 */
public enum Customer {
    Galnevia(R.mipmap.ic_launcher);

    private int resId;

    Customer(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
