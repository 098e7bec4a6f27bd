/*
 * Shows a fixed-size confirmation dialog built from a layout looked up by name. Cancel only
 * dismisses it, while the confirm button is left public for callers to wire up after onCreate has
 * run.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.DimenUtil;

public class DeleteAccountDialog extends Dialog {

    /**
     * Null until onCreate runs, so a click listener can only be attached once the dialog has been
     * created or shown.
     */
    public TextView confirmButton;

    public DeleteAccountDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "LSDialog"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ls_view_dialog_del_acc"), null);
        confirmButton = (TextView) contentView.findViewById(ResourceUtil.getId(getContext(), "ls_tv_confirm"));
        TextView cancelButton = (TextView) contentView.findViewById(ResourceUtil.getId(getContext(), "ls_tv_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            // The 350 by 160 dp size is turned into pixels for this device; nothing is sized when
            // the dialog has no window.
            window.setLayout(DimenUtil.dpToPx(getContext(), 350.0F), DimenUtil.dpToPx(getContext(), 160.0F));
        }
    }
}
