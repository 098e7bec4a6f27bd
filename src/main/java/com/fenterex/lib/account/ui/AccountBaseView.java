/*
 * Base view for account screens: the constructor inflates the layout named by layoutRes into this
 * LinearLayout, then calls initViews and then initData, so initViews must find the views before
 * initData uses them.
 */
package com.fenterex.lib.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenterex.lib.utils.ResourceUtil;

public abstract class AccountBaseView extends LinearLayout {
    protected Context context;

    public AccountBaseView(Context context, String layoutRes) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, layoutRes), this);
        initViews(context);
        initData();
    }

    public abstract void initData();

    public abstract void initViews(Context context);
}
