/*
 * Builds the account-centre page: a header with the user's name and ID, then one clickable row and
 * a one-pixel divider for each entry in a nine-item list, with rows hidden when their feature is
 * not configured. Row clicks and the two header buttons do one of three things: push a sub-view
 * onto the hosting AccountActivity's view stack under a matching title, launch another activity,
 * or show a dialog. Each sub-view is created on first use and then cached. The row index is the
 * shared key. It picks the label and icon from two parallel arrays, keys the saved label views
 * that refreshView updates, and chooses the branch in ItemClick, so those places must keep the
 * same order.
 */
package cn.ks.sdk.ui.accountview;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ks.sdk.AccountActivity;
import cn.ks.sdk.community.CommunityActivity;
import cn.ks.sdk.customer_service.CustomerServiceActivity;
import cn.ks.sdk.ui.BaseAccountView;
import cn.ks.sdk.ui.BaseHintDialog;
import cn.ks.sdk.ui.BindEmailView;
import cn.ks.sdk.ui.BindPhoneView;
import cn.ks.sdk.ui.LoginDeviceView;
import cn.ks.sdk.ui.NoticeView;
import cn.ks.sdk.ui.PasswordAmendView;
import cn.ks.sdk.ui.RealNameView;
import cn.ks.sdk.ui.RechargeLimitView;
import cn.ks.sdk.ui.UserInfoUpdateView;
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.SpUtils;
import cn.ks.sdk.util.ToastUitl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心子页面
 */
public class AccountPageView extends BaseAccountView implements View.OnClickListener {

    /**
     * Container that receives each row followed by its divider, in list order.
     */
    private LinearLayout itemLayout;
    private TextView userInfoUpdateView;
    private TextView userInfoGiftView;
    private AccountActivity accountActivity;
    /**
     * Field initializers run after the superclass constructor returns and before init, so
     * getContext works here. Both labels are ready before initItemsData and the row loop compare
     * against them.
     */
    private String bindPhoneLabel = this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_BindPhone")); //绑定手机
    private String unbindPhoneLabel = this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_UnbindPhone")); //解绑手机
    /**
     * Parallel arrays where index i gives a row's label and its icon's drawable name. itemIcons
     * stays null when there is no user, which is harmless only because itemNames is then empty and
     * the row loop never reads it.
     */
    private String[] itemNames = null;
    private String[] itemIcons = null;
    /**
     * Created inside the row loop, so it stays null when there are no rows; refreshView checks for
     * null for that reason.
     */
    private Map<Integer, TextView> mapItemName = null; // 项键值对

    /**
     * The sub-views below are each built on first request and then reused, so they keep their
     * state between visits.
     */
    private PasswordAmendView passwordView; // 密码修改
    private BindPhoneView bindPhoneView; // 绑定手机
    private RealNameView realNameView; // 实名认证
    private NoticeView noticeView; // 通知
    private LoginDeviceView deviceView; // 登录设备
    private BaseHintDialog baseHintDialog; // 提示弹窗
    public UserInfoUpdateView infoUpdateView;//个人信息修改页面
    public RechargeLimitView rechargeLimitView;//充值限额显示页面
    public boolean isShowEmailView;//是否显示绑定邮箱
    public BindEmailView bindEmailView;//绑定邮箱
    /**
     * Set to true by every row click, including rows that launch another activity or open the
     * switch dialog; nothing in this class sets it back.
     */
    public boolean isSubView;

    /**
     * All three constructors end by calling init, so the whole page is built during construction.
     */
    public AccountPageView(Context context) {
        super(context);
        init(context);
    }

    public AccountPageView(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    public AccountPageView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        //布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Layouts, ids, drawables and colours are looked up by name at runtime with getIdentifier,
        // which returns 0 for a name missing from the package.
        inflater.inflate(getResources().getIdentifier("qianxi_account_page", "layout", context.getPackageName()), this);

        //获取组件
        itemLayout = (LinearLayout) this.findViewById(getResources().getIdentifier("qianxi_item_layout", "id", context.getPackageName()));
        userInfoUpdateView = (TextView) this.findViewById(getResources().getIdentifier("qianxi_user_info_update", "id", context.getPackageName()));
        userInfoGiftView = (TextView) this.findViewById(getResources().getIdentifier("qianxi_user_info_gift", "id", context.getPackageName()));
        TextView accountView = (TextView) this.findViewById(getResources().getIdentifier("qianxi_tv_3k_account", "id", context.getPackageName()));
        TextView useridView = (TextView) this.findViewById(getResources().getIdentifier("qianxi_tv_3k_id", "id", context.getPackageName()));

        userInfoUpdateView.setOnClickListener(this);
        userInfoGiftView.setOnClickListener(this);
        //账号
        String accountLabel = this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_Account2"));// 账号：
        // Reads accountActivity.user, so this relies on accountActivity already being assigned
        // when the constructor runs.
        accountView.setText(accountLabel + accountActivity.user.getName());
        //用户Id
        useridView.setText("ID:" + accountActivity.user.getUid());

        //子选项数据初始化，及手机解绑/绑定动态调整用户以后要解绑/绑定功能显示
        initItemsData();
        // One pass per label. With the full list this runs nine times, adding a row and a divider
        // each pass, so itemLayout gets eighteen children even when some are hidden.
        for (int i = 0; i < itemNames.length; i++) {
            if (mapItemName == null) {
                mapItemName = new HashMap<>();
            }
            // Inflated with a null parent, so the row takes the default layout params applied by
            // addView.
            View item = LayoutInflater.from(context).inflate(getResources().getIdentifier("qianxi_account_page_item", "layout", context.getPackageName()), null);
            TextView txt = (TextView) item.findViewById(getResources().getIdentifier("qianxi_tv_item_name", "id", context.getPackageName()));
            ImageView img = (ImageView) item.findViewById(getResources().getIdentifier("qianxi_icon", "id", context.getPackageName()));
            img.setImageResource(this.getResources().getIdentifier(itemIcons[i], "drawable", context.getPackageName()));
            txt.setText(itemNames[i]);
            // Keeps the label view by index so refreshView can relabel the phone row without
            // rebuilding the list.
            mapItemName.put(i, txt); // 保存 TextView
            //设置响应
            item.setTag(i);
            item.setOnClickListener(new ItemClick(i));

            // Row 0 is hidden when no customer-service parameters are stored. A hidden row still
            // occupies its index, so the ItemClick positions stay aligned.
            if (i == 0) {
                if (TextUtils.isEmpty(SpUtils.getStringValue(getContext(), "userdata_params_for_customer_service"))) {
                    item.setVisibility(View.GONE);
                }
            }
            // Row 8 is tested by index, not by label, so it must stay the community entry in
            // initItemsData.
            if (i == 8){
                if (TextUtils.isEmpty(SpUtils.getStringValue(getContext(), "userdata_params_for_community"))) {
                    item.setVisibility(View.GONE);
                }
            }

            itemLayout.addView(item);
            //线条
            int colorId = this.getContext().getResources().getIdentifier("qianxi_line", "color", this.getContext().getPackageName());
            int color = this.getContext().getResources().getColor(colorId);
            View lineView = new View(context);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1
            );
            lineView.setLayoutParams(lineParams);
            lineView.setBackgroundColor(color);
            itemLayout.addView(lineView);
            // The divider is hidden by the same two tests as its row, so no stray line is left
            // where a row was removed.
            if (i == 0) {
                if (TextUtils.isEmpty(SpUtils.getStringValue(getContext(), "userdata_params_for_customer_service"))) {
                    lineView.setVisibility(View.GONE);
                }
            }
            if (i == 8){
                if (TextUtils.isEmpty(SpUtils.getStringValue(getContext(), "userdata_params_for_community"))) {
                    lineView.setVisibility(View.GONE);
                }
            }
            //当没有开通充值限额时，隐藏布局和线段
            String rechargeLimitLabel = this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_RechargeLimit"));
            // The recharge-limit row is found by label rather than index. For example, when
            // getChargeLimitViewCfg() returns 0, row 4 and its divider are both hidden, and
            // gotoRechargeLimitView also refuses to open that page.
            if (itemNames[i].equals(rechargeLimitLabel)) {
                if (accountActivity.user.getChargeLimitViewCfg() == 0) {
                    item.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Re-syncs the phone row with whether the user now has a mobile number. For example, after
     * unbinding, getMobile is empty, so row 2 changes from the unbind label to the bind label,
     * both in itemNames and in its TextView. Only a row holding exactly the opposite label is
     * touched.
     */
    @Override
    public void refreshView() {
        //更新绑定/解绑手机权限
        if (TextUtils.isEmpty(accountActivity.user.getMobile())) {
            for (int i = 0; i < itemNames.length; i++) {
                if (itemNames[i].equals(unbindPhoneLabel)) {
                    itemNames[i] = bindPhoneLabel;
                    if (mapItemName != null && mapItemName.containsKey(i)) {
                        mapItemName.get(i).setText(itemNames[i]);
                    }
                }
            }
        } else {
            for (int i = 0; i < itemNames.length; i++) {
                if (itemNames[i].equals(bindPhoneLabel)) {
                    itemNames[i] = unbindPhoneLabel;
                    if (mapItemName != null && mapItemName.containsKey(i)) {
                        mapItemName.get(i).setText(itemNames[i]);
                    }
                }
            }
        }
    }

    /**
     * 子选项数据初始化，及手机解绑/绑定动态调整用户以后要解绑/绑定功能显示
     */
    private void initItemsData() {
        // Builds the nine labels. Their order defines the case numbers in ItemClick, the index
        // checks for rows 0 and 8, and the icon order below.
        if (accountActivity.user != null) {
            //初始化itemNames数据
            itemNames = new String[]{
                    this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_Customer_Service")),
                    this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_RevisePassword")),
                    bindPhoneLabel, // 绑定手机号
                    this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_Authentication")), // 实名认证
                    this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_RechargeLimit")), // 充值限额
                    this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_AccountNotice")), // 账号通知
                    this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_LoginDevice")), // 登录设备
                    this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_SwitchAccount")), // 切换账号
                    this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_Community"))
            };

            //初始化itemIcons数据
            itemIcons = new String[]{
                    "qianxi_icon_customer_service",
                    "qianxi_icon_updatepwd",
                    "qianxi_icon_bind_phone",
                    "qianxi_icon_real_name",
                    "qianxi_icon_quota",
                    "qianxi_icon_notice",
                    "qianxi_icon_myphone",
                    "qianxi_icon_switch",
                    "qianxi_icon_customer_service"
            };
        } else {
            // With no user the list is empty, so the row loop adds nothing.
            itemNames = new String[]{}; // 没有子项，返回空子项数据
        }
        //解绑/绑定手机
        if (!TextUtils.isEmpty(accountActivity.user.getMobile())) { // 有绑定手机
            // Every list starts with bindPhoneLabel, which is switched to the unbind label when a
            // mobile number is stored.
            for (int i = 0; i < itemNames.length; i++) {
                // In the full list only index 2 holds bindPhoneLabel, so exactly that row becomes
                // the unbind label when a mobile number is stored.
                if (itemNames[i].equals(bindPhoneLabel)) {
                    itemNames[i] = unbindPhoneLabel; //替换子项手机操作项
                }
            }
        }
    }

    /**
     * Hides the bottom bar, sets the title, then pushes the real-name view. The URL reaches the
     * view only when the view is first created. A later call with a different URL reuses the view
     * built with the earlier one.
     */
    public void gotoRealNameView(String serviceUrl) {
        accountActivity.hideBottom();
        accountActivity.setTitle(this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_Authentication")));
        accountActivity.pushView2Stack(initRealNameView(serviceUrl));
    }

    public void gotoRechargeLimitView(){
        // Same rule as the hidden row: when the config is 0, nothing is pushed and the title is
        // unchanged.
        if (accountActivity.user.getChargeLimitViewCfg() == 0) {
            return;
        }
        accountActivity.hideBottom();
        accountActivity.setTitle(this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_RechargeLimit")));
        accountActivity.pushView2Stack(initRechargeLimitView());
    }

    /**
     * 密码修改
     */
    public void gotoUpdatePWD(){
        // Same steps as row 1 in ItemClick, for callers outside the list.
        accountActivity.hideBottom();
        accountActivity.setTitle(this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_RevisePassword")));
        accountActivity.pushView2Stack(initPasswordAmendView());
    }

    @Override
    public void onClick(View view) {
        // The two header buttons are told apart by identity against the views saved in init.
        if (view == userInfoUpdateView) {
            accountActivity.setTitle(this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_SupplyInfo")));
            accountActivity.pushView2Stack(initUserInfoUpdateView());
            accountActivity.hideBottom();
        }else if (view == userInfoGiftView){
            // 通过反射调用引导弹窗
            try {
                // The guide classes are looked up by name at runtime. Any failure lands in the
                // catch and shows the same notice as a false result: a missing class or method, a
                // Context that is not an Activity, or an exception thrown inside the call.
                Class<?> guideDialogUtilsClass = Class.forName("ks.sdk.common.utils.misc.GuideDialogUtils");
                Method toGuideDialog = guideDialogUtilsClass.getMethod("toGuideDialog", Activity.class);
                // toGuideDialog is a static method, invoked with a null target, and its boolean
                // decides whether the guide dialog is shown.
                boolean result = (boolean) toGuideDialog.invoke(null, (Activity) getContext());
                if (result){
                    Class<?> guideDialogClass = Class.forName("ks.sdk.common.ui.GuideDialog");
                    Constructor<?> constructor = guideDialogClass.getConstructor();
                    Object guideDialog = constructor.newInstance();
                    Class<?> bundleClass = Class.forName("android.os.Bundle");
                    Constructor<?> bundleConstructor = bundleClass.getConstructor();
                    Object bundle = bundleConstructor.newInstance();
                    Method putInt = bundleClass.getMethod("putInt", String.class, int.class);
                    // The dialog receives dialogType 0 through its arguments, which are set before
                    // it is shown.
                    putInt.invoke(bundle,"dialogType",0);
                    Method setArguments = guideDialogClass.getMethod("setArguments", android.os.Bundle.class);
                    setArguments.invoke(guideDialog,bundle);
                    Method showAllowingStateLoss = guideDialogClass.getMethod("showAllowingStateLoss", FragmentManager.class, String.class);
                    // Shown on the activity's FragmentManager with the tag "dialog", using the
                    // state-loss-tolerant variant.
                    showAllowingStateLoss.invoke(guideDialog, ((Activity) getContext()).getFragmentManager(),"dialog");
                }else {
                    ToastUitl.ToastMessage(getContext(), this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_Notice16")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUitl.ToastMessage(getContext(), this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_Notice16")));
            }

        }
    }

    /**
     * 获取密码修改视图
     */
    private View initPasswordAmendView() {
        // Created once on first call; the same instance is pushed on every later visit.
        if (passwordView == null) {
            passwordView = new PasswordAmendView(getContext());
        }
        return passwordView;
    }

    /**
     * 获取绑定手机视图
     */
    private View initBindPhoneView() {
        if (bindPhoneView == null) {
            // A single BindPhoneView serves both binding and unbinding; only the title set by the
            // caller differs.
            bindPhoneView = new BindPhoneView(getContext(), accountActivity);
        }
        return bindPhoneView;
    }

    /**
     * 获取实名认证视图
     */
    private View initRealNameView(String url) {
        if (realNameView == null) {
            // The url argument is used only here, on first creation, and later calls ignore it.
            realNameView = new RealNameView(getContext(), accountActivity, url);
        }
        return realNameView;
    }

    /**
     * 获取通知视图
     */
    private View initNoticeView() {
        if (noticeView == null) {
            noticeView = new NoticeView(getContext());
        }
        return noticeView;
    }

    /**
     * 获取登录设备视图
     */
    private View initLoginDeviceView() {
        if (deviceView == null) {
            deviceView = new LoginDeviceView(getContext());
        }
        return deviceView;
    }

    /**
     * 获取修改个人信息视图
     */
    private View initUserInfoUpdateView() {
        if (infoUpdateView == null) {
            infoUpdateView = new UserInfoUpdateView(getContext());
        }
        return infoUpdateView;
    }

    /**
     * 获取充值限额视图
     */
    private View initRechargeLimitView() {
        if (rechargeLimitView == null) {
            rechargeLimitView = new RechargeLimitView(getContext());
        }
        return rechargeLimitView;
    }



    /**
     * Stores the host used by init, refreshView and every navigation path, all of which
     * dereference it without a null check.
     */
    @Override
    public void setActivity(AccountActivity activity) {
        this.accountActivity = activity;
    }




    /**
     * 子项点击事件监听器
     */
    class ItemClick implements OnClickListener {

        /**
         * Fixed at construction; equals the row's index in itemNames.
         */
        int position;

        /**
         * 构造器
         *
         * @param position 传递子项选择索引
         */
        public ItemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Switching account (7) only opens a dialog over this page, and rows 0 and 8 open
            // another activity, so the bottom bar is left visible.
            if (this.position != 7 && this.position != 0 && this.position != 8) {
                accountActivity.hideBottom();
            }
            isSubView = true;
            // Case numbers mirror the order in initItemsData, so moving an entry there without
            // changing these cases opens the wrong page.
            switch (position) {
                case 0:
                    CustomerServiceActivity.lauch(getContext());
                    break;
                case 1:
                    accountActivity.setTitle(AccountPageView.this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_RevisePassword")));
                    accountActivity.pushView2Stack(initPasswordAmendView());
                    break;
                case 2: // 子项是绑定手机号/解绑手机号

                    // The title follows the mobile number at click time, not the row's current
                    // label, so it is right even if refreshView has not run.
                    if (TextUtils.isEmpty(accountActivity.user.getMobile())) { // 没有绑定手机
                        accountActivity.setTitle(bindPhoneLabel);
                    } else {
                        accountActivity.setTitle(unbindPhoneLabel);
                    }

                    accountActivity.pushView2Stack(initBindPhoneView());

                    break;
                case 3:
                    accountActivity.setTitle(AccountPageView.this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_Authentication")));
                    // Passes no URL. If gotoRealNameView created the view earlier, that instance
                    // and its URL are reused.
                    accountActivity.pushView2Stack(initRealNameView(null));
                    break;
                case 4:
                    accountActivity.setTitle(AccountPageView.this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_RechargeLimit")));
                    accountActivity.pushView2Stack(initRechargeLimitView());
                    break;
                case 5:
                    accountActivity.setTitle(AccountPageView.this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_AccountNotice")));
                    accountActivity.pushView2Stack(initNoticeView());
                    break;
                case 6:
                    accountActivity.setTitle(AccountPageView.this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_LoginDevice")));
                    accountActivity.pushView2Stack(initLoginDeviceView());
                    break;
                case 7:
                    // A new dialog on every click replaces the field, so the listeners below
                    // always dismiss the one currently shown.
                    AccountPageView.this.baseHintDialog = new BaseHintDialog(AccountPageView.this.getContext());
                    baseHintDialog.setTitle(AccountPageView.this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_Notice")));
                    baseHintDialog.setContent(AccountPageView.this.getContext().getResources().getString(ResUtils.getInstance().getStringResByName("ks_ConfirmSwitch")));
                    baseHintDialog.showBottomAction();
                    // The first listener only closes the dialog; the second confirms the account
                    // switch.
                    baseHintDialog.setBottomActionClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseHintDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseHintDialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction("cn.qianxi.change.user"); // 发送登录用户切换广播
                            // Sends the user-switch action as a broadcast, then finishes the host
                            // activity, closing the account centre.
                            AccountPageView.this.getContext().sendBroadcast(intent);
                            accountActivity.finish();
                        }
                    });
                    baseHintDialog.show();
                    break;
                case 8:
                    // 跳转论坛
                    CommunityActivity.lauch(getContext());
                    break;
                default:
                    break;
            }
        }
    }

}
