/*
 * Mutable holder of six role and server strings with paired accessors. Setters store values as
 * given, null included, and nothing is validated or derived, so code that builds the address from
 * it must handle missing fields itself.
 */
package ks.sdk.common.bean;

/**
 * 拼接问卷地址的角色信息
 */
public class QuestionnaireBean {
    private String userId;
    private String roleId;
    private String roleName;
    /**
     * A String, so a level of 10 is held as "10" and carries no numeric meaning here.
     */
    private String roleLevel;
    private String serverId;
    private String serverName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
