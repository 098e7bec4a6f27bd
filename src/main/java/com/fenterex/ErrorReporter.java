/*
 * Takes a JSON array of stored crash records and submits each record as its own log request
 * through ApiInstance.submitLog. Each server reply is reported to the crash handler's result
 * callback.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.http.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fenterex.lib.utils.CrashHandler;

public final class ErrorReporter implements CrashHandler.ReportSender {
	public final Context context;

	public ErrorReporter(Context context) {
		this.context = context;
	}

	@Override
	public void sendReport(String errorJsonArray, final CrashHandler.ResultCallback reportCallback) {
		try {
			// Null or empty input returns before any request and without calling reportCallback; a
			// malformed array is caught below and only printed.
			if (errorJsonArray == null || "".equals(errorJsonArray)) {
				return;
			}
			JSONArray array = new JSONArray(errorJsonArray);
			for (int i = 0; i < array.length(); i++) {
				StringBuilder logBuilder = new StringBuilder();
				logBuilder.append("要上报的异常长度:");
				logBuilder.append(array.length());
				JSONObject errorObj = array.getJSONObject(i);
				// Missing type or url fields become empty strings, and a missing error field
				// becomes a fixed placeholder text.
				String type = errorObj.has("type") ? errorObj.getString("type") : "";
				String url = errorObj.has("url") ? errorObj.getString("url") : "";
				String detail = errorObj.has("error") ? errorObj.getString("error") : "无";
				// Each entry makes its own request, so three entries can call onResult up to three
				// times.
				ApiInstance.getInstance().submitLog(this.context, url, detail, type, new Callback() {
					@Override
					public void callback(String result) {
						boolean success = false;
						try {
							// An empty reply returns without calling onResult; a missing code
							// reads as -1 and reports false.
							if (result == null || "".equals(result)) {
								return;
							}
							JSONObject data = new JSONObject(result);
							int code = data.has("code") ? data.getInt("code") : -1;
							if (code == 0) {
								success = true;
							}
							reportCallback.onResult(success);
						} catch (JSONException e) {
							e.printStackTrace();
							reportCallback.onResult(false);
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
