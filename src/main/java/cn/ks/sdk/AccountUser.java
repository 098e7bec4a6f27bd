/*
 * Gson target for the account reply, filled in AccountActivity from the JSON keys user_name,
 * user_id, mobile and charge_limit_view_cfg.
 */
package cn.ks.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * The account page's user: name, id, bound mobile and whether the recharge-limit page is offered.
 */
public class AccountUser {
    @SerializedName("user_name")
    private String name;
    @SerializedName("user_id")
    private String uid;
    private String mobile;
    /**
     * Zero when the reply omits the key, since Gson leaves the int at its default.
     */
    @SerializedName("charge_limit_view_cfg")
    private int chargeLimitViewCfg;

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * The only setter, so the mobile can change in place without reloading the user.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getChargeLimitViewCfg() {
        return chargeLimitViewCfg;
    }
}
