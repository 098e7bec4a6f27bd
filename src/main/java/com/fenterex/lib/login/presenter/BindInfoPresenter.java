/*
 * Sends binding and real-name requests for LSBindInfoActivity and reduces each JSON reply to a
 * success or failure callback. sendSmsCode, authRealName and bindPhone each read the current
 * user's token from CoreData at call time, pass it to UserApi, and treat code 0 as success. A
 * typical flow is sendSmsCode, then bindPhone with the received code, then finishBinding to close
 * the screen.
 */
package com.fenterex.lib.login.presenter;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.UserApi;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

import org.json.JSONObject;

public class BindInfoPresenter {

    /**
     * Receives the outcome of a request: onFailure gets the server msg or an exception message.
     */
    public interface BindResultCallback {
        void onSuccess();
        void onFailure(String msg);
    }

    private LSBindInfoActivity activity;

    public BindInfoPresenter(LSBindInfoActivity activity) {
        this.activity = activity;
    }

    public void sendSmsCode(String phone, final BindResultCallback callback) {
        UserApi.getInstance().sendBindSmsCode(activity, phone,
                CoreData.getInstance().getUser().getToken(), new Callback() {
                    @Override
                    public void callback(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            // A missing code defaults to -1 and so counts as a failure, and a
                            // missing msg becomes "unknow". For example, a reply of {"code":3}
                            // calls onFailure("unknow").
                            if (jo.optInt("code", -1) == 0) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure(jo.optString("msg", "unknow"));
                            }
                        } catch (Exception e) {
                            // Reached when the reply is not valid JSON. getMessage() may be null,
                            // so onFailure can receive null.
                            callback.onFailure(e.getMessage());
                        }
                    }
                });
    }

    public void authRealName(String realName, String idCard, final BindResultCallback callback) {
        UserApi.getInstance().authRealName(activity, realName, idCard,
                CoreData.getInstance().getUser().getToken(), new Callback() {
                    @Override
                    public void callback(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.optInt("code", -1) == 0) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure(jo.optString("msg", "unknow"));
                            }
                        } catch (Exception e) {
                            callback.onFailure(e.getMessage());
                        }
                    }
                });
    }

    public void finishBinding(boolean isStrongBind) {
        // Only a strong bind reports a login to the host listener, with code 0 and the current
        // token, before the screen closes. Otherwise the activity just finishes.
        if (isStrongBind) {
            CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getToken());
        }
        activity.finish();
    }

    public void bindPhone(String phone, String code, final BindResultCallback callback) {
        UserApi.getInstance().bindPhone(activity, phone, code,
                CoreData.getInstance().getUser().getToken(), new Callback() {
                    @Override
                    public void callback(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.optInt("code", -1) == 0) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure(jo.optString("msg", "unknow"));
                            }
                        } catch (Exception e) {
                            callback.onFailure(e.getMessage());
                        }
                    }
                });
    }
}
