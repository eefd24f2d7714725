// Stand-in for the tag SDK (a device): one BLE scan result with the tag's advert as JSON.
package com.sl.fnble;

import org.json.JSONObject;

public class BleScanObj {
    private final String mac;
    private final int rssi;
    private final JSONObject json;

    BleScanObj(SimTag tag) {
        mac = tag.mac;
        rssi = tag.rssi;
        json = tag.advert();
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public JSONObject getJson() {
        return json;
    }
}
