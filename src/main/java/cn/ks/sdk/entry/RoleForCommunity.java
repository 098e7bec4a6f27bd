/*
 * Bundles the forum user's identity and token. CommunityActivity parses it from saved JSON and
 * turns each field into one query parameter.
 */
package cn.ks.sdk.entry;

/**
 * The user the community page is opened for, with its token; stored as JSON.
 */
public class RoleForCommunity {
    private String userId;
    private String userName;
    private String token;
    private String appId;
    private String source;

    /**
     * All fields are set here, and only getters follow, so an instance cannot be changed after
     * construction.
     */
    public RoleForCommunity(String userId, String userName, String token, String appId, String source) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.appId = appId;
        this.source = source;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getAppId() {
        return appId;
    }

    public String getSource() {
        return source;
    }
}
