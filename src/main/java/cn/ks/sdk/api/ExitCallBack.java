/*
 * Declares the callback that reports the exit dialog's outcome back to the game.
 */
package cn.ks.sdk.api;

/**
 * Result of the exit dialog: code 0 is confirm, any other code is cancel.
 */
public interface ExitCallBack {
    void onFinish(String msg, int code);
}
