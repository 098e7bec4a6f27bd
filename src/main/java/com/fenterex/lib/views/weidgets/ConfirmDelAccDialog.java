/*
 * Shows a confirmation dialog of fixed size, inflated from a named layout, where cancel dismisses
 * it and confirm runs whatever listener the caller passes to show.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.ResourceUtil;

public class ConfirmDelAccDialog extends Dialog {

    private TextView btnConfirm;

    public ConfirmDelAccDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "LSDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(),  "ls_view_dialog_del_acc"), null);
        btnConfirm = (TextView) root.findViewById(ResourceUtil.getId(getContext(), "ls_tv_confirm"));
        TextView btnCancel = (TextView) root.findViewById(ResourceUtil.getId(getContext(), "ls_tv_cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(root);

        if (getWindow() != null) {
            // Sized after setContentView; 350 by 160 dp are turned into pixels for the current
            // screen density.
            getWindow().setLayout(DimenUtil.dip2px(getContext(), 350), DimenUtil.dip2px(getContext(), 160));
        }
    }

    public void show(View.OnClickListener listener) {
        // show() must run first, because the first show triggers onCreate, which assigns
        // btnConfirm. The listener is attached as given, so confirm leaves the dialog open unless
        // the listener dismisses it.
        show();
        btnConfirm.setOnClickListener(listener);
    }
}
