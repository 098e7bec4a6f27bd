/*
 * Turns a bind-phone server reply into a BindCallback result. Code 0 means success; any other
 * code, a missing code (read as -1) or unparsable JSON leads to onFailure.
 */
package com.fenterex;

import com.fenterex.lib.http.Callback;

import org.json.JSONObject;

public class BindResponseCallback implements Callback {
  public final BindPhonePresenter.BindCallback callback;

  public BindResponseCallback(BindPhonePresenter presenter, BindPhonePresenter.BindCallback callback) {
    this.callback = callback;
  }

  @Override
  public void callback(String response) {
    try {
      JSONObject data = new JSONObject(response);
      if (data.optInt("code", -1) == 0) {
        this.callback.onSuccess();
      } else {
        // A reply of {"code":3} with no msg reports "unknow".
        this.callback.onFailure(data.optString("msg", "unknow"));
      }
    } catch (Exception e) {
      this.callback.onFailure(e.getMessage());
    }
  }
}
