/*
 * Starts the SDK's activities with intents that carry a view type, title or URL as extras. The
 * URLs come from ApiUrls static fields, so ApiUrls.init must have run first or the activities
 * receive null URLs. openMyCenter and openGiftCenter are fixed shortcuts into openFloatMenu with
 * view types 1 and 2.
 */
package com.fenterex.lib.navigation;

import android.content.Context;
import android.content.Intent;

import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.popview.FloatMenuActivity;
import com.fenterex.lib.views.activitys.WebViewActivity;

public class Navigator {
    /**
     * Unlike the other methods, this one adds no FLAG_ACTIVITY_NEW_TASK, so context should be an
     * Activity; on Android, starting an activity from a non-Activity context without that flag
     * typically fails.
     */
    public static void openLoginRegister(Context context,int viewType) {
        Intent intent = new Intent(context, LoginRegisterActivity.class);
        intent.putExtra(LoginRegisterActivity.VIEW_STATE_KEY,viewType);
        context.startActivity(intent);
    }


    public static void openMyCenter(Context context) {
        openFloatMenu(context, 1, ApiUrls.myIndexUrl);
    }

    public static void openGiftCenter(Context context) {
        String url = ApiUrls.giftIndexUrl;
        url = ApiUrls.identity(url);
        openFloatMenu(context, 2, url);
    }



    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass an application or service context as well as an
     * Activity.
     */
    public static void openFloatMenu(Context context, int viewType, String url) {
        String msg = "goFloatMenuView," + "viewType:" + viewType + ",url:" + url;

        Intent intent = new Intent(context, FloatMenuActivity.class);
        intent.putExtra("key_view_type", viewType);
        intent.putExtra("key_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }




    /**
     * Uses the same "key_url" extra name as openFloatMenu, with the title under "key_title".
     */
    public static void openWebView(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
