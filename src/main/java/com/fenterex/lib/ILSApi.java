/*
 * Declares the SDK's public contract: init, login and logout, payment, listener registration, the
 * floating view, data and action reporting, and exit. It also has methods that mirror Activity
 * lifecycle, result and permission callbacks, for the host to forward.
 */
package com.fenterex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.model.order.LSOrder;

import org.json.JSONObject;

public interface ILSApi {

    /**
     * The Context overload is marked deprecated; the Activity overload is the other entry point.
     */
    @Deprecated
    void init(Context context);

    void init(Activity activity);

    void setContext(Context context);

    void pay(Context context, LSOrder order);

    /**
     * Same as the two-argument pay but also passes a phone string.
     */
    void pay(Context context, LSOrder order, String phone);

    void login(Context context);

    void logout(Context context);

    boolean isLogin(Context context);

    void addCallback(LSListener lsListener);

    void exit(Context context);

    void showFloat(Context context);

    void destroyFloat(Context context);

    void reportData(JSONObject jsonObject);

    void logAction(Context context, com.fenterex.lib.bean.LSLogActionData logActionData);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
