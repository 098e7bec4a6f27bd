/*
 * Gson target for the decrypted init reply, stored in QianxiService.initResult by SdkApiImpl.init
 * only when the reply's code is 0. Other code reads it from there: visitor_mode sets
 * openVisitorMode, float_menus fills the float ball's menu, init_notice is shown at once, pay_url
 * is the cashier page's base address and tab_urls feeds the user centre's tabs. The int switches
 * are 0 when the reply omits them; lists, objects and strings are null.
 */
package cn.ks.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import cn.ks.sdk.entry.FloatMenu;

/**
 * The init reply: the login screens' switches, the float menu, the notice and the addresses of the web pages.
 */
public class InitResult {
    @SerializedName("reg_ui_cfg")
    private int regUiCfg;
    @SerializedName("reg_auto_pwd_cfg")
    private int regAutoPwdCfg;
    @SerializedName("phone_login_cfg")
    private int phoneLoginCfg;
    /**
     * Only the value 1 turns visitor mode on, in SdkApiImpl.init.
     */
    @SerializedName("visitor_mode")
    private int visitorMode;
    @SerializedName("float_menus")
    private List<FloatMenu> floatMenus;
    @SerializedName("init_notice")
    private InitNotice initNotice;
    @SerializedName("phone_login_url")
    private String phoneLoginUrl;
    @SerializedName("phone_register_url")
    private String phoneRegisterUrl;
    @SerializedName("forget_password_url")
    private String forgetPasswordUrl;
    @SerializedName("help_url")
    private String helpUrl;
    /**
     * showChargeView appends order_id, user_id and access_token to this address as query
     * parameters.
     */
    @SerializedName("pay_url")
    private String payUrl;
    /** The pages of the user centre's tabs 0 hot, 1 gift packs and 2 walkthrough. */
    @SerializedName("tab_urls")
    private List<String> tabUrls;

    public int getRegUiCfg() {
        return regUiCfg;
    }

    public int getRegAutoPwdCfg() {
        return regAutoPwdCfg;
    }

    public int getPhoneLoginCfg() {
        return phoneLoginCfg;
    }

    public int getVisitorMode() {
        return visitorMode;
    }

    public List<FloatMenu> getFloatMenus() {
        return floatMenus;
    }

    public InitNotice getInitNotice() {
        return initNotice;
    }

    public String getPhoneLoginUrl() {
        return phoneLoginUrl;
    }

    public String getPhoneRegisterUrl() {
        return phoneRegisterUrl;
    }

    public String getForgetPasswordUrl() {
        return forgetPasswordUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public List<String> getTabUrls() {
        return tabUrls;
    }
}
