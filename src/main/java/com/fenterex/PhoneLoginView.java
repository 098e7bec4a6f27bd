/*
 * Drives a phone-number login screen: the user types a number, ticks a protocol box and presses
 * next to request a verification code, or takes one of the other exits. initViews looks up the
 * widgets and wires the input rules, and initData attaches one click listener to five views, so
 * initViews must run first. All actions go through the presenter and its activity, which are
 * shared with other pages. Tapping the agreement or privacy link opens a dialog whose answer sets
 * the checkbox through linkListener.
 */
package com.fenterex;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.account.ui.AccountBaseView;
import com.fenterex.lib.views.weidgets.QaDialog;
import com.fenterex.lib.login.LoginManager;

public class PhoneLoginView extends AccountBaseView {
    public View qaView,haveAccountView,fastGameView,backView;
    public EditText phoneInput;
    public Button nextButton;
    public CheckBox protocolCheckBox;

    public LoginDialogController presenter;

    /**
     * The protocol dialog reports the user's choice here, and the checkbox mirrors it, so agreeing
     * inside the dialog is enough to pass the next-button check.
     */
    public ProtocolDialog.ProtocolListener linkListener = new ProtocolDialog.ProtocolListener() {
        @Override
        public void setAgree(boolean agree) {
            protocolCheckBox.setChecked(agree);
        }
    };

    /**
     * Makes two substrings of the tips text clickable. The tips must contain both link strings,
     * since a missing one gives index -1 and setSpan rejects a negative start.
     */
    private void setProtocolTips(TextView view) {
        String tips =  view.getResources().getString(ResourceUtil.getStringId(view.getContext(), "ls_protocol_tips"));
        SpannableString spannableString = new SpannableString(tips);
        //设置协议点击事件
        String serviceAgreement = view.getResources().getString(ResourceUtil.getStringId(view.getContext(), "ls_service_agreement"));
        int index = tips.indexOf(serviceAgreement);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Index 0 asks the presenter for the service agreement dialog; the privacy span
                // below passes 1.
                presenter.showDialog(0,linkListener);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#8B8C8D"));// 设置文本颜色
                ds.bgColor = Color.TRANSPARENT;
                ds.setUnderlineText(true);// 设置下划线

            }
        }, index, index + serviceAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置隐私点击事件
        String privacyPolicy = view.getResources().getString(ResourceUtil.getStringId(view.getContext(), "ls_privacy_policy"));
        int privacyIndex = tips.indexOf(privacyPolicy);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                presenter.showDialog(1,linkListener);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#8B8C8D"));// 设置文本颜色
                ds.bgColor = Color.TRANSPARENT;
                ds.setUnderlineText(true);// 设置下划线

            }
        }, privacyIndex, privacyIndex + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
        // Without LinkMovementMethod the spans draw but ignore taps, and the transparent highlight
        // stops the pressed link from flashing a background.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void initViews(Context context) {
        TextView tvProtocolTips = (TextView) findViewById(ResourceUtil.getId(context, "ls_tv_protocol_tips"));
        setProtocolTips(tvProtocolTips);
        phoneInput = (EditText) findViewById(ResourceUtil.getId(context, "ls_et_input_phone"));
        // The watcher only reads nextButton when text changes, so it may be registered before
        // nextButton is looked up a few lines below.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Enables next only at exactly 11 characters: 10 gives a gray disabled button, the
                // 11th turns it on, and a 12th turns it off again. The isEnabled guards keep the
                // background from being reset on every keystroke.
                if(s.length() == 11 && !nextButton.isEnabled()) {
                    nextButton.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "ls_btn_bg"));
                    nextButton.setEnabled(true);
                } else if(s.length() != 11 && nextButton.isEnabled()) {
                    nextButton.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "ls_btn_bg_gray"));
                    nextButton.setEnabled(false);
                }
            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's next key acts like a tap on the button, but only while the length
                // rule has enabled it.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (nextButton.isEnabled()) {
                        nextButton.performClick();
                    }
                }
                // Returning true marks every editor action as handled, including ones other than
                // next.
                return true;
            }
        });
        nextButton = (Button) findViewById(ResourceUtil.getId(context, "ls_btn_next"));
        qaView = findViewById(ResourceUtil.getId(context, "ls_iv_qa"));
        haveAccountView = findViewById(ResourceUtil.getId(context, "ls_tv_have_acc"));
        fastGameView = findViewById(ResourceUtil.getId(context, "ls_tv_fast_game"));
        protocolCheckBox = (CheckBox) findViewById(ResourceUtil.getId(context, "ls_cb_protocol"));
        backView = findViewById(ResourceUtil.getId(context, "ls_iv_back"));
    }

    public PhoneLoginView(Context context) {
        // The layout name goes to the base view, which resolves the widgets that initViews looks
        // up by id.
        super(context,"ls_view_login_by_phone");
    }

    public void setPresenter(LoginDialogController presenter){
        this.presenter = presenter;
    }

    /**
     * Casts without a check, so any object other than a LoginDialogController throws
     * ClassCastException.
     */
    public void setPresenter(Object presenter){
        setPresenter((LoginDialogController) presenter);
    }

    @Override
    public void initData() {
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while an animation on this view is still running, so a page
                // transition can't be interrupted by a second action.
                Animation animation = getAnimation();
                if(animation == null || animation.hasEnded()) {
                    if (v == qaView) {
                        // 问答弹窗按需创建
                        if (presenter.registerDialog == null) {
                            // The dialog is kept on the presenter, so later taps reuse the same
                            // instance.
                            presenter.registerDialog = new QaDialog(presenter.activity);
                        }
                        presenter.registerDialog.show();
                    } else if (v == haveAccountView) {
                        presenter.activity.showPage(5, 0);
                    } else if (v == fastGameView) {
                        // The guest account gets a password from generateRandomDigits with length
                        // 6, and the activity is passed both as the context and as the result
                        // handler.
                        String randomPwd = DeviceInfo2.generateRandomDigits(presenter.activity, 6);
                        LoginManager requestManager = LoginManager.getInstance();
                        LoginRegisterActivity activity = presenter.activity;
                        requestManager.registerGuest(activity, randomPwd, activity);
                    } else if (v == nextButton){
                        if(protocolCheckBox.isChecked()) {
                            String phone = phoneInput.getText().toString();
                            // Only the first digit is checked here; the length is already 11
                            // because the button is disabled otherwise. A number starting with 2
                            // gets the error toast and no request.
                            if (!phone.startsWith("1")) {
                                LoginRegisterActivity activity = presenter.activity;
                                ToastUtil.toast(activity, ResourceUtil.getString(activity, "ls_please_enter_correct_phone_number"));
                            } else {
                                // 同一号码倒计时未结束时不再重复获取验证码
                                com.fenterex.lib.moudle.login.view.VerifyCodeView countdownView = presenter.activity.phoneRegisterView;
                                // Blocks a repeat request only when the code page exists, its
                                // countdown is above zero and the number matches
                                // presenter.lastPhone. With 42 seconds left and the same number,
                                // the toast shows 42 and returns; a different number goes on to
                                // send.
                                if (countdownView != null) {
                                    int countdownTime = countdownView.getCountdownTime();
                                    if (countdownTime > 0 && phone.equals(presenter.lastPhone)) {
                                        // The remaining seconds are inserted between two fixed
                                        // pieces of text.
                                        ToastUtil.toast(presenter.activity,
                                                "\u60a8\u9700\u8981\u7b49\u5f85" + countdownTime
                                                + "\u79d2\u624d\u80fd\u83b7\u53d6\u9a8c\u8bc1\u7801");
                                        return;
                                    }
                                }
                                // The callback gets the presenter and this number, so the result
                                // is tied to the number that was sent.
                                LoginManager.getInstance()
                                        .sendVerifyCode(presenter.activity, phone, new PhoneCodeCallback(presenter, phone));
                            }
                        }else {
                            // Without the protocol tick no other check runs and no request is
                            // sent.
                            ToastUtil.toast(context, ResourceUtil.getString(context,"ls_protocol_view_tips"));
                        }
                    }else if(backView == v){
                        // Back and the have-account link both hand navigation to the activity's
                        // showPage with different page arguments.
                        presenter.activity.showPage(1, 0);
                    }
                }
            }
        };
        // One shared listener tells the views apart by identity, so each view must be the same
        // instance found in initViews.
        qaView.setOnClickListener(listener);
        haveAccountView.setOnClickListener(listener);
        fastGameView.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        backView.setOnClickListener(listener);
    }
}
