/*
 * Lets a view holder change its look while dragged, then restore it.
 */
package com.galnevia.intelligent.activity.InfoGroup.itemhelper;

/**
 * 在ViewHolder中实现这个接口， 这样会在指状态下显示不同于空闲状态或能活动的概述。
 */

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();


}
