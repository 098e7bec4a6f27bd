/*
 * Adapter for a popup list of saved accounts, shown in the reverse of the order passed in. Tapping
 * an account name sends its name, password, app name and login time to the callback and closes the
 * popup. Tapping the delete icon asks for confirmation, removes the account from the file store
 * and from the list, clears the saved login prefs if it was the current account, and tells the
 * callback which account to show next.
 */
package com.fenterex.lib.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenterex.lib.core.LSResultListener;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.weidgets.ConfirmDelAccDialog;

import java.util.Collections;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LSUser> accounts;
    private PopupWindow popupWindow;
    private LSResultListener callback;
    private String layoutName;
    private ConfirmDelAccDialog confirmDialog;

    public AccountListAdapter(Context context, PopupWindow popupWindow, LayoutInflater inflater,
            List<LSUser> accounts, String layoutName, LSResultListener callBack) {
        super();
        this.context = context;
        this.popupWindow = popupWindow;
        this.inflater = inflater;
        // Collections.reverse works in place, so the caller's list is reversed as well; this
        // adapter keeps that same list, and the deletions below change it too.
        if (accounts != null && accounts.size() > 0) {
            Collections.reverse(accounts);
        }
        this.accounts = accounts;
        this.callback = callBack;
        this.layoutName = layoutName;
    }

    /**
     * The confirm dialog is created once, with the first context, and reused; each show gets the
     * listener for the row being deleted.
     */
    private void showConfirmDialog(final Context context, View.OnClickListener positiveListener) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDelAccDialog(context);
        }

        confirmDialog.show(positiveListener);
    }

    @Override
    public int getCount() {
        return null != accounts ? accounts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != accounts ? accounts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the position is what identifies an account here.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are recycled: a new view with a ViewHolder in its tag is inflated only when
        // convertView is null; a reused view gets its holder back and is rebound below.
        if (null == convertView) {
            convertView = inflater.inflate(
                    ResourceUtil.getLayoutId(context, layoutName), null);
            viewHolder = new ViewHolder();
            viewHolder.accountText = (TextView) convertView.findViewById(
                    ResourceUtil.getViewId(context, "ls_tv_acc"));
            viewHolder.lastLoginText = (TextView) convertView.findViewById(
                    ResourceUtil.getViewId(context, "ls_tv_last_login_time"));
            viewHolder.deleteView = convertView
                    .findViewById(ResourceUtil.getViewId(context, "ls_iv_del"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.accountText.setText(accounts.get(position).getAccount());
        // The layout named by layoutName may have no last-login text view, so the text is set only
        // when that view was found.
        if (viewHolder.lastLoginText != null) {
            viewHolder.lastLoginText.setText(
                    DeviceInfo.getLastLoginText(context, accounts.get(position).getLoginTime()));
        }
        // Listeners are set again on every bind, so a recycled row acts on its current position. A
        // tap does nothing when callback is null, and the popup closes only after the callback has
        // run.
        viewHolder.accountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    // The bundle keys uname, upwd, gamename and loginTime are what the callback
                    // receives for the chosen account.
                    bundle.putString("uname", accounts.get(position).getAccount());
                    bundle.putString("upwd", accounts.get(position).getPassword());
                    bundle.putString("gamename", accounts.get(position).getAppname());
                    bundle.putLong("loginTime", accounts.get(position).getLoginTime());
                    callback.onSuccess(bundle);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        });

        viewHolder.deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(context, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The current account is the one stored as the login account in
                            // AppPrefs; deleting it clears the stored account, password, token and
                            // game name.
                            boolean deleteCurrent = false;
                            // 删除的是当前登录账号时，清空保存的登录信息
                            if (accounts.get(position).getAccount().equals(
                                    AppPrefs.getLoginAccount(context))) {
                                deleteCurrent = true;
                                AppPrefs.setLoginAccount(context, "");
                                AppPrefs.setLoginPwd(context, "");
                                AppPrefs.setLoginToken(context, "");
                                AppPrefs.setLoginGamename(context, "");
                            }

                            UserFileStore
                                    .removeUser(context, accounts.get(position).getAccount());

                            // The row is removed from the file store and from the list before
                            // notifyDataSetChanged, so the list redraws without it.
                            accounts.remove(position);
                            notifyDataSetChanged();

                            // 当前账号被删除后，改用列表中的第一个账号
                            if (deleteCurrent && accounts.size() > 0) {
                                // After the current account is deleted, the first remaining entry
                                // in the reversed list becomes the account reported through
                                // refreshAccounInfo.
                                String account = accounts.get(0).getAccount();
                                String pwd = accounts.get(0).getPassword();
                                long loginTime = accounts.get(0).getLoginTime();
                                callback.refreshAccounInfo(account, pwd, loginTime);
                            }

                            // An empty list reports blank account info with time 0. With one
                            // account left after deleting the current one, both refreshAccounInfo
                            // and surplusOneAcc run.
                            if (accounts.size() == 0) {
                                callback.refreshAccounInfo("", "", 0);
                            }
                            if (accounts.size() < 2) {
                                callback.surplusOneAcc();
                            }

                            // The dialog closes only when nothing above threw; on an exception the
                            // trace is printed and the dialog stays open.
                            confirmDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * deleteView is private, but the adapter can still reach it because ViewHolder is an inner
     * class of the adapter.
     */
    public class ViewHolder {
        public TextView accountText;
        public TextView lastLoginText;
        private View deleteView;
    }

}
