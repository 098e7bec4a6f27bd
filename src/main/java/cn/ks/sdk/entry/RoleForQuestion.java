package cn.ks.sdk.entry;

/**
 * The user and role the survey page is built for; stored as JSON.
 */
public class RoleForQuestion {
    private String appId;
    private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;

    public RoleForQuestion(String appId, String userId, RoleData role) {
        this.appId = appId;
        this.userId = userId;
        this.roleId = role.getRoleId();
        this.roleName = role.getRoleName();
        this.roleLevel = role.getRoleLevel();
        this.serverId = role.getServerId();
        this.serverName = role.getServerName();
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServceName() {
        return serverName;
    }
}
