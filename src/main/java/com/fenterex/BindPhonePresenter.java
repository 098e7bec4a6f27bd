/*
 * Posts a phone number and the signed-in user's token to the smsSendIdcardUrl endpoint for a
 * bind-info activity, and turns the JSON reply into a success or failure callback. After the
 * caller has the outcome, finishOnResult reports a login on success and then closes the activity.
 */
package com.fenterex;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

import java.util.HashMap;

import org.json.JSONObject;
import com.fenterex.lib.config.ApiUrls;

public class BindPhonePresenter {
	public LSBindInfoActivity activity;

	public interface BindCallback {
		void onSuccess();

		void onFailure(String message);
	}

	public BindPhonePresenter(LSBindInfoActivity activity) {
		this.activity = activity;
	}

	public void bindPhone(final String phone, final BindCallback callback) {
		ApiInstance api = ApiInstance.getInstance();
		LSBindInfoActivity activity = this.activity;
		String token = CoreData.getInstance().getUser().getToken();
		Callback cb = new Callback() {
			@Override
			public void callback(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing code defaults to -1, so only an explicit 0 counts as success; a
					// reply that isn't JSON reaches onFailure with the exception's message.
					int code = jsonObject.optInt("code", -1);
					if (code == 0) {
						callback.onSuccess();
					} else {
						callback.onFailure(jsonObject.optString("msg", "unknow"));
					}
				} catch (Exception e) {
					callback.onFailure(e.getMessage());
				}
			}
		};
		if (api == null) {
			throw new NullPointerException();
		}
		// Errors while building or posting the request are only printed, and the callback is not
		// called in that case.
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("phone", phone);
			params.put("token", token);
			params.put("json_type", "encrypt");
			HttpRequester.getInstance()
					.postWithParams(activity, ApiUrls.smsSendIdcardUrl, params, cb, "", "", true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void finishOnResult(boolean success) {
		if (success) {
			CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getToken());
		}
		// The activity is finished whether or not the bind succeeded.
		this.activity.finish();
	}
}
