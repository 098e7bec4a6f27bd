/*
 * Holds two device strings, dev and dev_imei, behind plain getters and setters; both stay null
 * until their setters run.
 */
package com.fenterex.lib.bean;

public class DeviceInfo {

    private String dev;

    private String dev_imei;

    public String getDev() {
        return dev;
    }

    public String getDevImei() {
        return dev_imei;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setDevImei(String dev_imei) {
        this.dev_imei = dev_imei;
    }
}
