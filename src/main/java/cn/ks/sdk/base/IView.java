/*
 * Declares the loading, message and context operations that every page view must offer its
 * presenter.
 */
package cn.ks.sdk.base;

import android.content.Context;

/**
 * 页面视图的通用操作
 */
public interface IView {

    void showLoadingBar(String tip);

    void dismissLoadingBar();

    void showMsg(String msg);

    Context getCurrentContext();
}
