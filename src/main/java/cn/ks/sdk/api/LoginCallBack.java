/*
 * Declares the callback that delivers a login outcome and, on success, the session values the game
 * needs.
 */
package cn.ks.sdk.api;

/**
 * Result of the login views: code 0 is success and carries the session's token, uid, login time and sign.
 */
public interface LoginCallBack {
    void callback(int code, String accessToken, String userId, String loginTime, String sign, String message);
}
