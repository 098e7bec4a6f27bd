/*
 * Single-method callback that hands a request's result string back to the caller.
 */
package com.fenterex.lib.http;

/**
 * 请求结果回调：解密后的返回内容，传输失败时为 {"code":-1,"msg":...}
 */
public interface Callback {
    void callback(String result);
}
