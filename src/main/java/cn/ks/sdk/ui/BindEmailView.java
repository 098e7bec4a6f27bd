package cn.ks.sdk.ui;

/**
 * 绑定邮箱页面。个人中心只声明了它的字段（AccountPageView.bindEmailView），没有入口打开它，故不带任何成员。
 */
public class BindEmailView {
}
