/*
 * Declares the single-method callback through which the game receives general SDK events.
 */
package cn.ks.sdk.api;

/**
 * The game's general event callback, kept by SdkApiImpl.
 */
public interface Common3KCallBack {
    void callback(int code, String msg);
}
