/*
 * Shows the forum web page using the customer-service page's WebView, layout, back handling and
 * launch helper, and overrides only the title and the address. The address is built from the forum
 * user that was saved as JSON in preferences. Without that JSON the address is empty, and the
 * parent then shows a toast and closes the screen.
 */
package cn.ks.sdk.community;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.ks.sdk.customer_service.CustomerServiceActivity;
import cn.ks.sdk.entry.RoleForCommunity;
import cn.ks.sdk.util.GsonUtil;
import cn.ks.sdk.util.SpUtils;

/**
 * 游戏论坛页面：以保存的论坛用户信息登录论坛网页
 */
public class CommunityActivity extends CustomerServiceActivity {

    private static final String COMMUNITY_URL = "https://community.vendor.example/";

    @Override
    protected String getTitleName() {
        // This is the string resource name that the parent's onCreate resolves for the toolbar
        // title.
        return "ks_Community";
    }

    @Override
    protected String buildUrl() {
        String json = SpUtils.getStringValue(this, "userdata_params_for_community");
        // An empty return makes CustomerServiceActivity.onCreate show the empty-address toast and
        // finish.
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        RoleForCommunity data = GsonUtil.GsonToBean(json, RoleForCommunity.class);
        // Each field becomes one encoded query parameter, in this order. For example, appid A and
        // user_id 7 produce a query that starts with appid=A&user_id=7.
        return Uri.parse(COMMUNITY_URL).buildUpon()
                .appendQueryParameter("appid", data.getAppId())
                .appendQueryParameter("user_id", data.getUserId())
                .appendQueryParameter("user_name", data.getUserName())
                .appendQueryParameter("token", data.getToken())
                .appendQueryParameter("source", data.getSource())
                .build().toString();
    }

    /**
     * Opens the forum page through the shared start helper, which adds a new-task flag when the
     * context is not an Activity.
     */
    public static void lauch(Context context) {
        start(context, CommunityActivity.class);
    }
}
