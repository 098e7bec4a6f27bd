/*
 * ApiClient.request delivers every reply through this; callers decrypt it with
 * decryptResponseResult.
 */
package cn.ks.sdk.api;

/**
 * Called on the main thread with the raw (encrypted) reply body, or "" when the request failed.
 */
public interface ApiCallBack {
    void onFinish(String result);
}
