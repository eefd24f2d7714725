/*
 * Process-wide holder of a list of EslObj tags, created lazily by getInstance and shared by every
 * caller. Entries are matched by MAC address, and getList exposes the live list, so a change made
 * by one caller is seen by all.
 */
package com.galnevia.intelligent.activity.device.group;

import com.galnevia.intelligent.obj.EslObj;

import java.util.ArrayList;
import java.util.List;

public class GroupDeviceList {

    private static GroupDeviceList gdList;
    private List<EslObj> list;

    public static GroupDeviceList getInstance() {
        if (gdList == null) {
            gdList = new GroupDeviceList();
        }
        return gdList;
    }

    /**
     * A fresh instance always has a null list, so the constructor always creates a new empty
     * ArrayList.
     */
    private GroupDeviceList() {
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }
    }

    /**
     * Besides reporting a MAC match, this copies screenType, auth, scan_pwd and onLine from obj
     * into the first stored entry with the same MAC.
     */
    public boolean hasGdObj(EslObj obj) {
        String mac = obj.getMac();
        for (EslObj obj_temp : list) {
            if (obj_temp.getMac().equals(mac)) {
                obj_temp.screenType = obj.screenType;
                obj_temp.auth = obj.auth;
                obj_temp.scan_pwd = obj.scan_pwd;
                obj_temp.onLine = obj.onLine;
                return true;
            }
        }
        return false;
    }

    public EslObj findbyMac(String mac) {
        for (EslObj obj : list) {
            if (obj.getMac().equals(mac)) {
                return obj;
            }
        }
        return null;
    }

    public void add(EslObj o) {
        list.add(o);
    }

    public List<EslObj> getList() {
        return list;
    }

    public int size() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    /**
     * Returns true for an empty list, since no entry is unchecked.
     */
    public boolean isSelectAll() {
        for (EslObj obj : list) {
            if (!obj.Ischecked()) {
                return false;
            }
        }
        return true;
    }

}
