/*
 * isDown() is true only for exactly 1; any other value, including an unset field's 0, reads as not
 * down.
 */
package ks.sdk.common.api_new.response;

/**
 * 宕机查询结果：down 为 1 时发行渠道维护中，notice 为公告
 */
public class DowntimeResponse {
    private int down;
    private String notice;

    public boolean isDown() {
        return down == 1;
    }

    public String getNotice() {
        return notice;
    }
}
