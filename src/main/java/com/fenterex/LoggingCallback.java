/*
 * Wraps a Callback: each response string first goes to LoginResultHandler.handleLoginResponse with
 * empty strings, null and true, then reaches the delegate unchanged when one was given.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.account.login.LoginResultHandler;
import com.fenterex.lib.login.LoginManager;

public class LoggingCallback implements Callback {
    public final Context context;
    public final Callback delegate;

    public LoggingCallback(LoginManager loginHelper, Context context, Callback delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public void callback(String json) {
        LoginResultHandler.handleLoginResponse(context, json, "", "", null, true);
        Callback delegate = this.delegate;
        if (delegate != null) {
            delegate.callback(json);
        }
    }
}
