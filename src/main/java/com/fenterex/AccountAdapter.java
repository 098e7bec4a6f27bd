/*
 * Shows saved login accounts as rows in a popup list, in the reverse of the order they were given.
 * Each row shows the account name and a last-login description. Tapping the name passes that
 * account's name, password and login time to the host's selector and closes the popup. Tapping the
 * delete icon opens one shared confirmation dialog. Confirming clears the stored login if it is
 * the current account, removes the user from the file store and the list, then refills or clears
 * the selection and closes the popup when fewer than two accounts remain.
 */
package com.fenterex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.model.login.LSUser;

public class AccountAdapter extends BaseAdapter{

	public Context context;
	public LoginHost loginHost;
	public PopupWindow popupWindow;
	public LayoutInflater inflater;
	public DeleteAccountDialog confirmDialog;
	
	public List<LSUser> accounts;
	
	public String packageName;
	
	/**
	 * 
	 * @param context
	 * @param accounts
	 * @param loginHost 登陆窗口对象
	 */
	public AccountAdapter(Context context, PopupWindow popupWindow, LayoutInflater inflater,
			List<LSUser> accounts, String packageName, LoginHost loginHost) {
		super();
		this.context = context;
		this.popupWindow = popupWindow;
		this.inflater = inflater;
		
		// Collections.reverse changes the caller's list in place, so the caller also sees the new
		// order. A null list is kept as null, and getCount and getItem then report 0 and null.
		if (accounts != null && accounts.size() > 0)
			Collections.reverse(accounts);
		this.accounts = accounts;
		this.loginHost = loginHost;
		this.packageName = packageName;
	}

	@Override
	public int getCount() {
		if (accounts != null)
			return accounts.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (accounts != null)
			return accounts.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Views are inflated only when no recycled view is offered. The holder is stored as the
		// view's tag so that recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(ResourceUtil.getLayoutId(context, packageName), null);
			holder = new ViewHolder();
			holder.accountView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context, "ls_tv_acc"));
			holder.loginTimeView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context, "ls_tv_last_login_time"));
			holder.deleteView = convertView
					.findViewById(ResourceUtil.getId(context, "ls_iv_del"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.accountView.setText(accounts.get(position).getAccount());
		// The last-login view may be absent from the layout, since findViewById returns null for
		// an id it does not find, so it is filled only when present.
		if (holder.loginTimeView != null)
			holder.loginTimeView.setText(DeviceInfo2.getLastLoginDesc(context, accounts.get(position).getLoginTime()));

		holder.accountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginHost != null) {

					// The values go through the bundle and are read straight back for onSelect;
					// the game name is stored but never read here.
					Bundle bundle = new Bundle();
					bundle.putString("uname", accounts.get(position)
							.getAccount());
					bundle.putString("upwd", accounts.get(position)
							.getPassword());
					bundle.putString("gamename", accounts.get(position)
							.getAppname());
					bundle.putLong("loginTime", accounts.get(position)
							.getLoginTime());
					// loginHost must be an AccountItemHolder. Otherwise this cast throws, and
					// nothing catches it.
					AccountItemHolder callback = (AccountItemHolder) loginHost;
					callback.selector.onSelect(bundle.getString("uname"), bundle.getString("upwd"),
							bundle.getLong("loginTime", 0L));
					if (popupWindow != null)
						popupWindow.dismiss();
				}
			}
		});
		holder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View.OnClickListener confirmBtnListener =
						new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// deletionStatus becomes 1 only when the deleted row is the currently
							// stored account, and it alone decides whether the first remaining
							// account is selected.
							int deletionStatus = 0;
							// 如果要删除的账号是以登录的账号，初始化登录缓存
							if (accounts.get(position).getAccount()
									.equals(AccountStore.getAccount(context))) {
								// The stored account, password, token and saved game name are all
								// blanked, so no stale login remains for the removed user.
								AccountStore.saveAccount(context, "");
								AccountStore.savePassword(context, "");
								AccountStore.saveToken(context, "");
								SharedPreferences config = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE);
								SharedPreferences.Editor configEditor = config.edit();
								configEditor.putString("login_gamename", "");
						        configEditor.commit();
								deletionStatus = 1;
							}
							UserFileStore.removeUser(context, accounts.get(position).getAccount());
							accounts.remove(position);
							
							notifyDataSetChanged();
							// Example: deleting the logged-in account out of three leaves two, and
							// the new first row is selected. With only one left, this block runs
							// and the one below for fewer than two also runs.
							if(deletionStatus != 0 && accounts.size() > 0){
								//获取下一条，默认填充
								AccountItemHolder callback = (AccountItemHolder) loginHost;
								callback.selector.onSelect(accounts.get(0).getAccount(), accounts.get(0).getPassword(), accounts.get(0).getLoginTime());
								callback.presenter.popupWindow.update();
							}
							// Example: deleting the only account sends empty values to the
							// selector. Because 0 is also below 2, the next block then calls
							// onSwitch and dismisses the popup.
							if(accounts.size() == 0){
								AccountItemHolder callback = (AccountItemHolder) loginHost;
								callback.selector.onSelect("", "", 0L);
								callback.presenter.popupWindow.update();
							}
							if(accounts.size() < 2){
								AccountItemHolder callback = (AccountItemHolder) loginHost;
								callback.selector.onSwitch();
								callback.presenter.popupWindow.dismiss();
							}
							// The dialog closes only if every step above succeeds; otherwise the
							// exception is printed and the dialog stays open.
							confirmDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// One dialog is reused for all rows. Setting the listener after show on each tap
				// replaces the previous row's listener, so confirm acts on the row last tapped.
				if (confirmDialog == null)
					confirmDialog = new DeleteAccountDialog(context);
				confirmDialog.show();
				confirmDialog.confirmButton.setOnClickListener(confirmBtnListener);
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's views so that getView can rebind recycled rows without new lookups.
	 */
	public class ViewHolder {
		public TextView accountView;
		public TextView loginTimeView;
		public View deleteView;
	}

}
