/*
 * Lists the devices this account has logged in from. Each refresh requests the list afresh and
 * hands the reply's "devices" array to showList, which shows the "device" and "last_login_time"
 * fields and uses emptyView when there is nothing to show.
 */
package cn.ks.sdk.ui;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import cn.ks.sdk.AccountActivity;
import cn.ks.sdk.api.ApiClient;

/**
 * 登录设备：列出本账号登录过的设备和最近一次登录时间
 */
public class LoginDeviceView extends BaseAccountView {

    private AccountActivity accountActivity;
    private ListView listView;
    private TextView emptyView;

    public LoginDeviceView(Context context) {
        super(context);
        inflateLayout("qianxi_login_device");
        listView = findViewByName("qianxi_login_device_list");
        emptyView = findViewByName("qianxi_login_device_empty");
        // The empty-state text is set once here; refreshView only supplies data.
        emptyView.setText(getStringByName("ks_LoginDeviceEmpty"));
    }

    @Override
    public void refreshView() {
        // Nothing is cached, so every refresh makes a new request.
        ApiClient.getInstance(getContext()).getLoginDevices(withProgress(new ResultHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                showList(listView, emptyView, data.optJSONArray("devices"), "device", "last_login_time");
            }
        }));
    }

    @Override
    public void setActivity(AccountActivity activity) {
        this.accountActivity = activity;
    }
}
