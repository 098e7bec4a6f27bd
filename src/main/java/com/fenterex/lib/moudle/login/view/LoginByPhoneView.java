/*
 * Builds the phone-number step of login: a protocol tip line with two clickable links, a phone
 * field that enables the next button only at exactly eleven characters, and click routing to the
 * presenter. The next button asks for an SMS code only when the protocol checkbox is ticked;
 * otherwise it shows a toast. Both links open a protocol dialog through the presenter, and the
 * dialog reports back through protocolCallback, which sets the checkbox to the user's choice. Taps
 * are ignored while the view's animation is unfinished. The presenter is read only when a tap
 * happens, so it must be set before the first tap.
 */
package com.fenterex.lib.moudle.login.view;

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

import com.fenterex.lib.login.presenter.PhoneLoginPresenter;
import com.fenterex.lib.account.ui.AccountBaseView;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.LSProtocolDialog;

public class LoginByPhoneView extends AccountBaseView {

    private EditText phoneEdit;
    private Button nextButton;
    private View qaView;
    private View haveAccView;
    private View fastGameView;
    private CheckBox protocolCheckBox;
    private View backView;

    private PhoneLoginPresenter presenter;

    public LoginByPhoneView(Context context) {
        super(context, "ls_view_login_by_phone");
    }


    /**
     * Turns the service-agreement and privacy-policy substrings of the tips text into clickable
     * spans. Both substrings must appear in tips, because indexOf returns -1 otherwise and setSpan
     * rejects a negative start.
     */
    private void setProtocolTips(TextView protocolTips) {
        String tips = protocolTips.getResources().getString(ResourceUtil.getStringId(protocolTips.getContext(), "ls_protocol_tips"));
        SpannableString spannableString = new SpannableString(tips);

        String serviceAgreement = protocolTips.getResources().getString(ResourceUtil.getStringId(protocolTips.getContext(), "ls_service_agreement"));
        int agreementIndex = tips.indexOf(serviceAgreement);
        ClickableSpan clickableSpan_agreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // This span passes 0 and the privacy span passes 1 to showProtocol, and both share
                // protocolCallback for the answer.
                presenter.showProtocol(0, protocolCallback);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link styling with a fixed color, a transparent background
                // and an underline.
                ds.setColor(Color.parseColor("#8B8C8D"));
                ds.bgColor = Color.TRANSPARENT;
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(clickableSpan_agreement,
                agreementIndex, agreementIndex + serviceAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyPolicy = protocolTips.getResources().getString(ResourceUtil.getStringId(protocolTips.getContext(), "ls_privacy_policy"));
        int privacyPolicyIndex = tips.indexOf(privacyPolicy);
        ClickableSpan clickableSpan_private = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Same flow as the agreement link, with argument 1.
                presenter.showProtocol(1, protocolCallback);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#8B8C8D"));
                ds.bgColor = Color.TRANSPARENT;
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(clickableSpan_private,
                privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTips.setText(spannableString);
        // ClickableSpans receive taps only with LinkMovementMethod. The transparent highlight
        // removes the colored flash when a link is pressed.
        protocolTips.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTips.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void initViews(Context context) {

        // The spans read presenter only when tapped, so it may be set after initViews.
        TextView protocolTips = (TextView) findViewById(ResourceUtil.getId(context, "ls_tv_protocol_tips"));
        setProtocolTips(protocolTips);


        phoneEdit = (EditText) findViewById(ResourceUtil.getId(context, "ls_et_input_phone"));

        // 输入满 11 位时启用下一步按钮，否则禁用
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The isEnabled checks make each branch run only when the state actually changes.
                // For example, the eleventh digit enables the button and swaps its background, and
                // a twelfth digit or a deletion disables it again, instead of resetting the
                // background on every keystroke.
                if (s.length() == 11 && !nextButton.isEnabled()) {
                    nextButton.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "ls_btn_bg"));
                    nextButton.setEnabled(true);

                } else if (s.length() != 11 && nextButton.isEnabled()) {
                    nextButton.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "ls_btn_bg_gray"));
                    nextButton.setEnabled(false);
                }
            }
        });

        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Next action acts like a tap on the button when it is enabled.
                // Returning true consumes every editor action, whatever its id.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (nextButton.isEnabled()) {
                        nextButton.performClick();
                    }
                }
                return true;
            }
        });

        // Assigned after the listeners that use it. They read it only when they are invoked later.
        nextButton = (Button) findViewById(ResourceUtil.getId(context, "ls_btn_next"));
        qaView = findViewById(ResourceUtil.getId(context, "ls_iv_qa"));
        haveAccView = findViewById(ResourceUtil.getId(context, "ls_tv_have_acc"));
        fastGameView = findViewById(ResourceUtil.getId(context, "ls_tv_fast_game"));
        protocolCheckBox = (CheckBox) findViewById(ResourceUtil.getId(context, "ls_cb_protocol"));
        backView = findViewById(ResourceUtil.getId(context, "ls_iv_back"));
    }

    @Override
    public void initData() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = LoginByPhoneView.this.getAnimation();

                // Taps during an unfinished animation on this view are dropped.
                if (animation == null || animation.hasEnded()) {

                    if (view == qaView) {
                        presenter.showHelpDialog();

                    } else if (view == haveAccView) {
                        presenter.openPasswordPage();
                    } else if (view == fastGameView) {
                        presenter.loginGuest();
                    } else if (view == nextButton) {
                        // Without the protocol tick, no request is sent and a toast asks the user
                        // to agree first.
                        if (protocolCheckBox.isChecked()) {
                            presenter.sendSmsCode(phoneEdit.getText().toString());
                        } else {
                            ToastUtil.toast(context, ResourceUtil.getString(context, "ls_protocol_view_tips"));
                        }
                    } else if (view == backView) {
                        presenter.openPhoneLogin();
                    }
                }
            }
        };
        qaView.setOnClickListener(clickListener);
        haveAccView.setOnClickListener(clickListener);
        fastGameView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
    }

    /**
     * The null check allows calls before initViews has run. INVISIBLE keeps the view's layout
     * space.
     */
    public void setBackVisible(boolean backVisible) {
        if (backView != null) {
            backView.setVisibility(backVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Copies the dialog's agree or disagree answer onto the checkbox, so agreeing in either
     * protocol dialog also allows the SMS request.
     */
    private LSProtocolDialog.ClickCallback protocolCallback = new LSProtocolDialog.ClickCallback() {
        @Override
        public void isAgree(boolean isAgree) {
            protocolCheckBox.setChecked(isAgree);
        }
    };

    public void setPresenter(PhoneLoginPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Untyped overload that casts to PhoneLoginPresenter; any other type throws
     * ClassCastException.
     */
    public void setPresenter(Object presenter) {
        this.setPresenter((PhoneLoginPresenter) presenter);
    }
}
