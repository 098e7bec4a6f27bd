/*
 * Performs one HTTP call off the main thread and returns the result to a Callback on the main
 * thread. doInBackground picks GET, a raw-body POST (optionally encrypted with DesCipher) or a
 * form POST. onPostExecute parses the reply as HttpResponse: a failure is reported as a code -1
 * JSON, and a success has its body decrypted and passed on. A loading dialog, if given, is shown
 * before the call and dismissed on completion or cancel. The task must be started with
 * executeAsync.
 */
package com.fenterex.lib.http;

import android.app.Dialog;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.crypto.Cryptor;
import com.fenterex.lib.http.crypto.DesCipher;
import com.fenterex.lib.http.response.HttpResponse;
import com.fenterex.lib.utils.JsonUtils;
import com.fenterex.lib.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequestTask extends AsyncTaskCompat {

    private String method;
    private String url;
    private String body;
    private HashMap<String, String> params;
    private Dialog loadingDialog;
    /**
     * False by default; must be set before the task starts for doInBackground to see it.
     */
    private boolean isEncrypt = false;
    /**
     * While false, every successful body goes through cryptor.decrypt.
     */
    private boolean isDecrypted = false;
    private Callback callback;
    private Cryptor cryptor = new DesCipher();
    private boolean showToast = true;


    public HttpRequestTask(String method, String url, String body, Callback callback, Dialog loadingDialog) {
        this.url = url;
        this.body = body;
        this.loadingDialog = loadingDialog;
        this.callback = callback;
        this.method = method;
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        // The debug strings built in this task are not written anywhere.
        String debug_pre = "[Http-REQ]->";

        debug_pre += "isEncrypt:" + isEncrypt;

        // GET ignores both body and params.
        if (HttpUtils.METHOD_GET.equals(this.method)) {
            response = HttpUtils.get(url);
        } else {
            // A null body selects the form path, which posts the params field instead.
            if (null != body) {
                if (isEncrypt) {
                    try {
                        // If encryption throws, the plaintext body is sent.
                        body = cryptor.encrypt(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String debug_body = "[Http-REQ-b]->" + ":" + body;
                response = HttpUtils.post(url, body);
            } else {
                response = HttpUtils.postForm(url, this.params);
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // 所有请求成功与否都会有回调，出错时可弹出Toast提示
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        String res = "[Http-RES-a]->" + ":" + s;
        // Parses the raw reply text; isSuccess then decides between the error path and the data
        // path.
        HttpResponse response = JsonUtils.jsonToObject(s, HttpResponse.class);
        if (!response.isSuccess()) {
            if (showToast) {
                ToastUtil.toast(CoreData.getInstance().getContext(), response.error);
            }
            // Builds, for example, {"code":-1,"msg":"<error>"}, so the callback receives a string
            // on failure as well.
            Map map = new HashMap();
            map.put("code", -1);
            map.put("msg", response.error);
            JSONObject json = new JSONObject(map);
            // Returns here so an error reply never reaches the decrypt step.
            callback.callback(json.toString());
            return;
        }

        String data = response.body;
        if (!isDecrypted) {
            try {
                // If decryption throws, data keeps the undecrypted body and is still delivered.
                data = cryptor.decrypt(data);
                isDecrypted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String res2 = "[Http-RES-b]->" + ":" + data;
        callback.callback(data);
    }

    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Unlike onPostExecute, this leaves the loadingDialog field set.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // show() may throw, for example when the dialog's window is gone. The error is printed and
        // the request still runs.
        try {
            if (null != loadingDialog && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
