/*
 * Builds all endpoint URLs once, when the class initializes, by appending fixed paths to
 * BASIC_URL; static initializers run in textual order, so BASIC_URL is set before the others use
 * it.
 */
package ks.sdk.common.api;

import ks.sdk.common.utils.misc.AssetUtil;

/**
 * 发行平台接口地址。服务器地址来自 sdk 参数 ks_api_url
 */
public class CommonApis {
    /**
     * The parameter map must be available before this class is first used; if the key is missing,
     * concatenation makes every URL start with the text null.
     */
    public static final String BASIC_URL = (String) AssetUtil.getSDKParams().get("ks_api_url");

    public static final String URL_DOWNTIME = BASIC_URL + "/sdk/downtime";
    public static final String URL_INIT = BASIC_URL + "/sdk/init";
    public static final String URL_LOGIN_VERIFY = BASIC_URL + "/sdk/login/verify";
    public static final String URL_SUBMIT_DATA = BASIC_URL + "/sdk/role/submit";
    public static final String URL_ORDER = BASIC_URL + "/sdk/order";
    public static final String URL_PAY_CHANNEL = BASIC_URL + "/sdk/pay/channel";
    public static final String URL_QUESTIONNAIRE_SUPPORT = BASIC_URL + "/sdk/questionnaire/support";
    public static final String URL_ONLINE = BASIC_URL + "/sdk/online";
    public static final String BASIC_URL_QUESTIONNAIRE = BASIC_URL + "/questionnaire/index.html";
}
