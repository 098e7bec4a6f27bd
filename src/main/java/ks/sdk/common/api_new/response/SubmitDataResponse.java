package ks.sdk.common.api_new.response;

/**
 * 角色数据上报结果
 */
public class SubmitDataResponse {
    private String role_id;

    public String getRole_id() {
        return role_id;
    }
}
