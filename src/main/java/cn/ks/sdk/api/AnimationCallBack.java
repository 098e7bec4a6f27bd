/*
 * Receives the end of SdkApiImpl.animation, called once its 1500 ms delay is over.
 */
package cn.ks.sdk.api;

/**
 * Called when the intro animation has ended.
 */
public interface AnimationCallBack {
    void onFinish();
}
