/*
 * Shows the saved accounts in a dropdown PopupWindow under an anchor view and reports the chosen
 * one through AccountListener. showAccountPopup reloads the users on every call. The first call
 * with a non-empty list builds the window, list, click handler and LSResultListener in
 * initPopupWindow. Later calls reuse that window with a fresh adapter, and a call while the popup
 * is showing closes it instead. The context must be an Activity, because its layout inflater is
 * obtained by a cast.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenterex.lib.account.ui.AccountListAdapter;
import com.fenterex.lib.core.LSResultListener;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.UserFileStore;

import java.util.List;

/**
 * 展示多用户列表的弹出窗
 */
public class AccountPopup {

    private Context context;
    private PopupWindow popupWindow;
    private AccountListAdapter adapter;
    /**
     * Built once in initPopupWindow and handed to every later adapter. Because of this, the
     * AccountListener, CheckBox and height from the first build stay in effect, and later calls
     * change only the list contents and the anchor.
     */
    private LSResultListener resultListener;
    private List<LSUser> accounts;
    private String accountTag;

    public AccountPopup(Context context, String tag) {
        this.context = context;
        this.accountTag = tag;
    }

    /**
     * 初始化 account 列表的popWindows
     */
    private void initPopupWindow(View parent, final CheckBox box, int height,final AccountListener listener) {

        String accourtList = "accountList=" + accounts;
        for (int i = 0; i < accounts.size(); i++) {
            String accountInfo = "accountList--uid=" + accounts.get(i).getAccount() + "--pwd=" + accounts.get(i).getPassword();
        }
        // Checked only here, while the popup is first built; the dismiss listener below unchecks
        // it.
        if(box!=null){
            box.setChecked(true);

        }
        // The layout's root must be a ListView: it is cast here, and showAccountPopup casts the
        // popup's content view back to ListView when it swaps adapters.
        ListView listView = (ListView) View.inflate(context, ResourceUtil.getLayoutId(context, "ls_listview_acc_more"), null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The popup closes before the selection is reported, and the row position indexes
                // accounts, the list the current adapter was built from.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                String accountInfo = "---initPopWindows---uid=" + accounts.get(i).getAccount();
                String pwdInfo = "---initPopWindows---getPassword=" + accounts.get(i).getPassword();
                listener.onAccountSelected(accounts.get(i).getAccount(), accounts.get(i).getPassword(),accounts.get(i).getLoginTime());
            }
        });
        // Fewer than three accounts wrap their content, so 2 accounts give WRAP_CONTENT. Three or
        // more take the height DimenUtil.getPopupHeight derives from the caller's height. The size
        // is fixed at this first build.
        int adaptiveHeight = accounts.size() < 3 ? ViewGroup.LayoutParams.WRAP_CONTENT : DimenUtil.getPopupHeight(context, height);
        // The width matches the anchor's width at build time, and the last argument makes the
        // popup focusable.
        popupWindow = new PopupWindow(listView, parent.getWidth(), adaptiveHeight, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(box!=null){
                    box.setChecked(false);
                }

            }
        });
        // A success bundle is unpacked into uname, upwd and loginTime, which defaults to 0. A
        // failure reports empty strings and 0. A refresh forwards the values and redraws the
        // popup, and surplusOneAcc is relayed before the popup closes.
        resultListener = new LSResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                String unameLog = "uname=" + bundle.getString("uname");
                String upwdLog = "upwd=" + bundle.getString("upwd");
                listener.onAccountSelected(bundle.getString("uname"), bundle.getString("upwd"),bundle.getLong("loginTime",0));

            }

            @Override
            public void onFailture(int errorCode, String msg) {
                listener.onAccountSelected("", "",0);
            }
            @Override
            public void refreshAccounInfo(String uname, String upwd, long loginTime) {
                listener.onAccountSelected(uname, upwd,loginTime );
                popupWindow.update();
            }

            @Override
            public void surplusOneAcc() {
                listener.surplusOneAcc();
                popupWindow.dismiss();
            }
        };
        // Later shows reload `accounts` and give the list a new adapter on them (showAccountPopup).
        adapter = new AccountListAdapter(context, popupWindow, ((Activity) context).getLayoutInflater(), accounts, accountTag,resultListener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * 展示多用户列表的弹出窗
     */
    public void showAccountPopup(View parent, CheckBox box, int height, AccountListener listener) {
        // Reloaded on each call; a null or empty result skips everything, leaving the popup and
        // box untouched.
        accounts = UserFileStore.loadUsers(context);
        if (accounts != null && accounts.size() != 0) {
            // With no window yet, one is built; a hidden window gets a new adapter over the
            // reloaded list; a showing window is left as it is and closed below.
            if (popupWindow == null) {
                initPopupWindow(parent, box, height,listener);
            } else if (!popupWindow.isShowing()) {
                adapter = new AccountListAdapter(context, popupWindow, ((Activity) context).getLayoutInflater(), accounts, accountTag, resultListener);
                ((ListView) popupWindow.getContentView()).setAdapter(adapter);
            }
            // Works as a toggle: a hidden popup is shown below parent with no offset, and a
            // showing one is dismissed, which also unchecks the box.
            if (!popupWindow.isShowing()) {
                // 使得popupWindow的显示会出现在其借宿在附着view的下方
                if(box!=null){
                    box.invalidate();
                }
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    int[] location = new int[2];
                    parent.getLocationInWindow(location);
                    popupWindow.showAsDropDown(parent,0,0);
                }else{
                    popupWindow.showAsDropDown(parent);
                }
            } else {
                popupWindow.dismiss();
            }
        }
    }
    /**
     * Receives the chosen name, password and login time, with empty strings and 0 when the adapter
     * reports a failure.
     */
    public interface AccountListener{
        void onAccountSelected(String uname, String upwd,long loginTime);
        void surplusOneAcc();
    }
}
