/*
 * Read-only Serializable holder of four contact strings; InitResponse carries it as guide_info,
 * and because it is Serializable it can be placed in an Intent or Bundle.
 */
package ks.sdk.common.bean;

import java.io.Serializable;

/**
 * 引导弹窗信息：微信公众号、QQ 群、QQ 客服
 */
public class GuideInfo implements Serializable {
    private String wechat_official_account;
    private String qq_group_account;
    private String qq_group_key;
    private String qq_customer_account;

    public String getWechat_official_account() {
        return wechat_official_account;
    }

    public String getQq_group_account() {
        return qq_group_account;
    }

    public String getQq_group_key() {
        return qq_group_key;
    }

    public String getQq_customer_account() {
        return qq_customer_account;
    }
}
