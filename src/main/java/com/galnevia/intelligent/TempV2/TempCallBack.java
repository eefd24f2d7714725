/*
 * Callback that reports one chosen item by its integer index.
 */
package com.galnevia.intelligent.TempV2;

public interface TempCallBack {
    public void onItem(int index);
}
