package com.fenterex.lib.dialog.report;

import android.content.Context;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.UserApi;
import com.fenterex.lib.utils.CrashHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReporter {

	public static void reportErrors(final Context context) {
		try {
			CrashHandler.install(context, new CrashHandler.ReportSender() {

				@Override
				public void sendReport(String report, final CrashHandler.ResultCallback resultCallback) {
					try {
						if (report != null && !"".equals(report)) {
							JSONArray jsonArray = new JSONArray(report);
							for (int i = 0; i < jsonArray.length(); i++) {
								String msg = "要上报的异常长度:"+jsonArray.length();
                                JSONObject errorJson = jsonArray.getJSONObject(i);
								String type = errorJson.has("type")?errorJson.getString("type"):"";
								String url = errorJson.has("url")?errorJson.getString("url"):"";
								String error = errorJson.has("error")?errorJson.getString("error"):"无";
                                UserApi.getInstance().reportEvent(context, url, error, type, new Callback() {
                                    @Override
                                    public void callback(String result) {
                                        try {
                                            if (result != null && !"".equals(result)) {
                                                JSONObject jsonObject = new JSONObject(result);
                                                int code = jsonObject.has("code")?jsonObject
                                                        .getInt("code"):-1;
                                                if (code==0) {
                                                    resultCallback.onResult(true);
                                                }else {
                                                    resultCallback.onResult(false);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            resultCallback.onResult(false);
                                        }
                                    }
                                });
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
