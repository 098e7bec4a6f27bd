/*
 * Read-only holder for the initialization reply: fields are private with no setters or
 * constructor, so they are filled by field access from outside, and each getter returns the raw
 * stored value without conversion or defaulting.
 */
package ks.sdk.common.api_new.response;

import ks.sdk.common.bean.GuideInfo;

/**
 * 初始化结果
 */
public class InitResponse {
    private String h5_url;
    private String init_game_update;
    private String init_game_update_version;
    private String init_game_update_content;
    /**
     * Primitive, so it reads false whenever the reply never set it.
     */
    private boolean ban;
    private String ks_app_id;
    private GuideInfo guide_info;
    private String customer_service_channel_id;
    private String language;

    public String getH5_url() {
        return h5_url;
    }

    public String getInit_game_update() {
        return init_game_update;
    }

    public String getInit_game_update_version() {
        return init_game_update_version;
    }

    public String getInit_game_update_content() {
        return init_game_update_content;
    }

    public boolean isBan() {
        return ban;
    }

    public String getKs_app_id() {
        return ks_app_id;
    }

    public GuideInfo getGuide_info() {
        return guide_info;
    }

    public String getCustomer_service_channel_id() {
        return customer_service_channel_id;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        // Omits init_game_update_version, init_game_update_content and guide_info, so logs built
        // from this string never show them.
        return "InitResponse{h5_url=" + h5_url + ", init_game_update=" + init_game_update + ", ban=" + ban
                + ", ks_app_id=" + ks_app_id + ", customer_service_channel_id=" + customer_service_channel_id
                + ", language=" + language + "}";
    }
}
