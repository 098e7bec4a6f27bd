/*
 * Gson target for the login and register replies. QianxiService.mSession holds the current one,
 * and ApiClient adds its userId and accessToken to requests while a user is logged in.
 */
package cn.ks.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in (or last saved) user, as the login and register replies give it.
 */
public class Session {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("user_name")
    public String userName;
    /**
     * Has no serialized name of its own; autoLoadUser fills it from the saved value.
     */
    public String password;
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("login_time")
    public String loginTime;
    public String sign;
    @SerializedName("real_name_status")
    public int realNameStatus;
    public int age;
    @SerializedName("visitor")
    public int visitorState;
}
