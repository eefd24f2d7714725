/*
 * Holds one device's MAC and power as strings; both start as empty strings rather than null, so
 * getters return "" until set.
 */
package com.galnevia.intelligent.activity.senior.helper;

public class DeviceInfo {

    private String mac = "";
    private String power = "";

    public void setMac(String mac){
        this.mac = mac;
    }

    public String getMac(){
        return mac;
    }

    public void setPower(String power){
        this.power = power;
    }
    public String getPower(){
        return power;
    }
}
