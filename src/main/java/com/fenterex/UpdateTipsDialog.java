/*
 * Shows an untitled confirmation dialog during an update download, sized to the screen when it is
 * created. Back only closes it. Continue closes it, turns the UpdateDialog's Wi-Fi check off
 * through setWifiCheckEnabled, resumes its downloader and switches the button to the stop label.
 * The listener is reached only through a cast to UpdateCallbackHolder, so mListener must be one
 * and must be set before continue is tapped.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import com.fenterex.lib.utils.ResourceUtil;

public class UpdateTipsDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public int height;
    public View mBackView;
    public View mContentView;
    public View mContinueView;
    public TipsListener mListener;
    /**
     * onCreate replaces this with a map holding "width" and "height" Integer entries, and the
     * width and height fields are read from it.
     */
    public HashMap<String, Object> sizes = new HashMap<>();
    public int width;

    public interface TipsListener {
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == this.mBackView) {
            dismiss();
        }
        if (view == this.mContinueView) {
            dismiss();
            TipsListener tipsListener = this.mListener;
            // A null or differently typed listener makes these casts throw after the dialog has
            // already been dismissed.
            UpdateDialog.setWifiCheckEnabled(((UpdateCallbackHolder) tipsListener).dialog, false);
            ((UpdateCallbackHolder) tipsListener).dialog.downloader.resume();
            UpdateDialog target = ((UpdateCallbackHolder) tipsListener).dialog;
            target.setButtonState(target.stopLabel, false);
        }
    }

    @Override // android.app.Dialog
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Context context = this.context;
        HashMap<String, Object> sizes = new HashMap<>();
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowmanager.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;
        int width;
        int height;
        // Landscape: 40% of each side; portrait: 90% of the width, 40% of the height.
        if (heightPixels < widthPixels) {
            width = (widthPixels / 10) * 4;
            height = (heightPixels / 10) * 4;
        } else {
            width = (widthPixels / 10) * 9;
            height = (heightPixels / 10) * 4;
        }
        sizes.put("width", Integer.valueOf(width));
        sizes.put("height", Integer.valueOf(height));
        this.sizes = sizes;
        this.width = ((Integer) this.sizes.get("width")).intValue();
        this.height = ((Integer) this.sizes.get("height")).intValue();
        params.width = this.width;
        params.height = this.height;
        window.setAttributes(params);
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by resource name through ResourceUtil, so renaming
        // ls_view_dialog_update_tips, ls_tips_back or ls_tips_continue breaks this lookup.
        View inflate = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "ls_view_dialog_update_tips"), null, false);
        this.mContentView = inflate;
        this.mBackView = inflate.findViewById(ResourceUtil.getId(getContext(), "ls_tips_back"));
        this.mContinueView = this.mContentView.findViewById(ResourceUtil.getId(getContext(), "ls_tips_continue"));
        this.mBackView.setOnClickListener(this);
        this.mContinueView.setOnClickListener(this);
        // Touches outside do not close the dialog, which leaves the two buttons as the visible way
        // out.
        setCanceledOnTouchOutside(false);
        setContentView(this.mContentView);
    }

    public UpdateTipsDialog(Context context) {
        // The theme is resolved at runtime from the style name LSDialog, and the context is kept
        // for the screen measurement in onCreate.
        super(context, ResourceUtil.getStyleId(context, "LSDialog"));
        this.context = context;
    }
}
