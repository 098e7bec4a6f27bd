/*
 * Plain data holder for two public strings, dev and dev_imei, read and written through unchecked
 * getters and setters.
 */
package com.fenterex;

public class DeviceInfo {
    public String dev;
    public String dev_imei;

    public String getDev() {
        return this.dev;
    }

    public String getDevImei() {
        return this.dev_imei;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setDevImei(String dev_imei) {
        this.dev_imei = dev_imei;
    }
}
