/*
 * Shows the monthly recharge limit and the amount recharged this month, and sets a new limit.
 * refreshView fetches the current values into the info line through showLimit. onClick validates
 * the typed amount, calls setRechargeLimit, and feeds that reply through the same showLimit before
 * clearing the input. Both replies are expected to carry "limit" and "used".
 */
package cn.ks.sdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import cn.ks.sdk.AccountActivity;
import cn.ks.sdk.api.ApiClient;

/**
 * 充值限额：显示每月限额和本月已充值金额，并可设置新的每月限额
 */
public class RechargeLimitView extends BaseAccountView implements View.OnClickListener {

    private AccountActivity accountActivity;
    private TextView infoView;
    private EditText amountView;

    public RechargeLimitView(Context context) {
        super(context);
        inflateLayout("qianxi_recharge_limit");
        infoView = findViewByName("qianxi_recharge_limit_info");
        amountView = findViewByName("qianxi_recharge_limit_amount");
        findViewByName("qianxi_recharge_limit_submit").setOnClickListener(this);
    }

    /**
     * Shared by the load on refresh and the reply to setting a limit, so both refresh the info
     * line the same way.
     */
    private final ResultHandler showLimit = new ResultHandler() {
        @Override
        public void onSuccess(JSONObject data) {
            // A limit of 0 or a missing limit is shown as no limit; 500 is shown through the
            // amount string. "used" defaults to "0" when absent.
            int limit = data.optInt("limit");
            infoView.setText(getStringByName("ks_RechargeLimitInfo",
                    limit > 0 ? getStringByName("ks_RechargeLimitAmount", limit) : getStringByName("ks_RechargeLimitNone"), data.optString("used", "0")));
        }
    };

    @Override
    public void onClick(View v) {
        int amount;
        try {
            // Empty, non-numeric or out-of-int-range input fails to parse and becomes 0, which the
            // next check rejects. For example, "abc" and "3000000000" both become 0, and "-5"
            // parses but is still rejected as not positive.
            amount = Integer.parseInt(amountView.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            showToast("ks_RechargeLimitError");
            return;
        }
        ApiClient.getInstance(getContext()).setRechargeLimit(amount, withProgress(new ResultHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                // Reuses showLimit so the display reflects the set call's reply without another
                // request.
                showLimit.onSuccess(data);
                amountView.setText("");
                showToast("ks_RechargeLimitSuccess");
            }
        }));
    }

    @Override
    public void refreshView() {
        ApiClient.getInstance(getContext()).getRechargeLimit(withProgress(showLimit));
    }

    @Override
    public void setActivity(AccountActivity activity) {
        this.accountActivity = activity;
    }
}
