/*
 * Interface the game implements to receive init, login, logout, payment and exit results from the
 * SDK.
 */
package com.fenterex.lib;

/**
 * 游戏接收SDK结果的回调，code 0 为成功
 */
public interface LSListener {

    void init(int code, String msg);

    /**
     * @param code 0 为成功，此时 msg 为登录 token
     */
    void login(int code, String msg);

    void logout();

    void paySuccess(int code, String msg);

    void payCancel();

    void exit();
}
