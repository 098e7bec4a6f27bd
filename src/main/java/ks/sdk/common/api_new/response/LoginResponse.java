/*
 * Read-only holder for the login verification reply; its private fields have no setters and are
 * filled from outside, and the getters hand back stored values unchanged.
 */
package ks.sdk.common.api_new.response;

import ks.sdk.common.bean.InitNoticeInfo;

/**
 * 登录验证结果；real_name、remain_time、next_allow_time 供登录后的检查（实名、防沉迷）使用
 */
public class LoginResponse {
    private String user_id;
    private int age;
    /**
     * visitor and real_name are int flags rather than booleans; when unset they stay 0, so callers
     * compare against explicit numbers.
     */
    private int visitor;
    private String new_sign;
    private String timestamp;
    private String guid;
    private String cp_ext;
    private InitNoticeInfo init_notice;
    private int real_name;
    /**
     * When unset this stays 0, which the getter's comment defines as no limit, so a reply lacking
     * the field reads as unlimited.
     */
    private long remain_time;
    private String next_allow_time;

    public String getUser_id() {
        return user_id;
    }

    public int getAge() {
        return age;
    }

    public int getVisitor() {
        return visitor;
    }

    public String getNew_sign() {
        return new_sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getGuid() {
        return guid;
    }

    public String getCp_ext() {
        return cp_ext;
    }

    public InitNoticeInfo getInit_notice() {
        return init_notice;
    }

    /** 1 表示需要实名认证 */
    public int getReal_name() {
        return real_name;
    }

    /** 防沉迷剩余可玩秒数，0 表示不限制 */
    public long getRemain_time() {
        return remain_time;
    }

    public String getNext_allow_time() {
        return next_allow_time;
    }
}
