/*
 * Carries the fields of one purchase from the game toward the cashier page. It has setters only,
 * so whatever builds the query reads the fields directly.
 */
package cn.ks.sdk.entry;

/**
 * One purchase as the game describes it; the cashier page gets these fields as its query.
 */
public class QianxiPayInfo {
    private String orderId;
    private String productId;
    private String productName;
    /**
     * The amount is kept as a string and passed on in the form the game gives it.
     */
    private String money;
    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * Set by the game like the other order fields and carried along with them.
     */
    private String extension;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
