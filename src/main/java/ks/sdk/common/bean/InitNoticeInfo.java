/*
 * Serializable title and content pair without setters; LoginResponse carries it as init_notice.
 */
package ks.sdk.common.bean;

import java.io.Serializable;

/**
 * 登录公告
 */
public class InitNoticeInfo implements Serializable {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
