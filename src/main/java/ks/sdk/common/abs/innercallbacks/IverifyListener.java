/*
 * Takes the verified LoginResponse, so the returned values may be derived from its fields.
 */
package ks.sdk.common.abs.innercallbacks;

import java.util.Map;

import ks.sdk.common.api_new.response.LoginResponse;

/**
 * 登录验证成功后，渠道追加到登录结果中的参数
 */
public interface IverifyListener {
    Map<String, String> onVerifySuccess(LoginResponse loginResponse);
}
