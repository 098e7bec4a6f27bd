/*
 * Shows an exit prompt that sizes its window from DimenUtil, inflates the exit layout and wires
 * three buttons to one click handler. Closing and the gift button both leave through pop, which
 * runs the dismiss callback before dismissing. The exit button instead tears down app state and
 * calls the core listener's exit. The outer dialog and the callback must be passed in through
 * setDismissListener before the user taps.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.navigation.Navigator;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.login.AppPrefs;

import java.util.HashMap;

/**
 * Exit prompt with three buttons: exit game, close, and gift center.
 */
public class LSExitDialog extends Dialog implements View.OnClickListener{
    /**
     * Static, so it is shared by every instance; in this class it is only ever set, to true, by
     * the exit button.
     */
    public static boolean isExit = false;
    /**
     * Another dialog handed in by setDismissListener; the exit branch dismisses it, not this one.
     */
    private Dialog dialog;
    private View rootView;
    private View exitBtn;               // 退出游戏按钮
    private View backBtn;               // 返回按钮
    private View giftBtn;               // 礼包按钮
    private DialogDismissCallback dismissListn;
    private int dialogWidth;
    private int dialogHeight;
    private Context mContext;
    private HashMap<String, Object> dialogSize = new HashMap<>();


    public LSExitDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context,"LSDialog"));
    }


    public LSExitDialog(Context context, int themeResId) {
        super(context, ResourceUtil.getStyleId(context,"LSDialog"));
        mContext = context;
    }



    /**
     * Resolves the id name through ResourceUtil, so it works only after initView has inflated
     * rootView.
     */
    private View findView(String id){
        return rootView.findViewById(ResourceUtil.getId(getContext(), id));
    }

    private void pop(){
        if(dismissListn != null){
            dismissListn.onDismiss();
        }
        dismiss();
    }



    public View getRootView() {
        return rootView;
    }

    public void hideFloat(Context thisContext) {

    }



    /**
     * Each time the view is built, float state 2 is written to preferences before the buttons are
     * looked up.
     */
    protected void initView(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getContext(), "ls_view_dialog_exit"), null, false);

        AppPrefs.setFloatState(getContext(),2);

        exitBtn = findView("ls_btn_exit_game");
        backBtn = findView("ls_img_close");
        giftBtn = findView("ls_layout_gift");
        exitBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        giftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Exit path: dismiss the outer dialog if one was set, raise isExit, destroy the float,
        // overwrite the stored login token with an empty string, then call the core listener's
        // exit; this dialog itself is not dismissed here.
        if (view == exitBtn) {
            if (dialog != null) {
                dialog.dismiss();
            }
            isExit = true;
            LSCore.getInstance().destroyFloat(getContext());
            AppPrefs.setLoginToken(getContext(),"");
            CoreData.getInstance().getListener().exit();
            this.hideFloat(getContext());
        } else if (view == backBtn) {

            pop();
        } else if (view == giftBtn) {
            // A logged-in user goes to the gift center, anyone else to login/register with
            // argument 1; either way the dialog then closes through pop.
            if(CoreData.getInstance().isLogin(getContext())){
                Navigator.openGiftCenter(getContext());
            }else {
                Navigator.openLoginRegister(getContext(), 1);
            }
            pop();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        dialogSize = DimenUtil.getDialogSize(getContext(),10,5,10,4,"ExitDialog");

        // The casts unbox the map values, so the map must hold Integer values under "width" and
        // "height".
        dialogWidth = (int) dialogSize.get("width");
        dialogHeight = (int) dialogSize.get("height");
        //设置大小
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        //将属性设置给窗体
        window.setAttributes(lp);
        // The window size is applied before super.onCreate, and the content view is set only after
        // initView has inflated rootView.
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }



    /**
     * 设置弹窗结束之后的回调
     *
     * @param dismissListn
     */
    public void setDismissListener(Dialog dialog, DialogDismissCallback dismissListn) {
        this.dialog = dialog;
        this.dismissListn = dismissListn;
    }

    public interface DialogDismissCallback {
        public void onDismiss();
    }

}
