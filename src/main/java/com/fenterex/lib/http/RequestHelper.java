/*
 * Wraps each POST in an HttpRequestTask that runs asynchronously and receives the ProgressDialog
 * created here, if any. Requests always go out with encryption on, since encrypt starts true and
 * nothing here changes it.
 */
package com.fenterex.lib.http;

import android.app.Dialog;
import android.content.Context;

import com.fenterex.lib.views.weidgets.ProgressDialog;

public class RequestHelper<T> {
    private Dialog progressDialog;
    private boolean encrypt = true;

    public RequestHelper(Context context, boolean show) {
        this(context, show, false);
    }

    /**
     * The dialog is created only when show is true and context is non-null; otherwise
     * progressDialog stays null and every task gets null.
     */
    public RequestHelper(Context context, boolean show, boolean cancelable) {
        context.getApplicationContext();
        if (show && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelable);
        }
    }

    /**
     * Each call makes a fresh task, but all tasks share this helper's one dialog.
     */
    private void doRequest(String method, String url, String request, Callback callback, boolean showToast) {
        HttpRequestTask httpRequestTask = new HttpRequestTask(method, url, request, callback, progressDialog);
        httpRequestTask.setEncrypt(encrypt);
        httpRequestTask.setShowToast(showToast);
        httpRequestTask.executeAsync();
    }

    public void post(String url, String request, Callback callback, boolean showToast) {
        doRequest(HttpUtils.METHOD_POST, url, request, callback, showToast);
    }
}
