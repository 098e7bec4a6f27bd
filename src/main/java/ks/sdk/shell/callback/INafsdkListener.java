/*
 * The game implements this interface to receive the sdk's results for init, login, logout,
 * payment, exit and generic codes.
 */
package ks.sdk.shell.callback;

/**
 * 游戏接收 sdk 结果的回调
 */
public interface INafsdkListener {
    void initSuc(String msg);

    void initFailed(String msg);

    void onLoginSuc(String json);

    void onLoginFailed(String msg);

    void onLogout(boolean isSwitch);

    void onPaySuc(String msg);

    void onPayFail(String msg);

    void onExit();

    void onResult(int code, String msg);
}
