/*
 * Wraps an Android Dialog as a WebJsBridge.ContentViewCallback, passing show and dismiss straight
 * through and turning the int cancel flag into a boolean.
 */
package com.fenterex;

import android.app.Dialog;

/** 
 * Dialog包装类，用于将Dialog转化为ContentViewCallback接口类型对象
 */
public class DialogWrapper2 implements WebJsBridge.ContentViewCallback{
    /**
     * The dialog is set once in the constructor, and every callback acts on it.
     */
    public final Dialog dialog;
    
    public DialogWrapper2(Dialog dialog){
        this.dialog = dialog;
    }
    
    /**
     * 取消Dialog
     */
    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 显示Dialog
     */
    @Override
    public void show() {
        dialog.show();
    }

    /**
     * 设置Dialog是否可以被取消
     */
    @Override
    public void setCancelable(int cancelable) {
        // 因为Dialog只提供了一个接收boolean参数的方法，所以只判断参数是否不等于1
        dialog.setCancelable(cancelable != 1);
    }
}
