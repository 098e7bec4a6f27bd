/*
 * Shows the saved accounts as a drop-down list under an anchor view, and toggles it on each call.
 * The first call that finds stored users builds the popup, its adapter and the wrapped callback,
 * and keeps them in the public fields. Later calls only show or dismiss that same window. The
 * context must be an Activity, because the adapter is given its layout inflater.
 */
package com.fenterex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.model.login.LSUser;

public class AccountListPopup {
    public Context context;
    public PopupWindow popupWindow;
    public AccountAdapter adapter;
    public LoginHost switchCallback;
    public List<LSUser> accounts;
    public String title;

    public AccountListPopup(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    /**
     * Returns without showing anything when no users are stored, so an empty list never opens the
     * popup. The switchCallback argument is wrapped only while the popup is built, so passing a
     * different one on a later call has no effect.
     */
    public void showAccountPopup(View showAnchor, final CheckBox checkBox, int maxHeightDp, AccountListener switchCallback) {
        accounts = UserFileStore.loadUsers(context);
        if (accounts == null || accounts.size() == 0) {
            return;
        }
        if (popupWindow == null) {
            if (checkBox != null) {
                checkBox.setChecked(true);
            }
            int layoutId = ResourceUtil.getLayoutId(context, "ls_listview_acc_more");
            ListView listView = (ListView) View.inflate(context, layoutId, null);
            listView.setOnItemClickListener(new AccountItemClickListener(this, switchCallback));
            // With fewer than three accounts the list sizes itself; with three or more its height
            // is capped by the value DimenUtil derives from maxHeightDp. For example, two accounts
            // give WRAP_CONTENT.
            int height = accounts.size() < 3 ? ViewGroup.LayoutParams.WRAP_CONTENT : DimenUtil.getPopupHeight(context, maxHeightDp);
            popupWindow = new PopupWindow(listView, showAnchor.getWidth(), height, true);
            // A non-null background together with outside touch lets a tap outside the list close
            // the window.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new CheckBoxResetListener(this, checkBox));
            this.switchCallback = new AccountItemHolder(this, switchCallback);
            adapter = new AccountAdapter(context, popupWindow, ((Activity) context).getLayoutInflater(), accounts, title, this.switchCallback);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // A second call while the list is open closes it, so the same trigger both opens and
        // closes the popup.
        if (!popupWindow.isShowing()) {
            if (checkBox != null) {
                checkBox.invalidate();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] xy = new int[2];
                showAnchor.getLocationInWindow(xy);
                popupWindow.showAsDropDown(showAnchor, 0, 0);
            } else {
                popupWindow.showAsDropDown(showAnchor);
            }
        } else {
            popupWindow.dismiss();
        }
    }

    public interface AccountListener {
        void onSelect(String account, String password, long loginTime);

        void onSwitch();
    }
}
