/*
 * Runs the screen where a logged-in user binds a phone number (enter an 11-digit number, then a
 * 4-digit SMS code) and/or completes real-name ID verification. Which steps appear is decided by
 * static flags in ReferResolver. onCreate creates the presenter and reads the intent flag. It then
 * builds the views right away, or first makes the user pick one path in a dialog. onClick sends
 * each button press to a BindInfoPresenter call. Its callbacks move between steps, clear the
 * ReferResolver flags on success, and call finishBinding once no step is left. lastPhone and
 * retryTimer link the send, resend and cooldown paths.
 */
package com.fenterex.lib.views.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.StepIndicatorView;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.login.presenter.BindInfoPresenter;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.ShakeAnimation;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.CodeEditView;

import java.util.Locale;

/**
 * 绑定强弹界面
 * 包含手机号绑定
 */

public class LSBindInfoActivity extends Activity implements View.OnClickListener {
    /**
     * The flag is stored under the "loginCallback" extra, which onCreate reads back with a default
     * of false. It later decides whether back navigation reports a login and what gets passed to
     * finishBinding.
     */
    public static Intent createIntent(Context context, boolean loginCallback) {
        Intent intent = new Intent(context, LSBindInfoActivity.class);
        intent.putExtra("loginCallback", loginCallback);
        return intent;
    }

    private TextView accountText;
    private TextView errorTips;
    private Button bindIdButton;
    private View closeView;

    private Button nextButton;
    private Button bindCodeButton;
    /**
     * Created in onCreate before any view exists. Every send, bind and verify request goes through
     * it and answers with a BindResultCallback.
     */
    private BindInfoPresenter client;
    private EditText phoneInput;
    private CodeEditView codeInput;

    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;
    private LinearLayout idLayout;
    private TextView sendPhoneText;
    private TextView changePhoneCodeView;
    private TextView retryText;
    private EditText nameInput;
    private EditText idCardInput;
    private RelativeLayout contentLayout;

    /**
     * When true, leaving the screen with back or close reports a login to the CoreData listener
     * before the activity finishes.
     */
    private boolean loginCallback;
    /**
     * Set only after an SMS send succeeds. The resend link reuses it, and the next button checks
     * it to block a second request to the same number during the cooldown.
     */
    private String lastPhone;
    /**
     * Created only in initPhoneInputs, so it stays null on the ID-only path or while the choice
     * dialog is still open.
     */
    private CountDownTimer retryTimer;
    /**
     * Created only when phone binding is needed, so it is null on the ID-only path; every use is
     * null-checked.
     */
    private StepIndicatorView progressNode;
    /**
     * Both animations are built on first use and then cached, so the slide distance is the
     * container width measured at that first call.
     */
    private TranslateAnimation enterAnimation;
    private TranslateAnimation exitAnimation;

    /**
     * Hides the current step and slides the next one in from the right, starting one container
     * width away and moving to 0 over 200 ms. It then advances the step indicator and clears any
     * error text left from the previous step.
     */
    private void showNextStep(final View fromView, final View toView) {
        fromView.setVisibility(View.GONE);
        toView.setVisibility(View.VISIBLE);

        if (enterAnimation == null) {
            // The width is read when the first transition runs, after layout, so it is non-zero. A
            // later width change is not picked up because the animation is reused.
            float startX = findViewById(ResourceUtil.getId(this, "ls_fl_change_area")).getWidth();
            enterAnimation = new TranslateAnimation(startX, 0f, 0, 0f);
            enterAnimation.setDuration(200);
        }
        toView.startAnimation(enterAnimation);

        if (progressNode != null) {
            progressNode.nextStep();
        }

        errorTips.setText("");
    }

    /**
     * The number of titles sets how many steps the indicator shows. It is placed below the error
     * text with 27dp side margins and a 14dp top margin.
     */
    private void initProgressNode(String... titles) {
        progressNode = new StepIndicatorView(this, titles);
        RelativeLayout.LayoutParams lpNode = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpNode.addRule(RelativeLayout.BELOW, ResourceUtil.getId(this, "ls_tv_error_tips"));
        lpNode.setMargins(DimenUtil.dpToPx(this, 27.0F), DimenUtil.dpToPx(this, 14.0F), DimenUtil.dpToPx(this, 27.0F), 0);
        contentLayout.addView(progressNode, lpNode);
    }

    /**
     * The ID submit button is enabled only while both the name field and the ID-card field are
     * non-empty.
     */
    private void initIdInputs() {
        bindIdButton = (Button) findViewById(ResourceUtil.getId(this, "ls_btn_bind_id"));
        bindIdButton.setOnClickListener(this);

        nameInput = (EditText) findViewById(ResourceUtil.getId(this, "ls_et_id_name"));
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks the other field, so the button state is correct whichever
                // field changes. The isEnabled guard avoids resetting the background on every
                // keystroke.
                if (s.length() > 0 && idCardInput.getText().length() > 0) {
                    if (!bindIdButton.isEnabled()) {
                        bindIdButton.setBackgroundResource(ResourceUtil.getDrawableId(LSBindInfoActivity.this, "ls_btn_bg"));
                        bindIdButton.setEnabled(true);
                    }

                } else {
                    if (bindIdButton.isEnabled()) {
                        bindIdButton.setBackgroundResource(ResourceUtil.getDrawableId(LSBindInfoActivity.this, "ls_bg_common_gray"));
                        bindIdButton.setEnabled(false);
                    }
                }
            }
        });

        idCardInput = (EditText) findViewById(ResourceUtil.getId(this, "ls_et_id_card"));
        // The key listener limits accepted characters to the set held in a string resource.
        idCardInput.setKeyListener(DigitsKeyListener.getInstance(ResourceUtil.getString(this,"ls_str_edittext_content")));
        idCardInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the name watcher: a non-empty ID field enables the button only if the
                // name is also filled in.
                if (s.length() > 0 && nameInput.getText().length() > 0) {
                    if (!bindIdButton.isEnabled()) {
                        bindIdButton.setBackgroundResource(ResourceUtil.getDrawableId(LSBindInfoActivity.this, "ls_btn_bg"));
                        bindIdButton.setEnabled(true);
                    }

                } else {
                    if (bindIdButton.isEnabled()) {
                        bindIdButton.setBackgroundResource(ResourceUtil.getDrawableId(LSBindInfoActivity.this, "ls_bg_common_gray"));
                        bindIdButton.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * The reverse of showNextStep: it starts at minus the container width, so the earlier step
     * slides in from the left, and the indicator moves back one step.
     */
    private void showPreviousStep(final View fromView, final View toView) {
        fromView.setVisibility(View.GONE);
        toView.setVisibility(View.VISIBLE);

        if (exitAnimation == null) {
            float startX = -findViewById(ResourceUtil.getId(this, "ls_fl_change_area")).getWidth();
            exitAnimation = new TranslateAnimation(startX, 0f, 0, 0f);
            exitAnimation.setDuration(200);
        }
        toView.startAnimation(exitAnimation);
        if (progressNode != null) {
            progressNode.prevStep();
        }

        errorTips.setText("");
    }

    private void initPhoneInputs() {
        nextButton = (Button) findViewById(ResourceUtil.getId(this, "ls_btn_next"));
        nextButton.setOnClickListener(this);

        bindCodeButton = (Button) findViewById(ResourceUtil.getId(this, "ls_btn_bind_code"));
        bindCodeButton.setOnClickListener(this);

        sendPhoneText = (TextView) findViewById(ResourceUtil.getId(this, "ls_tv_send_phone"));

        changePhoneCodeView = (TextView) findViewById(ResourceUtil.getId(this, "ls_tv_input_phone_code_change"));
        changePhoneCodeView.setOnClickListener(this);
        phoneInput = (EditText) findViewById(ResourceUtil.getId(this, "ls_et_input_phone"));
        // Returning true consumes every editor action, so the keyboard's Next key never moves
        // focus by itself. It only submits when the next button is already enabled.
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT && nextButton.isEnabled()) {
                    nextButton.performClick();
                }
                return true;
            }
        });
        retryText = (TextView) findViewById(ResourceUtil.getId(this, "ls_tv_input_phone_code_retry"));
        retryText.setOnClickListener(this);
        // A 60500 ms total with 1000 ms ticks makes the first tick show 60500/1000 = 60 under
        // integer division, so the label counts 60s, 59s and so on rather than starting at 59.
        retryTimer = new CountDownTimer(60500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (retryText.isEnabled()) {
                    retryText.setEnabled(false);
                    retryText.setTextColor(ResourceUtil.getColor(LSBindInfoActivity.this, "ls_text_gray_dark"));
                }
                // Writes the "<seconds>s" format that getRemainingSeconds parses back by dropping
                // the last character.
                retryText.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // When the cooldown ends, the resend link becomes clickable again and shows the
                // retry text in blue.
                retryText.setEnabled(true);
                retryText.setText(ResourceUtil.getString(LSBindInfoActivity.this, "ls_retry_send"));
                retryText.setTextColor(ResourceUtil.getColor(LSBindInfoActivity.this, "ls_blue"));
            }
        };

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only exactly 11 characters enable the button; 10 or 12 characters disable it
                // again.
                if (s.length() == 11) {
                    if (!nextButton.isEnabled()) {
                        nextButton.setBackgroundResource(ResourceUtil.getDrawableId(LSBindInfoActivity.this, "ls_btn_bg"));
                        nextButton.setEnabled(true);
                    }
                } else if (nextButton.isEnabled()) {
                    nextButton.setBackgroundResource(ResourceUtil.getDrawableId(LSBindInfoActivity.this, "ls_btn_bg_gray"));
                    nextButton.setEnabled(false);
                }
            }
        });
        codeInput = (CodeEditView) findViewById(ResourceUtil.getId(this, "ls_CodeEditView"));
        codeInput.setOnInputEndCallBack(new CodeEditView.InputEndListener() {
            @Override
            public void afterTextChanged(String text) {
                // The bind button is enabled only when the code is exactly 4 characters long.
                if (text.length() == 4) {
                    bindCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(LSBindInfoActivity.this, "ls_btn_bg"));
                    bindCodeButton.setEnabled(true);
                } else {
                    bindCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(LSBindInfoActivity.this, "ls_btn_bg_gray"));
                    bindCodeButton.setEnabled(false);
                }
            }

            @Override
            public void input(String text) {

            }
        });
    }

    /**
     * Runs from onCreate, or later from the choice dialog, so nothing here can rely on having run
     * before. When neither need flag is set, no input layout is made visible.
     */
    private void initViews() {
        setContentView(ResourceUtil.getLayoutId(this, "ls_activity_bind_info"));
        setFinishOnTouchOutside(false);

        phoneLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "ls_ll_input_phone"));
        codeLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "ls_ll_input_code"));
        idLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "ls_ll_input_id"));

        accountText = (TextView) findViewById(ResourceUtil.getId(this, "ls_tv_user_acc"));
        // The current user must already be in CoreData here, because the account text is read from
        // it.
        accountText.setText(CoreData.getInstance().getUser().getAccount());
        closeView = findViewById(ResourceUtil.getId(this, "ls_view_shut"));
        closeView.setOnClickListener(this);
        contentLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "ls_rl_content"));
        errorTips = (TextView) findViewById(ResourceUtil.getId(this, "ls_tv_error_tips"));

        // When both are needed, both input sets and a three-step indicator are built, and onClick
        // moves between the layouts as each step succeeds.
        if (ReferResolver.needBindPhone && ReferResolver.needBindId) {
            initPhoneInputs();
            initIdInputs();
            initProgressNode(getString(ResourceUtil.getStringId(this, "ls_input_phone")),
                    getString(ResourceUtil.getStringId(this, "ls_verity_phone")),
                    getString(ResourceUtil.getStringId(this, "ls_verity_id_card"))
            );
            // The phone step comes first unless only ID is forced. With forceBindPhone=true, or
            // forceBindId=false, the phone layout is shown. Only with forceBindId=true and
            // forceBindPhone=false does the ID layout come first.
            if (ReferResolver.forceBindPhone || !ReferResolver.forceBindId) {
                phoneLayout.setVisibility(View.VISIBLE);
            } else {
                idLayout.setVisibility(View.VISIBLE);
            }
        } else if (ReferResolver.needBindPhone) {
            phoneLayout.setVisibility(View.VISIBLE);
            initPhoneInputs();
            initProgressNode(getString(ResourceUtil.getStringId(this, "ls_input_phone")),
                    getString(ResourceUtil.getStringId(this, "ls_verity_phone")));
        } else if (ReferResolver.needBindId) {
            idLayout.setVisibility(View.VISIBLE);
            initIdInputs();
        }
    }

    // 从倒计时文本（如 "42s"）中读取剩余秒数，解析失败时返回 0
    public int getRemainingSeconds() {
        int result = 0;
        // Returns 0 without touching the label when the phone inputs were never built. Empty or
        // non-numeric label text makes substring or parseInt throw, which is caught and leaves 0.
        if (retryTimer != null) {
            String text = retryText.getText().toString();
            try {
                result = Integer.parseInt(text.substring(0, text.length() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // isShown is true only if the layout and all its ancestors are visible, so this checks
        // which step is currently on screen.
        boolean bindPhoneLast = (phoneLayout.isShown() || codeLayout.isShown())
                && ReferResolver.forceBindPhone;
        boolean bindIdLast = idLayout.isShown() && ReferResolver.forceBindId;

        // Back is refused with a toast while the visible step is a forced one. Otherwise it
        // reports login with code 0 and the user token if requested, then finishes.
        if (bindPhoneLast || bindIdLast) {
            ToastUtil.toast(this, ResourceUtil.getString(this, "ls_force_bind_tips"));
        } else {
            if (loginCallback) {
                CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getToken());
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the indicator is animating, so a second transition cannot start
        // in the middle of one.
        if (progressNode != null && progressNode.isAnimIsRunning()) {
            return;
        }

        if (v == nextButton) {
            int remainingSeconds = getRemainingSeconds();
            // The wait applies only to the same number. For example, with 42 seconds left and the
            // same number, the user gets a 42-second notice, but a different number is sent right
            // away.
            if (remainingSeconds > 0 && phoneInput.getText().toString().equals(lastPhone)) {
                ToastUtil.toast(this, "您需要等待" + remainingSeconds + "秒才能获取验证码");
                return;
            } else if (!phoneInput.getText().toString().startsWith("1")) {
                ToastUtil.toast(this, ResourceUtil.getString(this, "ls_please_enter_correct_phone_number"));
                return;
            }
            client.sendSmsCode(phoneInput.getText().toString(), new BindInfoPresenter.BindResultCallback() {
                @Override
                public void onSuccess() {
                    // On success the screen moves to the code step and focuses it, records the
                    // number, shows where the code went, and starts the cooldown with the link
                    // disabled.
                    showNextStep(phoneLayout, codeLayout);
                    codeInput.getEditText().setFocusable(true);
                    codeInput.getEditText().setFocusableInTouchMode(true);
                    codeInput.getEditText().requestFocus();
                    lastPhone = phoneInput.getText().toString();
                    sendPhoneText.setText(String.format(Locale.CHINA,
                            getString(ResourceUtil.getStringId(LSBindInfoActivity.this, "ls_code_send_to_")),
                            lastPhone));
                    retryText.setEnabled(false);
                    retryText.setTextColor(ResourceUtil.getColor(LSBindInfoActivity.this, "ls_text_gray_dark"));
                    retryTimer.start();
                }

                @Override
                public void onFailure(String reason) {
                    errorTips.setText(reason);
                }
            });
        } else if (v == bindCodeButton) {
            client.bindPhone(phoneInput.getText().toString(), codeInput.getText(), new BindInfoPresenter.BindResultCallback() {
                @Override
                public void onSuccess() {
                    // These flags are cleared so onBackPressed no longer blocks and later branches
                    // see phone binding as done.
                    ReferResolver.needBindPhone = false;
                    ReferResolver.forceBindPhone = false;
                    ReferResolver.forceChooseBind = false;
                    // Moves on to ID verification if it is still pending; otherwise ends the flow
                    // through the presenter.
                    if (ReferResolver.needBindId) {
                        showNextStep(codeLayout, idLayout);
                        nameInput.setFocusable(true);
                        nameInput.setFocusableInTouchMode(true);
                        nameInput.requestFocus();
                    } else {
                        client.finishBinding(loginCallback);
                    }
                }

                @Override
                public void onFailure(String reason) {
                    // On failure the typed code is cleared and the content shakes, so the user has
                    // to enter all 4 digits again.
                    codeInput.clearText();
                    contentLayout.startAnimation(new ShakeAnimation());
                    errorTips.setText(reason);
                }
            });
        } else if (v == bindIdButton) {
            client.authRealName(nameInput.getText().toString(), idCardInput.getText().toString(), new BindInfoPresenter.BindResultCallback() {
                @Override
                public void onSuccess() {
                    // Mirrors the phone success path: the ID flags are cleared so back is no
                    // longer blocked for this step.
                    ReferResolver.needBindId = false;
                    ReferResolver.forceBindId = false;
                    ReferResolver.forceChooseBind = false;
                    // On the ID-first order, phone binding still follows, so the screen moves on
                    // to the phone step.
                    if (ReferResolver.needBindPhone) {
                        showNextStep(idLayout, phoneLayout);
                    } else {
                        client.finishBinding(loginCallback);
                    }
                }

                @Override
                public void onFailure(String reason) {
                    errorTips.setText(reason);
                }
            });
        }
        else if (v == closeView) {
            // Goes through onBackPressed so the close button follows the same forced-step rule.
            onBackPressed();
        } else if (v == changePhoneCodeView) {
            // Returns from the code step to the phone step, clearing the typed code and putting
            // focus back on the number field.
            codeInput.clearText();
            showPreviousStep(codeLayout, phoneLayout);
            phoneInput.setFocusable(true);
            phoneInput.setFocusableInTouchMode(true);
            phoneInput.requestFocus();
        } else if (v == retryText) {
            // The link is disabled before the request so repeated taps cannot send twice. It is
            // re-enabled on failure, while on success the timer keeps it disabled until onFinish.
            retryText.setEnabled(false);
            // Resends to the number the last code went to, not whatever the phone field holds now.
            client.sendSmsCode(lastPhone, new BindInfoPresenter.BindResultCallback() {
                @Override
                public void onSuccess() {
                    retryText.setTextColor(ResourceUtil.getColor(LSBindInfoActivity.this, "ls_text_gray_dark"));
                    retryTimer.start();
                }

                @Override
                public void onFailure(String reason) {
                    retryText.setEnabled(true);
                    errorTips.setText(reason);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before initViews, because every click path calls it.
        client = new BindInfoPresenter(this);
        loginCallback = getIntent().getBooleanExtra("loginCallback", false);
        // When a choice is forced, a dialog that cannot be dismissed sets exactly one need flag
        // before building the views. Until the user picks, no content view is set.
        if (ReferResolver.forceChooseBind) {
            new AlertDialog.Builder(this)
                    .setMessage(ResourceUtil.getString(this, "ls_force_bind_tips"))
                    .setCancelable(false)
                    .setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReferResolver.needBindPhone = false;
                            ReferResolver.needBindId = true;
                            initViews();
                        }
                    })
                    .setNegativeButton("绑定手机", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReferResolver.needBindPhone = true;
                            ReferResolver.needBindId = false;
                            initViews();
                        }
                    })
                    .show();
        } else {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer update the label after destruction. The timer is
        // null when the phone inputs were never built.
        if (retryTimer != null) {
            retryTimer.cancel();
        }
    }
}
