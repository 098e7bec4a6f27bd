/*
 * Declares the callback through which initialisation reports its result code and message.
 */
package cn.ks.sdk.api;

/**
 * Result of SdkCenterManger.init: code 0 is success.
 */
public interface InitCallBack {
    void callback(int code, String msg);
}
