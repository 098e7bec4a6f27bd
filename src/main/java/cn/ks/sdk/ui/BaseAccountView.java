/*
 * Gives personal-centre pages a vertical LinearLayout base with resource lookup by name, toasts, a
 * two-line list helper and request callbacks. Every constructor calls setActivity before a
 * subclass constructor body runs, so a subclass field that has an initialiser is reset after
 * setActivity assigns it. Pages refresh each time they are attached to a window. withProgress
 * shows a progress dialog, decrypts the reply and passes it on only when its code is 0. saveUser
 * records the session for auto-login and stores the account in a file on external storage.
 */
package cn.ks.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.ks.sdk.AccountActivity;
import cn.ks.sdk.QianxiService;
import cn.ks.sdk.Session;
import cn.ks.sdk.api.ApiCallBack;
import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.util.DialogHelper;
import cn.ks.sdk.util.Logger;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.ToastUitl;
import cn.ks.sdk.util.UserFileUtil;

/**
 * 个人中心页面的基类。页面由 AccountActivity 压栈显示；以 AccountActivity 为 Context 创建时，
 * 在子类构造代码运行之前就把 activity 交给 setActivity。
 */
public abstract class BaseAccountView extends LinearLayout {

    public BaseAccountView(Context context) {
        super(context);
        attach(context);
    }

    public BaseAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attach(context);
    }

    public BaseAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attach(context);
    }

    /**
     * Shared by all three constructors, so orientation and activity wiring are the same however
     * the view is created.
     */
    private void attach(Context context) {
        setOrientation(VERTICAL);
        // Any other context leaves setActivity uncalled, and the page then has no activity.
        if (context instanceof AccountActivity) {
            setActivity((AccountActivity) context);
        }
    }

    /**
     * 页面重新显示时刷新内容
     */
    public abstract void refreshView();

    public abstract void setActivity(AccountActivity activity);

    /**
     * 按名称加载布局到本页面
     */
    protected void inflateLayout(String layoutName) {
        // The layout is inflated with this view as parent and attached, so its top-level views
        // become children of this page.
        LayoutInflater.from(getContext()).inflate(ResIdManger.getResId(getContext(), "layout", layoutName), this);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewByName(String idName) {
        // The cast is unchecked: a wrong type argument fails with ClassCastException where the
        // caller assigns the result.
        return (T) findViewById(ResIdManger.getResId(getContext(), "id", idName));
    }

    protected String getStringByName(String name, Object... args) {
        // args fill the format specifiers in the named string, as Resources.getString(int,
        // Object...) does.
        return getContext().getResources().getString(ResUtils.getInstance().getStringResByName(name), args);
    }

    protected void showToast(String name, Object... args) {
        ToastUitl.ToastMessage(getContext(), getStringByName(name, args));
    }

    /**
     * 以两行文字列出 items（每项取 titleKey 和 textKey 两个字段），没有数据时只显示 emptyView
     */
    protected void showList(ListView listView, View emptyView, JSONArray items, String titleKey, String textKey) {
        List<Map<String, String>> rows = new ArrayList<>();
        // A null items array gives zero rows, so only emptyView shows.
        for (int i = 0; items != null && i < items.length(); i++) {
            // Every entry must be a JSON object for the field reads below.
            JSONObject item = items.optJSONObject(i);
            Map<String, String> row = new HashMap<>();
            // optString yields an empty string for a missing key, so an absent field shows as a
            // blank line.
            row.put("title", item.optString(titleKey));
            row.put("text", item.optString(textKey));
            rows.add(row);
        }
        // simple_list_item_2 has text1 and text2; the title key fills the upper line and the text
        // key fills the lower one.
        listView.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The list hides itself and shows emptyView whenever the adapter has zero rows.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 每次压栈显示时刷新页面数据
        refreshView();
    }

    /**
     * 请求成功（code 为 0）时收到解密后的回复
     */
    public interface ResultHandler {
        void onSuccess(JSONObject data);
    }

    protected ApiCallBack withProgress(ResultHandler handler) {
        // Uses the page's own context for the dialog and for the toasts.
        return withProgress(getContext(), handler);
    }

    /** 请求成功时只给出提示 */
    protected ApiCallBack toastOnSuccess(final String name) {
        // name is a string resource name and is resolved only when the request succeeds.
        return withProgress(new ResultHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                showToast(name);
            }
        });
    }

    /**
     * 显示进度框，回复到达后关闭，并把解密后的结果交给 handler；失败时提示服务端的消息
     */
    public static ApiCallBack withProgress(final Context context, final ResultHandler handler) {
        // The progress dialog appears as soon as this callback is created, not when the request is
        // sent, so create the callback just before sending.
        String message = context.getResources().getString(ResUtils.getInstance().getStringResByName("ks_Submitting"));
        final Dialog dialog = DialogHelper.showProgress(context, message, false);
        return new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                // The dialog is dismissed first, so it closes on every outcome, including a reply
                // that fails to parse.
                dialog.dismiss();
                try {
                    // A decryption or JSON parsing error jumps to the catch and shows the
                    // network-error toast.
                    JSONObject object = new JSONObject(ApiClient.getInstance(context).decryptResponseResult(result));
                    // A reply without code counts as -1, which is a failure. For example, code 0
                    // is passed to the handler, while code 1001 toasts msg.
                    if (object.optInt("code", -1) == 0) {
                        handler.onSuccess(object);
                    } else {
                        // msg becomes an empty string when the reply carries none.
                        ToastUitl.ToastMessage(context, object.optString("msg"));
                    }
                } catch (Exception e) {
                    // Exceptions thrown inside handler.onSuccess also land here and are reported
                    // as network errors.
                    Logger.d("request failed: " + e);
                    ToastUitl.ToastMessage(context, context.getResources().getString(ResUtils.getInstance().getStringResByName("ks_NetworkError")));
                }
            }
        };
    }

    /**
     * 登录成功或账号、密码改变后，更新自动登录用的用户和本机保存的账号列表
     */
    public static void saveUser(Context context, Session session) {
        // The auto-login user is saved first, so it is already updated if the file write below
        // throws.
        QianxiService.saveLastUser(context, session);
        // The path is the external storage root, then a folder named after the package, then the
        // file. For example, package a.b gives root/a.b/qianxi_user_info.properties.
        String path = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "qianxi_user_info.properties";
        UserFileUtil.getInstance(path).saveUser(session.userName, session.password);
    }
}
