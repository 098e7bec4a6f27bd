/*
 * Builds a debug dialog in code as a white vertical column of buttons; taps send a test register
 * or purchase event to GDTUtil, JrttUtil and GismTracker, switch on debug logging, reopen the
 * dialog, or close it. The constructor stores showBackButton before show(), onCreate reads it to
 * decide whether the back button exists, and onClick tells the buttons apart by comparing the
 * clicked view with the fields onCreate filled.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gism.sdk.GismSDK;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.ad.gdt.GDTUtil;
import com.fenterex.lib.ad.jrtt.JrttUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.DimenUtil;

/**
 * Test dialog that fires register and purchase reports and enables debug logging.
 */
public class DebugReportDialog extends Dialog implements View.OnClickListener {

    public Button registerButton;
    public Button payButton;
    public Button debugButton;
    public Button closeButton;
    /**
     * Stays null unless showBackButton was true, so its branch in onClick can only match when the
     * button exists.
     */
    public Button backButton;
    public boolean showBackButton;

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            // The same fixed account string goes to JrttUtil and GismTracker, so every tap reports
            // one test account.
            String zhanghao = "zhanghao";
            GDTUtil.getInstance().logRegister();
            JrttUtil.getInstance().setRegister(zhanghao, true);
            GismTracker.getInstance().reportRegister(zhanghao);
            Toast.makeText(getContext(), "注册上报", Toast.LENGTH_LONG).show();
        } else if (v == payButton) {
            String payChannel = "qianbao";
            String currency = "¥";
            boolean isConsumable = true;
            // GDTUtil gets its amount set to 100 before logPurchase, while JrttUtil and
            // GismTracker are given 1.
            GDTUtil.getInstance().setPayAmount(100);
            GDTUtil.getInstance().logPurchase();
            JrttUtil.getInstance().logPayAmount(1);
            JrttUtil.getInstance().setPurchase(null, null, null,
                    1, payChannel, currency, isConsumable);
            // reportPay takes no argument, so the amount is written to the shared GismTracker
            // instance first.
            GismTracker.getInstance().payAmount = 1;
            GismTracker.getInstance().reportPay();

            Toast.makeText(getContext(), "付费上报", Toast.LENGTH_LONG).show();
        } else if (v == backButton) {
            // Replaces this dialog with a fresh one on the CoreData context; passing false means
            // the new one has no back button.
            dismiss();
            new DebugReportDialog(CoreData.getInstance().getContext(), false).show();
        } else if (v == debugButton) {
            // The static flag stays on for the rest of the process; hiding the button stops a
            // second tap in this dialog.
            FeatureFlags.debugEnabled = true;
            debugButton.setVisibility(View.GONE);
            // A failing GismSDK.debug() is only printed, so the flag above stays set.
            try {
                GismSDK.debug();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == closeButton) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        int padding = DimenUtil.dp2px(getContext(), 20.0F);
        rootView.setPadding(padding, padding, padding, padding);

        registerButton = new Button(getContext());
        registerButton.setText("上报注册");
        registerButton.setOnClickListener(this);
        rootView.addView(registerButton);

        payButton = new Button(getContext());
        payButton.setText("上报付费");
        payButton.setOnClickListener(this);
        rootView.addView(payButton);

        {
            TextView sp;
            sp = new TextView(getContext());
            // A 60 dp single-line dashed label separates the two report buttons from the other
            // controls.
            sp.setHeight(DimenUtil.dp2px(getContext(), 60.0F));
            sp.setText("----------------");
            sp.setGravity(Gravity.CENTER);
            sp.setLines(1);
            sp.setMaxLines(1);
            rootView.addView(sp);

            debugButton = new Button(getContext());
            debugButton.setText("打开logDebug");
            debugButton.setOnClickListener(this);
            rootView.addView(debugButton);

            if (showBackButton) {
                backButton = new Button(getContext());
                backButton.setText("显示到后面");
                backButton.setOnClickListener(this);
                rootView.addView(backButton);
            }

            closeButton = new Button(getContext());
            closeButton.setText("关闭");
            closeButton.setOnClickListener(this);
            rootView.addView(closeButton);
        }
        this.setContentView(rootView);
        // With outside touches and the back key unable to cancel, only the close or back button
        // dismisses the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    public DebugReportDialog(@NonNull Context context, boolean showBackButton) {
        // The theme id is looked up by name at runtime through ResourceUtil.
        super(context, ResourceUtil.getStyleId(context, "LSNoTitleActivityDialog"));
        this.showBackButton = showBackButton;
    }
}
