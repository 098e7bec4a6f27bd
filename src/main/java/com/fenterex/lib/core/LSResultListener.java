package com.fenterex.lib.core;

import android.os.Bundle;

public interface LSResultListener {
	/**
	 * 操作成功
	 * 
	 * @param bundle
	 *            结果数据
	 */
	public void onSuccess(Bundle bundle);

	/**
	 * 操作失败
	 * 
	 * @param errorCode
	 *            错误码
	 * @param msg
	 *            错误信息
	 */
	public void onFailture(int errorCode, String msg);

	public void surplusOneAcc();

	/**
	 * 刷新当前用户的帐号密码
	 */
	public void refreshAccounInfo(String username, String password, long loginTime);
}
