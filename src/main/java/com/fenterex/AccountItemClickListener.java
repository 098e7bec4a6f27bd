/*
 * Reacts to a tap on a row of the account popup. It closes the popup window, then hands the chosen
 * row's account, password and login time to the AccountListener given at construction.
 */
package com.fenterex;

import android.view.View;
import android.widget.AdapterView;

public class AccountItemClickListener implements AdapterView.OnItemClickListener {
    public final AccountListPopup popup;
    public final AccountListPopup.AccountListener listener;

    public AccountItemClickListener(AccountListPopup popup, AccountListPopup.AccountListener listener) {
        this.popup = popup;
        this.listener = listener;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The window may not exist yet, so dismissal is skipped when it is null; the selection is
        // still reported.
        if (popup.popupWindow != null) {
            popup.popupWindow.dismiss();
        }
        // The rows shown are the adapter's list; a later open reads popup.accounts again, unreversed.
        listener.onSelect(popup.adapter.accounts.get(position).getAccount(), popup.adapter.accounts.get(position).getPassword(), popup.adapter.accounts.get(position).getLoginTime());
    }
}
