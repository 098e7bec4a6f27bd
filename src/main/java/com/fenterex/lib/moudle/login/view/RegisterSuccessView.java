/*
 * Shows the result of a finished registration. It inflates its layout into itself, shows the
 * account and password read from AppPrefs, and offers an enter button. startCountDown runs a timer
 * that updates the close tip each second and, if the view is still shown when time runs out,
 * clicks the enter button itself. Entering cancels the timer, finishes the hosting
 * LoginRegisterActivity and shows register-type event dialogs. It then opens the bind-info screen
 * or passes the login token to the core listener, depending on the ReferResolver flags.
 */
package com.fenterex.lib.moudle.login.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.dialog.EventDialogManager;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;
import com.fenterex.lib.views.weidgets.EventDialog;

public class RegisterSuccessView extends LinearLayout implements View.OnClickListener {
    private View rootView;
    Context context;
    private TextView accountInfoText;
    private TextView pwdInfoText;
    Button enterButton;
    TextView closeTipsText;
    /**
     * The extra 50 ms keeps the first tick at or above 5000, so millisUntilFinished / 1000 shows
     * 5, then 4, 3, 2 and 1 before onFinish.
     */
    private int countDownMillis = 5050;
    private CountDownTimer countDownTimer;
    /**
     * Null when the context is not a LoginRegisterActivity. In that case onClick skips finishing
     * and the event dialogs.
     */
    private LoginRegisterActivity activity;

    public RegisterSuccessView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        if (context instanceof LoginRegisterActivity) {
            activity = (LoginRegisterActivity) context;
        }

        // Inflating with this as root attaches the layout and returns this view, so rootView and
        // getView refer to this view.
        rootView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "ls_view_register_success"), this);

        enterButton = (Button) rootView.findViewById(ResourceUtil.getId(getContext(), "ls_btn_enter_game"));
        enterButton.setOnClickListener(this);

        accountInfoText = (TextView) rootView.findViewById(ResourceUtil.getId(getContext(), "ls_text_account_info"));
        pwdInfoText = (TextView) rootView.findViewById(ResourceUtil.getId(getContext(), "ls_text_pwd_info"));
        closeTipsText = (TextView) rootView.findViewById(ResourceUtil.getId(getContext(), "ls_tv_close_tips"));


        String account = AppPrefs.getLoginAccount(context);
        String password = AppPrefs.getLoginPwd(context);

        // The account and password are formatted into the ls_acc_ and ls_pwd_ resource strings.
        accountInfoText.setText(context.getResources().getString(ResourceUtil.getStringId(context, "ls_acc_"), account));
        pwdInfoText.setText(context.getResources().getString(ResourceUtil.getStringId(context, "ls_pwd_"), password));

    }

    public abstract static class RegReceiver extends BroadcastReceiver {

    };

    /**
     * 启动倒计时
     */
    public void startCountDown() {
        // The timer is built once and reused, so a later call restarts the countdown from the full
        // duration.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(countDownMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    closeTipsText.setText(context.getResources().getString(ResourceUtil.getStringId(context, "ls_count_down_time_close_tips"),
                            millisUntilFinished / 1000 + "s"));
                }

                @Override
                public void onFinish() {
                    // The automatic enter happens only if the view is still shown when the timer
                    // ends.
                    if (RegisterSuccessView.this.isShown()) {
                        enterButton.performClick();
                    }

                }
            };
        }
        countDownTimer.start();
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Any exception in the enter flow is caught and printed, so a failure in one step skips
        // the steps after it.
        try {
            if (view == enterButton) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                if (activity != null) {
                    activity.finish();
                    SparseArray<EventDialog> eventDialogs = EventDialogManager.getInstance().getDialogs(EventDialogManager.DialogType.REGISTER);
                    if (eventDialogs != null) {
                        for (int i = 0; i < eventDialogs.size(); i++) {
                            EventDialog eventDialog = eventDialogs.valueAt(i);
                            if (eventDialog != null) {
                                // A dialog is shown only if its regShow flag was already set. The
                                // flag is then set on every non-null dialog, so a dialog skipped
                                // here is marked afterwards.
                                if (eventDialog.isRegShow()) {
                                    eventDialog.show();
                                }
                                eventDialog.setRegShow(true);
                            }
                        }
                    }
                }

                // If any of the three flags is set, the bind-info screen opens and the listener is
                // not called here. Otherwise the listener gets login with 0 and the saved token.
                if (ReferResolver.needBindPhone || ReferResolver.needBindId || ReferResolver.forceChooseBind) {
                    CoreData.getInstance().getContext().startActivity(LSBindInfoActivity.createIntent(CoreData.getInstance().getContext(), true));
                } else {
                    CoreData.getInstance().getListener().login(0, AppPrefs.getLoginToken(context));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
