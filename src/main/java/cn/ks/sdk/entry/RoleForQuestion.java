/*
 * Flattens a user id and a RoleData into the QuestionnaireBean fields and adds the app id.
 */
package cn.ks.sdk.entry;

import ks.sdk.common.bean.QuestionnaireBean;

/**
 * The user and role the survey page is built for; stored as JSON. The shell's QuestionnaireBean holds the role.
 */
public class RoleForQuestion extends QuestionnaireBean {
    private String appId;

    /**
     * role must not be null, because its getters are called here directly. Its VIP level is not
     * copied.
     */
    public RoleForQuestion(String appId, String userId, RoleData role) {
        this.appId = appId;
        setUserId(userId);
        setRoleId(role.getRoleId());
        setRoleName(role.getRoleName());
        setRoleLevel(role.getRoleLevel());
        setServerId(role.getServerId());
        setServerName(role.getServerName());
    }

    public String getAppId() {
        return appId;
    }
}
