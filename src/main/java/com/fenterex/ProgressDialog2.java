/*
 * Progress dialog that takes its style and layout from resources looked up by name. show()
 * surrounds the normal display with WindowUtil calls on the dialog's window, and onCreate fills
 * the whole window with the inflated layout.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.WindowUtil;

public class ProgressDialog2 extends Dialog {
    public Context context;

    public ProgressDialog2(Context context) {
        // The theme is looked up by its style name at runtime, so that style must exist in the
        // app's resources.
        this(context, ResourceUtil.getStyleId(context,"LSDialogStyle.Progress"));
        this.context = context;
    }

    public ProgressDialog2(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void show() {
        // prepareWindow runs before super.show, while flags and layout are applied afterwards,
        // once the window has been created and attached.
        WindowUtil.prepareWindow(getWindow());
        super.show();
        WindowUtil.applyFlags(getWindow());
        WindowUtil.applyLayout(getWindow());
    }

    public void onCreate(Bundle savedInstanceState) {
        WindowManager.LayoutParams lp =getWindow().getAttributes();
        getWindow().setAttributes(lp);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(ResourceUtil.getLayoutId(context, "ls_progress_dialog"), null);
        TextView message = (TextView) v.findViewById(ResourceUtil.getId(context, "ls_tv_msg"));
        // MATCH_PARENT in both directions makes the inflated view fill the dialog's window.
        setContentView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
