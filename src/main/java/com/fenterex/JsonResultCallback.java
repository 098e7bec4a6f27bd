/*
 * Turns a JSON server reply into a success or failure call on a BindCallback. The presenter
 * argument is not kept.
 */
package com.fenterex;

import com.fenterex.lib.http.Callback;

import org.json.JSONObject;

public class JsonResultCallback implements Callback {

    public  final BindPhonePresenter.BindCallback listener;

    public JsonResultCallback(BindPhonePresenter bindPhonePresenter, BindPhonePresenter.BindCallback callback) {
     listener = callback;
    }

    @Override
    public void callback(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "code" defaults to -1, so a reply without it goes down the failure path.
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                listener.onSuccess();
            }else {
                listener.onFailure(jsonObject.optString("msg", "unknow"));
            }
        } catch (Exception e) {
            // Unparsable JSON reports the exception message, which can be null.
            listener.onFailure(e.getMessage());
        }
    }
}
