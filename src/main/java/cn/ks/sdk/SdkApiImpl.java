/*
 * Does the work behind SdkCenterManger's calls and keeps the state they share: the activity of the
 * last init or login, the init info, the one dialog shown at a time and the float ball. Server
 * calls go through ApiClient, and their replies are decrypted and parsed here. Results reach the
 * game through the callbacks passed in, except pay results, which are broadcast inside the app's
 * own package. Init comes first: the float menu, the cashier address and visitor mode all read
 * QianxiService.initResult, which only a successful init sets.
 */
package cn.ks.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ks.sdk.api.AnimationCallBack;
import cn.ks.sdk.api.ApiCallBack;
import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.api.Common3KCallBack;
import cn.ks.sdk.api.ExitCallBack;
import cn.ks.sdk.api.InitCallBack;
import cn.ks.sdk.api.LoginCallBack;
import cn.ks.sdk.entry.FloatMenu;
import cn.ks.sdk.entry.QianxiPayInfo;
import cn.ks.sdk.entry.QianxiinitInfo;
import cn.ks.sdk.entry.RoleData;
import cn.ks.sdk.entry.RoleForCommunity;
import cn.ks.sdk.entry.RoleForCustomerService;
import cn.ks.sdk.entry.RoleForQuestion;
import cn.ks.sdk.ui.BaseHintDialog;
import cn.ks.sdk.ui.stackview.LoginDialog;
import cn.ks.sdk.util.DialogHelper;
import cn.ks.sdk.util.GsonUtil;
import cn.ks.sdk.util.Logger;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.SpUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * What SdkCenterManger does: init, the login dialog, the exit dialog, the float ball, the cashier page and the
 * stored user and role data.
 */
class SdkApiImpl {
    /**
     * SpUtils keys for the role data kept for other pages; clearUserdata empties all three.
     */
    private static final String CUSTOMER_SERVICE_KEY = "userdata_params_for_customer_service";
    private static final String COMMUNITY_KEY = "userdata_params_for_community";
    private static final String QUESTION_KEY = "userdata_params_for_question";
    static final String PAY_ACTION = "cn.qianxi.sdk.pay.action";

    private QianxiinitInfo initInfo;
    private Common3KCallBack common3KCallBack;
    private Activity activity;
    /**
     * At most one SDK dialog is open at a time; show dismisses the open one before showing the
     * next.
     */
    private Dialog dialog;
    /**
     * Non-null only while the ball is attached to an activity's decor view; removeFloatView resets
     * it to null.
     */
    private View floatView;
    /**
     * Set by createFloatView, and it wins over the init info's position the next time the ball is
     * built.
     */
    private int[] floatPosition;

    private static String text(Context context, String name) {
        return context.getResources().getString(ResUtils.getInstance().getStringResByName(name));
    }

    /**
     * A dialog that is already dismissed is simply replaced; either way the field ends up holding
     * next.
     */
    private void show(Dialog next) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = next;
        dialog.show();
    }

    /** Requests the init reply; code 0 keeps it (and shows its notice), anything else is the failure's code. */
    public void init(final Activity activity, QianxiinitInfo initInfo, final InitCallBack back) {
        this.activity = activity;
        this.initInfo = initInfo;
        final ApiClient client = ApiClient.getInstance(activity);
        client.init(initInfo, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                // A failed request gives null here, which makes the parse below throw, so every
                // failure ends in the catch with code -1.
                String json = client.decryptResponseResult(result);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.getInt("code");
                    // A non-zero code is passed on with the server's msg, and initResult keeps
                    // whatever value it had before.
                    if (code != 0) {
                        back.callback(code, object.optString("msg"));
                        return;
                    }
                    QianxiService.initResult = GsonUtil.GsonToBean(json, InitResult.class);
                    // Example: visitor_mode 1 turns visitor mode on; 0 or a missing key turns it
                    // off.
                    QianxiService.openVisitorMode = QianxiService.initResult.getVisitorMode() == 1;
                    InitNotice notice = QianxiService.initResult.getInitNotice();
                    if (notice != null) {
                        DialogHelper.showNoticeAd(activity, notice.getImageUrl(), notice.getTitle(), notice.getContent());
                    }
                    // Runs after the notice is shown, and only on this path has initResult just
                    // been replaced.
                    back.callback(0, object.optString("msg"));
                } catch (Exception e) {
                    back.callback(-1, text(activity, "ks_NetworkError"));
                }
            }
        });
    }

    /** A short loading animation, then the callback. */
    public void animation(Activity activity, final AnimationCallBack callBack) {
        final Dialog loading = DialogHelper.showProgress(activity, "", false);
        // Posted through the decor view, so the dismiss and onFinish run on the main thread after
        // 1500 ms.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                callBack.onFinish();
            }
        }, 1500);
    }

    public void showloginView(Activity activity, LoginCallBack callBack) {
        showLogin(activity, true, callBack);
    }

    public void showReloginView(Activity activity, LoginCallBack callBack) {
        showLogin(activity, false, callBack);
    }

    /**
     * Both entry points log out first: isLogin and mSession are cleared, then autoLoadUser puts
     * back the saved user, if there is one, as a session that is not logged in. On code 0 the user
     * id is stored under qianxi_uid in the default shared preferences, and the float ball is
     * requested before the game's callback runs. controlFlowView builds the ball only if isLogin
     * is set by then. Other codes are only passed on.
     */
    private void showLogin(final Activity activity, boolean autoLogin, final LoginCallBack callBack) {
        this.activity = activity;
        QianxiService.isLogin = false;
        QianxiService.mSession = null;
        QianxiService.autoLoadUser(activity);
        show(new LoginDialog(activity, autoLogin, new LoginCallBack() {
            @Override
            public void callback(int code, String accessToken, String userId, String loginTime, String sign, String message) {
                if (code == 0) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("qianxi_uid", userId).apply();
                    controlFlowView(activity, true);
                }
                callBack.callback(code, accessToken, userId, loginTime, sign, message);
            }
        }));
    }

    /**
     * Dismisses the current dialog and removes the float ball so that neither outlives the
     * activity.
     */
    public void DoRelease(Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        removeFloatView();
    }

    private void removeFloatView() {
        if (floatView != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
            floatView = null;
        }
    }

    /** Creates the order on the server and opens its cashier page; a failed order is reported at once. */
    public void showChargeView(final Activity activity, QianxiPayInfo payInfo) {
        final ApiClient client = ApiClient.getInstance(activity);
        // The order is created first, and only the server's order_id opens the cashier page.
        client.createOrder(payInfo, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject order = new JSONObject(client.decryptResponseResult(result));
                    // Failures that happen before a cashier page opens are broadcast with code 1
                    // and a null order_id.
                    if (order.getInt("code") != 0) {
                        sendPayResult(activity, null, 1, order.optString("msg"));
                        return;
                    }
                    String orderId = order.getString("order_id");
                    Intent intent = new Intent(activity, WebviewPageActivity.class);
                    // The query gets order_id, user_id and access_token in that order, each
                    // encoded by Uri.Builder. A missing init reply or session throws here and is
                    // reported as a network error.
                    intent.putExtra("webview_url", Uri.parse(QianxiService.initResult.getPayUrl()).buildUpon()
                            .appendQueryParameter("order_id", orderId)
                            .appendQueryParameter("user_id", QianxiService.mSession.userId)
                            .appendQueryParameter("access_token", QianxiService.mSession.accessToken).build().toString());
                    // Also passed on its own, for the checkOrder call made when the cashier page
                    // closes.
                    intent.putExtra("order_id", orderId);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    sendPayResult(activity, null, 1, text(activity, "ks_NetworkError"));
                }
            }
        });
    }

    /** The cashier page of orderId closed: asks the server whether it is paid and reports that. */
    static void checkOrder(final Context context, final String orderId) {
        final ApiClient client = ApiClient.getInstance(context);
        client.getOrderState(orderId, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject state = new JSONObject(client.decryptResponseResult(result));
                    // paid 1 gives code 0 and anything else code 1. A missing paid or msg key
                    // throws, so the network error is reported instead.
                    sendPayResult(context, orderId, state.getInt("paid") == 1 ? 0 : 1, state.getString("msg"));
                } catch (Exception e) {
                    sendPayResult(context, orderId, 1, text(context, "ks_NetworkError"));
                }
            }
        });
    }

    /** The pay result, for the channel's receiver: code 0 paid, 1 not; order_id (null without an order) and msg. */
    private static void sendPayResult(Context context, String orderId, int code, String msg) {
        // setPackage limits delivery to receivers in this app's own package.
        context.sendBroadcast(new Intent(PAY_ACTION).setPackage(context.getPackageName())
                .putExtra("code", code).putExtra("order_id", orderId).putExtra("msg", msg));
    }

    public void setDebuggable(boolean isDebug) {
        // Logger.DEBUG is static, so the switch applies to all SDK logging at once.
        Logger.DEBUG = isDebug;
    }

    /** Asks to leave the game: onFinish(msg, 0) on exit, onFinish(msg, 1) on cancel. */
    public void showExitView(final Activity activity, final ExitCallBack callBack) {
        final BaseHintDialog hint = new BaseHintDialog(activity);
        hint.setTitle(text(activity, "ks_ExitTitle"));
        hint.setContent(text(activity, "ks_ExitContent"));
        hint.showBottomAction();
        // The first action and the first listener form the cancel pair and the second ones the
        // confirm pair, so the two call orders must match.
        hint.setAction(text(activity, "ks_ExitCancel"), text(activity, "ks_ExitConfirm"));
        // Back and outside touches cannot close it, so it ends through one of the two buttons or
        // through another dialog's show.
        hint.setCancelable(false);
        hint.setBottomActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hint.dismiss();
                callBack.onFinish(text(activity, "ks_ExitCancel"), 1);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hint.dismiss();
                callBack.onFinish(text(activity, "ks_ExitConfirm"), 0);
            }
        });
        // Shown through show, so it replaces any open SDK dialog, such as the login dialog.
        show(hint);
    }

    /** Places the float ball at x, y; it shows on the game's activity once a user is logged in. */
    public void createFloatView(int[] params) {
        // A ball already shown is rebuilt at once at the new place, but only while a user is
        // logged in; otherwise the position waits for the next controlFlowView. The rebuild uses
        // the activity of the last init or login.
        floatPosition = params;
        if (floatView != null) {
            removeFloatView();
            controlFlowView(activity, true);
        }
    }

    /**
     * Shows or hides the float ball. The ball opens its menu: the init reply's rows (row i opens its page and is
     * counted in log_i_0; the ball itself in log_0_0), then the user centre.
     */
    public void controlFlowView(final Activity activity, boolean isShow) {
        // The ball is built once, and only when it is shown while logged in. Later calls only
        // toggle its visibility, and a hide before any build does nothing.
        if (floatView == null && isShow && QianxiService.isLogin) {
            floatView = LayoutInflater.from(activity).inflate(ResIdManger.getResId(activity, "layout", "qianxi_float_view"), null);
            final ViewGroup menu = (ViewGroup) floatView.findViewById(ResIdManger.getResId(activity, "id", "qianxi_float_menu"));
            List<FloatMenu> rows = QianxiService.initResult == null ? null : QianxiService.initResult.getFloatMenus();
            for (int i = 0; rows != null && i < rows.size(); i++) {
                // Rows are counted from 1, so the first menu row uses log_1_0 and log_0_0 stays
                // reserved for the ball.
                final String key = "log_" + (i + 1) + "_0";
                final String url = rows.get(i).getUrl();
                addMenuRow(activity, menu, rows.get(i).getName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click adds one to the stored count before the page opens.
                        SpUtils.setIntValue(activity, key, SpUtils.getIntValue(activity, key) + 1);
                        activity.startActivity(new Intent(activity, WebviewPageActivity.class).putExtra("webview_url", url));
                    }
                });
            }
            // The user-centre row always comes last, after the init reply's rows, and it exists
            // even with no init reply.
            addMenuRow(activity, menu, text(activity, "ks_UserCenter"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkCenterManger.getInstance().showPersonView(activity);
                }
            });
            floatView.findViewById(ResIdManger.getResId(activity, "id", "qianxi_float_ball")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpUtils.setIntValue(activity, "log_0_0", SpUtils.getIntValue(activity, "log_0_0") + 1);
                    menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            // 48 dp converted to pixels and used as the ball's width for clamping; example:
            // density 3 gives 144.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            // The position comes from createFloatView's value first, then the init info's x and y,
            // then the top-left corner.
            int[] xy = floatPosition != null ? floatPosition
                    : initInfo != null ? new int[]{initInfo.getxLocation(), initInfo.getyLocation()} : new int[]{0, 0};
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
            // x is clamped to the range 0 to width minus size so the ball stays on screen;
            // example: width 1080, size 144 and x 2000 give 936. y is only kept from going
            // negative.
            params.leftMargin = Math.max(0, Math.min(xy[0], activity.getResources().getDisplayMetrics().widthPixels - size));
            params.topMargin = Math.max(0, xy[1]);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(floatView, params);
        }
        if (floatView != null) {
            floatView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /** A row of the float menu: a click closes the menu and runs listener. */
    private void addMenuRow(Activity activity, final ViewGroup menu, String name, final View.OnClickListener listener) {
        // Inflated with menu as parent but not attached, so the row gets the menu's layout params
        // before addView.
        TextView row = (TextView) LayoutInflater.from(activity)
                .inflate(ResIdManger.getResId(activity, "layout", "qianxi_float_menu_item"), menu, false);
        row.setText(name);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the listener runs, so a row that opens a page leaves the
                // menu closed when the user comes back.
                menu.setVisibility(View.GONE);
                listener.onClick(v);
            }
        });
        menu.addView(row);
    }

    public void submitExtendDataRoleLogin(Activity activity, RoleData roleData) {
        // The role is stored locally whatever happens to the report, since submitRole sends it
        // with no callback; sendExtendDataRoleCreate does the same with type 2.
        QianxiService.roleData = roleData;
        ApiClient.getInstance(activity).submitRole(1, roleData);
    }

    public void sendExtendDataRoleCreate(Activity activity, RoleData roleData) {
        QianxiService.roleData = roleData;
        ApiClient.getInstance(activity).submitRole(2, roleData);
    }

    /** Keeps the role for the customer-service and survey pages. */
    public void saveCustomerServiceUserdata(Activity activity, RoleForCustomerService role) {
        // The customer-service role also becomes the current role. Its JSON is stored along with a
        // survey copy keyed by the game id, and that id is null before init.
        QianxiService.roleData = role.getRole();
        SpUtils.setStringValue(activity, CUSTOMER_SERVICE_KEY, GsonUtil.GsonToString(role));
        String appId = initInfo == null ? null : initInfo.getGameId();
        SpUtils.setStringValue(activity, QUESTION_KEY,
                GsonUtil.GsonToString(new RoleForQuestion(appId, role.getUserId(), role.getRole())));
    }

    public void saveWsqUserdata(Activity activity, RoleForCommunity role) {
        SpUtils.setStringValue(activity, COMMUNITY_KEY, GsonUtil.GsonToString(role));
    }

    /**
     * Undoes both save methods and drops the current role.
     */
    public void clearUserdata(Activity activity) {
        SpUtils.setStringValue(activity, CUSTOMER_SERVICE_KEY, "");
        SpUtils.setStringValue(activity, COMMUNITY_KEY, "");
        SpUtils.setStringValue(activity, QUESTION_KEY, "");
        QianxiService.roleData = null;
    }

    /** Application start: the resource lookups get the application's context. */
    public void initPluginInApplication(Context context) {
        ResUtils.init(context);
    }

    public void setCommon3KSdkCallBack(Common3KCallBack common3kcallback) {
        this.common3KCallBack = common3kcallback;
    }
}
