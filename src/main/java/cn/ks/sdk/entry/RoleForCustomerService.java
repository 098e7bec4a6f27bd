/*
 * Pairs a user id with a RoleData. CustomerServiceActivity reads it back from saved JSON to build
 * its query.
 */
package cn.ks.sdk.entry;

/**
 * The user and role the customer-service page is opened for; stored as JSON.
 */
public class RoleForCustomerService {
    private String userId;
    private RoleData role;

    /**
     * role may be null; buildUrl then appends only user_id.
     */
    public RoleForCustomerService(String userId, RoleData role) {
        this.userId = userId;
        this.role = role;
    }

    public String getUserId() {
        return userId;
    }

    public RoleData getRole() {
        return role;
    }
}
