/*
 * Builds a test panel in code, with no layout file, whose buttons send sample register and
 * purchase reports through GDTUtil and AdTracker, turn on logging through Flags.logEnabled, reopen
 * the panel on another context, or close it. The views are created in onCreate, so the buttons
 * exist only once the dialog is first shown, and onClick tells them apart by reference. Back press
 * and outside touches cannot cancel it, so the close and reopen buttons are its only exits.
 */
package com.fenterex.lib.views.weidgets;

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

import com.fenterex.lib.CoreData;
import com.fenterex.lib.ad.gdt.GDTUtil;
import com.fenterex.lib.config.Flags;
import com.fenterex.lib.ad.tracking.AdTracker;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.ResourceUtil;

public class DebugDialog extends Dialog implements View.OnClickListener {

    private Button regBtn;
    private Button payBtn;
    private Button closeBtn;
    private Button openLogDebugBtn;
    private Button showBackBtn;

    /**
     * Decides whether the reopen button is added; the reopened copy gets false, so it has no such
     * button and cannot open further copies.
     */
    private boolean isShowBack = true;

    public DebugDialog(@NonNull Context context) {
        this(context, true);
    }

    /**
     * The one-argument constructor passes true here.
     */
    public DebugDialog(@NonNull Context context, boolean isShowBack) {
        super(context, ResourceUtil.getStyleId(context, "LSNoTitleActivityDialog"));
        this.isShowBack = isShowBack;
    }

    private void initView() {
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        int padding = DimenUtil.dip2px(getContext(), 20);
        rootView.setPadding(padding, padding, padding, padding);

        regBtn = new Button(getContext());
        regBtn.setText("上报注册");
        regBtn.setOnClickListener(this);
        rootView.addView(regBtn);

        payBtn = new Button(getContext());
        payBtn.setText("上报付费");
        payBtn.setOnClickListener(this);
        rootView.addView(payBtn);

        TextView textView = new TextView(getContext());
        textView.setHeight(DimenUtil.dip2px(getContext(), 60));
        textView.setText("----------------");
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        textView.setMaxLines(1);
        rootView.addView(textView);

        openLogDebugBtn = new Button(getContext());
        openLogDebugBtn.setText("打开logDebug");
        openLogDebugBtn.setOnClickListener(this);
        rootView.addView(openLogDebugBtn);

        // When false, showBackBtn stays null; onClick compares it only by reference, so a null
        // field never matches a clicked view.
        if (isShowBack) {
            showBackBtn = new Button(getContext());
            showBackBtn.setText("显示到后面");
            showBackBtn.setOnClickListener(this);
            rootView.addView(showBackBtn);
        }

        closeBtn = new Button(getContext());
        closeBtn.setText("关闭");
        closeBtn.setOnClickListener(this);
        rootView.addView(closeBtn);

        setContentView(rootView);
    }

    @Override
    public void onClick(View v) {
        if (v == regBtn) {
            // The register event goes to both reporting classes, then a toast shows the tap was
            // handled.
            GDTUtil.getInstance().logRegister();
            AdTracker.getInstance().reportRegister("zhanghao", true);
            Toast.makeText(getContext(), "注册上报", Toast.LENGTH_LONG).show();
        } else if (v == payBtn) {
            // Fixed sample values: amounts 100 and 1.
            GDTUtil.getInstance().setPayAmount(100);
            GDTUtil.getInstance().logPurchase();
            AdTracker.getInstance().setPayAmount(1);
            AdTracker.getInstance().reportPurchase(null, null, null, 1, "qianbao", "¥", true);
            Toast.makeText(getContext(), "付费上报", Toast.LENGTH_LONG).show();
        } else if (v == showBackBtn) {
            dismiss();
            // This dialog is dismissed first, and the new panel is built on the context held by
            // CoreData rather than on this dialog's context.
            new DebugDialog(CoreData.getInstance().getContext(), false).show();
        } else if (v == openLogDebugBtn) {
            // The flag is static and nothing here resets it; the button is hidden after one use.
            Flags.logEnabled = true;
            openLogDebugBtn.setVisibility(View.GONE);
        } else if (v == closeBtn) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
