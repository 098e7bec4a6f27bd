/*
 * Exposes the three platform ids through one shared instance; each getter reads the SDK parameter
 * map again through AssetUtil, so this class keeps no copy.
 */
package ks.sdk.common.abs;

import java.util.Map;

import ks.sdk.common.utils.misc.AssetUtil;

/**
 * 发行平台分配的 id，来自 sdk 参数（ks_package_id、ks_app_id、ks_game_id）
 */
public class CommonParams {
    private static final CommonParams instance = new CommonParams();

    private CommonParams() {
    }

    public static CommonParams getInstance() {
        return instance;
    }

    /**
     * A key absent from the map yields null, and a value that is not a String would fail the cast.
     */
    private String get(String key) {
        Map params = AssetUtil.getSDKParams();
        return (String) params.get(key);
    }

    public String getNafPackageId() {
        return get("ks_package_id");
    }

    public String getNafAppId() {
        return get("ks_app_id");
    }

    public String getNafGameId() {
        return get("ks_game_id");
    }
}
