/*
 * Shows which phone number a verification code went to, runs a 60-second resend countdown, and
 * passes the code to the presenter once four characters are typed. initViews finds the child views
 * and installs the input and attach listeners, and initData then wires clicks onto those same
 * views, so initViews has to run first. setPresenter must be called before the user can tap or
 * type, because every handler calls the presenter directly. One CountDownTimer is created on first
 * attach and shared by the attach listener, the resend callback, cancelCountdown and
 * getCountdownTime, with retryText serving as both its display and its stored state.
 */
package com.fenterex.lib.moudle.login.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.fenterex.lib.account.ui.AccountBaseView;
import com.fenterex.lib.login.presenter.CodeVerifyPresenter;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.views.weidgets.CodeEditView;

import org.json.JSONObject;

//验证码 View
public class VerifyCodeView extends AccountBaseView {
    private View helpButton;         // 帮助按钮
    private View backButton;         // 返回按钮
    private String phone;             // 手机号
    private TextView phoneText;      // 显示手机号
    private TextView errorText;      // 错误提示文本
    private TextView retryText;      // 重新发送验证码文本
    private CodeEditView codeInput;   // 验证码输入组件

    private CodeVerifyPresenter presenter; // 验证码验证逻辑 Presenter
    /**
     * Null until the first attach; later attaches reuse and restart the same instance.
     */
    private CountDownTimer countDownTimer; // 倒计时

    public VerifyCodeView(Context context) {
        super(context, "ls_view_verify_code");
    }

    @Override
    public void initData() {
        // 点击事件
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 动画未结束时不响应点击
                Animation animation = getAnimation();
                // Clicks that arrive while an animation set on this view is still running are
                // ignored, so no navigation or resend starts mid-transition.
                if (animation != null && !animation.hasEnded()) {
                    return;
                }
                if (v == helpButton) {
                    // 显示帮助对话框
                    presenter.showHelpDialog();
                } else if (v == backButton) {
                    // 返回
                    presenter.openVerifyPage();
                } else if (v == retryText) {
                    // 重新发送验证码
                    presenter.requestCode(phone, new Callback() {
                        @Override
                        public void callback(String json) {
                            try {
                                JSONObject data = new JSONObject(json);
                                // A reply without a code field falls back to -1 and is handled as
                                // a failure.
                                int code = data.optInt("code", -1);
                                if (code == 0) {
                                    // 倒计时开始
                                    retryText.setTextColor(ResourceUtil.getColor(getContext(), "ls_text_gray_dark"));
                                    retryText.setEnabled(false);
                                    // Calling start again restarts the shared timer from its full
                                    // length; its onFinish re-enables the link.
                                    countDownTimer.start();
                                } else {
                                    // getString throws when msg is absent; that exception is
                                    // caught below and its message is shown instead.
                                    ToastUtil.mctoast(getContext(), data.getString("msg"), 0L);
                                }
                            } catch (Exception e) {
                                ToastUtil.mctoast(getContext(), e.getMessage(), 0L);
                            }
                        }
                    });
                }
            }
        };
        // 绑定事件
        helpButton.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);
        retryText.setOnClickListener(onClickListener);
    }

    @Override
    public void initViews(Context context) {
        // 寻找 View
        helpButton = findViewById(ResourceUtil.getId(context, "ls_iv_qa"));
        backButton = findViewById(ResourceUtil.getId(context, "ls_iv_back"));
        phoneText = (TextView) findViewById(ResourceUtil.getId(context, "ls_tv_send_phone"));
        errorText = (TextView) findViewById(ResourceUtil.getId(context, "ls_tv_error_tips"));
        retryText = (TextView) findViewById(ResourceUtil.getId(context, "ls_tv_input_phone_code_retry"));
        codeInput = (CodeEditView) findViewById(ResourceUtil.getId(context, "ls_CodeEditView"));
        // 初始化验证码输入组件
        codeInput.setOnInputEndCallBack(new CodeEditView.InputEndListener() {
            @Override
            public void input(String code) {
            }

            @Override
            public void afterTextChanged(String code) {
                // 文本长度为 4，发起验证
                if (code.length() == 4) {
                    // Runs on every text change, so the presenter is asked again each time the
                    // length returns to exactly four, e.g. after deleting the last digit and
                    // retyping it.
                    presenter.verifyCode(VerifyCodeView.this, errorText, codeInput, phone, code);
                }
            }
        });

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // 启用倒计时
                if (countDownTimer == null) {
                    // 60 500 ms in 1 000 ms steps: the first tick sees about 60 500 ms and shows
                    // 60s, later ticks count down from there, and onFinish restores the retry
                    // text, colour and enabled state.
                    countDownTimer =
                            new CountDownTimer(60 * 1000 + 500, 1000) {
                                @Override
                                public void onFinish() {
                                    // 启用重新发送按钮
                                    retryText.setEnabled(true);
                                    // 设置文字
                                    retryText.setText(ResourceUtil
                                            .getString(context, "ls_retry_send"));
                                    // 设置蓝色
                                    retryText.setTextColor(ResourceUtil
                                            .getColor(context, "ls_blue"));
                                }

                                // Integer division drops the remainder, so 59 480 ms shows as 59s;
                                // getCountdownTime parses this label back.
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // 显示秒数
                                    retryText.setText(millisUntilFinished / 1000 + "s");
                                }
                            };
                }
                // 禁用重新发生按钮
                retryText.setTextColor(ResourceUtil.getColor(context, "ls_text_gray_dark"));
                // Every attach disables resend and starts the countdown over, even if an earlier
                // run had not finished.
                retryText.setEnabled(false);
                // 开始倒计时
                countDownTimer.start();

                // 弹出键盘
                codeInput.getEditText().setFocusable(true);
                codeInput.getEditText().setFocusableInTouchMode(true);
                codeInput.getEditText().requestFocus();
            }

            // Clears input and error text but leaves the countdown running; cancelCountdown is the
            // only place it is stopped.
            @Override
            public void onViewDetachedFromWindow(View v) {
                // 清空已输入内容
                codeInput.clearText();
                // 清空提示内容
                errorText.setText("");
            }
        });
    }

    /**
     * 取消倒计时
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 获取倒计时剩余时间
     */
    public int getCountdownTime() {

        // Before the first attach there is no timer, and 0 is returned without reading the label.
        if (countDownTimer != null) {
            String value = retryText.getText().toString();
            try {
                // Reads seconds from the label, not the timer: "42s" loses its last character and
                // parses to 42. A label of any other shape, such as an empty one, throws, the
                // stack trace is printed and 0 is returned.
                return Integer.parseInt(value.substring(0, value.length() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 参数
     *
     * @param phone 电话号码
     */
    public void setPhone(String phone) {
        this.phone = phone;
        // Before initViews has run phoneText is null, so only the field is set and the label stays
        // unfilled.
        if (phoneText != null) {
            // The resource is used as a format string with the phone number as its argument.
            phoneText.setText(getResources().getString(ResourceUtil.getStringId(getContext(), "ls_code_send_to_"), phone));
        }
    }

    public void setPresenter(CodeVerifyPresenter presenter) {
        // 绑定验证逻辑控制器
        this.presenter = presenter;
    }
}
