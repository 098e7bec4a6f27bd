/*
 * Write-only order request holder: every field is a String with a setter and no getter, so values
 * leave the object only by direct field access, such as reflective serialization, and renaming a
 * field changes what such a reader sees.
 */
package ks.sdk.common.api_new.request;

/**
 * 下单请求参数（金额单位为分）
 */
public class OrderParams {
    private String ext;
    private String user_id;
    private String server_id;
    private String server_name;
    private String role_id;
    private String role_name;
    private String role_level;
    /**
     * Stored as given without parsing, so callers convert to whole cents first, e.g. 6.00 becomes
     * "600"; a value like "6.00" would pass through unchanged.
     */
    private String amount;
    private String notify_url;
    private String callback_info;
    private String productId;
    private String productName;
    private String productDesc;
    private String cp_product_id;
    /**
     * A String here, while LoginResponse.getAge() returns an int, so copying it over needs a
     * conversion, e.g. 18 becomes "18".
     */
    private String age;

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setCallback_info(String callback_info) {
        this.callback_info = callback_info;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setCp_product_id(String cp_product_id) {
        this.cp_product_id = cp_product_id;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
