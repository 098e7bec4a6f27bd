/*
 * Handles the server reply to a phone code request for a LoginDialogController. On code 0 it
 * records the phone and switches the login activity's page; otherwise it shows a toast.
 */
package com.fenterex;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;

import org.json.JSONObject;

public class PhoneCodeCallback implements Callback {
	public final LoginDialogController presenter;
	public final String phone;

	public PhoneCodeCallback(LoginDialogController presenter, String phone) {
		this.presenter = presenter;
		this.phone = phone;
	}

	@Override
	public void callback(String result) {
		try {
			JSONObject data = new JSONObject(result);
			int code = data.optInt("code", -1);
			if (code == 0) {
				// Success: remember phone, update fields, switch to verify-code page
				presenter.lastPhone = phone;
				LoginRegisterActivity activity = presenter.activity;
				activity.setPhoneNumber(phone);
				presenter.activity.showPage(6, 1);
			} else {
				// getString throws when msg is absent, and the catch below then toasts that
				// exception's message instead.
				ToastUtil.mctoast(presenter.activity, data.getString("msg"), 0L);
			}
		} catch (Exception e) {
			ToastUtil.mctoast(presenter.activity, e.getMessage(), 0L);
		}
	}
}
