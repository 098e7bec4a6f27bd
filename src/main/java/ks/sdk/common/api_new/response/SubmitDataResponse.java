package ks.sdk.common.api_new.response;

/**
 * 角色数据上报结果（渠道 sdk 不读取其中的字段）
 */
public class SubmitDataResponse {
}
