/*
 * Confirmation dialog shown before an update starts, with a back button and a continue button.
 * onCreate sizes the window from DimenUtil.getDialogSize and then inflates the layout. Back only
 * dismisses; continue dismisses and then calls the registered DialogCallback.startUpdate().
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.ResourceUtil;

import java.util.HashMap;

public class LSDialogTips extends Dialog implements View.OnClickListener {
    private View rootView;
    private View closeBtn, startBut;
    private int dialogWidth, dialogHeight;
    private Context context;
    /**
     * Holds "width" and "height" as Integer values; onCreate replaces it with the map from
     * getDialogSize.
     */
    private HashMap<String, Object> dialogSize = new HashMap<>();
    private DialogCallback dialogCallback;

    /**
     * 构造方法
     */
    public LSDialogTips(Context context) {
        super(context, ResourceUtil.getStyleId(context, "LSDialog"));
        this.context = context;
    }

    /**
     * findviewbyid
     */
    private View findView(String name) {
        return rootView.findViewById(ResourceUtil.getViewId(getContext(), name));
    }

    /**
     * 初始化
     */
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "ls_view_dialog_update_tips"), null, false);
        closeBtn = findView("ls_tips_back");
        startBut = findView("ls_tips_continue");
        closeBtn.setOnClickListener(this);
        startBut.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    /**
     * 创建
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and before setContentView in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams mParam = getWindow().getAttributes();
        dialogSize = DimenUtil.getDialogSize(context, 10, 6, 10, 6, "NoticeDialog");
        // The casts need getDialogSize to store Integer values under these exact keys.
        dialogWidth = (Integer) dialogSize.get("width");
        dialogHeight = (Integer) dialogSize.get("height");
        mParam.width = dialogWidth;
        mParam.height = dialogHeight;
        window.setAttributes(mParam);//给window设置参数
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 点击事件
     *
     * @param v 点击的view
     */
    @Override
    public void onClick(View v) {

        if (v == closeBtn) {
            dismiss();
        }

        // The dialog is dismissed before the callback runs, and setUpdateCallback must have been
        // called before continue is pressed.
        if (v == startBut) {
            dismiss();
            dialogCallback.startUpdate();
        }
    }

    public interface DialogCallback {
        /**
         * 点击继续时回调
         */
        void startUpdate();
    }

    public void setUpdateCallback(DialogCallback callback) {
        this.dialogCallback = callback;
    }
}
