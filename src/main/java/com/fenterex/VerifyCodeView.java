/*
 * Runs the phone verification-code page of the login flow: it shows the number the code went to,
 * starts a login as soon as four characters are typed, and locks the resend button behind a
 * countdown. Attaching the view to a window starts the countdown and focuses the code input, and
 * detaching clears the typed code and the error text. A resend click requests a new code and
 * restarts the same timer on success. The seconds left exist only in the retry label's text, which
 * getCountdownTime parses back. setPresenter must be called before any input or click, since both
 * paths read the presenter.
 */
package com.fenterex;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.CodeEditView;

import java.util.HashMap;

import org.json.JSONObject;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.account.ui.AccountBaseView;
import com.fenterex.lib.views.weidgets.QaDialog;
import com.fenterex.lib.login.LoginManager;

public class VerifyCodeView extends AccountBaseView {

    public TextView sendPhoneText; // 发送账号
    public TextView retryText;

    public CodeEditView codeEditView;

    /**
     * Created on the first attach and reused afterward, so every later attach or successful resend
     * restarts this one timer.
     */
    public CountDownTimer countDownTimer;

    public View helpIcon;
    public View backIcon;

    // 错误提示
    public TextView errorTipsText;

    /**
     * The number the code was sent to, used both for login and for resend.
     */
    public String phone;

    public LoginRegisterHolder presenter;

   /**
    * Strips the last character the timer writes and parses the rest: "42s" gives 42. Returns 0
    * before the timer exists, and also when the label holds text that is not digits plus one
    * trailing character, such as the resend text, because the parse failure is only logged.
    */
   public int getCountdownTime(){
        int time = 0;
        if(countDownTimer != null){
            String retryString = retryText.getText().toString();
            try{
                time = Integer.parseInt(retryString.substring(0, retryString.length() - 1));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return time;
    }

    public VerifyCodeView(Context context) {
        super(context, "ls_view_verify_code");
    }

    @Override
    public void initViews(Context context) {
        // Ids are looked up by resource name through ResourceUtil, not through compiled constants.
        helpIcon = findViewById(ResourceUtil.getId(context, "ls_iv_qa"));
        backIcon = findViewById(ResourceUtil.getId(context, "ls_iv_back"));

        sendPhoneText = (TextView) findViewById(ResourceUtil.getId(context, "ls_tv_send_phone"));

        errorTipsText = (TextView) findViewById(ResourceUtil.getId(context, "ls_tv_error_tips"));
        retryText = (TextView) findViewById(ResourceUtil.getId(context, "ls_tv_input_phone_code_retry"));

        codeEditView = (CodeEditView) findViewById(ResourceUtil.getId(context, "ls_CodeEditView"));
        codeEditView.setOnInputEndCallBack(new CodeEditView.InputEndListener() {
            @Override
            public void input(String code) {
                // Only input of exactly four characters starts a login; shorter input is ignored,
                // and each new four-character entry sends a new request.
                if (code.length() == 4) {
                    // 使用 账号 + 验证码 登录
                    LoginRegisterActivity activity = presenter.activity;
                    // The callback receives the code input and the error label along with the
                    // presenter.
                    ResponseCallback loginCallback = new ResponseCallback(presenter, codeEditView, errorTipsText);
                    ApiInstance.getInstance();
                    try {
                        // An exception while starting the login is only logged, so the user sees
                        // nothing on this path.
                        LoginManager.getInstance().phoneLogin(activity, phone, code, loginCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(String contentText) {

            }
        });

        // The countdown and the focus are tied to attach rather than to initViews, so the resend
        // button is locked again each time the page is shown.
        addOnAttachStateChangeListener(new AttachStateListener(this,context));
    }

    /**
     * Stores the number even before the label exists; when the label exists, it gets the
     * ls_code_send_to_ format string with the phone as its argument.
     */
    public void setPhone(String phone) {
        this.phone = phone;
        if (sendPhoneText != null)
            sendPhoneText.setText(getResources().getString(ResourceUtil.getStringId(getContext(), "ls_code_send_to_"), phone));
    }

    public void setPresenter(LoginRegisterHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initData() {
        // One listener serves all three views and ignores taps while this view's animation is
        // still running, so a page transition is not interrupted.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = getAnimation();
                if (animation == null || animation.hasEnded()) {
                    if (v == helpIcon) {
                        // The help dialog is built once and cached on the presenter, so later taps
                        // show the same instance.
                        if (presenter.webDialog == null) {
                            presenter.webDialog = new QaDialog(presenter.activity);
                        }
                        presenter.webDialog.show();
                    } else if (v == backIcon) {
                        presenter.activity.showPage(4, 2);
                    } else if (v == retryText) {
                        // Only a response whose code is 0 locks the button and restarts the
                        // countdown. A missing code reads as -1, and any nonzero code toasts the
                        // server's msg. A parse failure toasts the exception message.
                        LoginManager.getInstance().sendVerifyCode(presenter.activity, phone, new Callback() {
                            @Override
                            public void callback(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.optInt("code", -1);
                                    if (code == 0) {
                                        retryText.setTextColor(ResourceUtil.getColor(getContext(), "ls_text_gray_dark"));
                                        retryText.setEnabled(false);
                                        // The timer already exists here because it is created on
                                        // attach, and the button can only be tapped once the view
                                        // is attached.
                                        countDownTimer.start();
                                    } else {
                                        ToastUtil.mctoast(getContext(), jsonObject.getString("msg"), 0);
                                    }
                                } catch (Exception e) {
                                    ToastUtil.mctoast(getContext(), e.getMessage(), 0);
                                }
                            }
                        });
                    }
                }
            }
        };
        helpIcon.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        retryText.setOnClickListener(clickListener);
    }

    private class AttachStateListener implements OnAttachStateChangeListener {

        private final VerifyCodeView verifyCodeView;
        private final Context context;

        private AttachStateListener(VerifyCodeView verifyCodeView, Context context) {
            this.verifyCodeView = verifyCodeView;
            this.context = context;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // 60500 ms with 1000 ms ticks: the first tick gets about 60500 ms, and the integer
            // division shows "60s" instead of "59s".
            if(verifyCodeView.countDownTimer == null) {
                // 验证码发送60S后才显示出发送按钮
                verifyCodeView.countDownTimer = new CodeCountDownTimer(this, 60500, 1000);
            }
            // The button is locked before the timer starts, because only onFinish enables it
            // again.
            verifyCodeView.retryText.setTextColor(ResourceUtil.getColor(context, "ls_text_gray_dark"));
            verifyCodeView.retryText.setEnabled(false);
            verifyCodeView.countDownTimer.start();

            // Focus is enabled and requested on every attach, so typing goes straight into the
            // code input.
            verifyCodeView.codeEditView.getEditText().setFocusable(true);
            verifyCodeView.codeEditView.getEditText().setFocusableInTouchMode(true);
            verifyCodeView.codeEditView.getEditText().requestFocus();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Detaching clears the typed code and the error text so the page opens empty next
            // time; the timer is not cancelled and keeps running.
            verifyCodeView.codeEditView.clearText();
            verifyCodeView.errorTipsText.setText("");
        }

        private class CodeCountDownTimer extends CountDownTimer {

            private final AttachStateListener attachStateListener;

            private CodeCountDownTimer(AttachStateListener attachStateListener, long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
                this.attachStateListener = attachStateListener;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds: 42900 ms becomes "42s", the form getCountdownTime parses
                // back.
                attachStateListener.verifyCodeView.retryText.setText(millisUntilFinished / 1000l + "s");
            }

            @Override
            public void onFinish() {
                // At zero the button is enabled again and shows the resend text in blue.
                attachStateListener.verifyCodeView.retryText.setEnabled(true);
                attachStateListener.verifyCodeView.retryText.setText(ResourceUtil.getString(attachStateListener.context, "ls_retry_send"));
                attachStateListener.verifyCodeView.retryText.setTextColor(ResourceUtil.getColor(attachStateListener.context, "ls_blue"));
            }
        }
    }
}
