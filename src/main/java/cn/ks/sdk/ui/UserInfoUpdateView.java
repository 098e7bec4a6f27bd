/*
 * Edits the nickname, QQ and address. refreshView loads the saved values into the three fields
 * through showInfo. onClick sends all three with updateUserInfo, then refills the fields from the
 * reply through the same handler and closes the page.
 */
package cn.ks.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import cn.ks.sdk.AccountActivity;
import cn.ks.sdk.api.ApiClient;

/**
 * 完善资料：昵称、QQ 和联系地址，显示时读出已保存的资料
 */
public class UserInfoUpdateView extends BaseAccountView implements View.OnClickListener {

    private AccountActivity accountActivity;
    private EditText nicknameView;
    private EditText qqView;
    private EditText addressView;

    public UserInfoUpdateView(Context context) {
        super(context);
        inflateLayout("qianxi_user_info_update");
        nicknameView = findViewByName("qianxi_user_info_nickname");
        qqView = findViewByName("qianxi_user_info_qq");
        addressView = findViewByName("qianxi_user_info_address");
        findViewByName("qianxi_user_info_submit").setOnClickListener(this);
    }

    /**
     * Fills the three fields from a reply; missing keys become empty text through optString.
     */
    private final ResultHandler showInfo = new ResultHandler() {
        @Override
        public void onSuccess(JSONObject data) {
            nicknameView.setText(data.optString("nickname"));
            qqView.setText(data.optString("qq"));
            addressView.setText(data.optString("address"));
        }
    };

    @Override
    public void onClick(View v) {
        String nickname = nicknameView.getText().toString().trim();
        String qq = qqView.getText().toString().trim();
        String address = addressView.getText().toString().trim();
        // Rejected only when all three are empty; one filled field is enough, and the empty ones
        // are still sent as empty strings.
        if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(qq) && TextUtils.isEmpty(address)) {
            showToast("ks_UserInfoEmpty");
            return;
        }
        ApiClient.getInstance(getContext()).updateUserInfo(nickname, qq, address, withProgress(new ResultHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                // The fields are refilled from the reply before leaving, so they show what the
                // server returned.
                showInfo.onSuccess(data);
                showToast("ks_UserInfoSuccess");
                accountActivity.onBackPressed();
            }
        }));
    }

    @Override
    public void refreshView() {
        // Every refresh reloads from the server and overwrites anything typed but not submitted.
        ApiClient.getInstance(getContext()).getUserInfo(withProgress(showInfo));
    }

    @Override
    public void setActivity(AccountActivity activity) {
        this.accountActivity = activity;
    }
}
