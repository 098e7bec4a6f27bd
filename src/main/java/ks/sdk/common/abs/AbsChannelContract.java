/*
 * AbsChannelView holds the channel SDK and UI actions together with the hooks for results, and
 * AbsChannelPersenter holds the steps that call the platform server or the channel. The presenter
 * calls back into a view: either the one it holds, or one passed to the call. An implementation of
 * the view therefore receives both the steps it must run, such as initChannel, onLoginChannel and
 * payByChannel, and the outcomes of the server requests.
 */
package ks.sdk.common.abs;

import android.app.Activity;

import java.util.Map;

import ks.sdk.common.abs.innercallbacks.IinitListener;
import ks.sdk.common.abs.innercallbacks.IloginStateListener;
import ks.sdk.common.abs.innercallbacks.IverifyListener;
import ks.sdk.common.api_new.request.OrderParams;
import ks.sdk.common.api_new.response.DowntimeResponse;
import ks.sdk.common.api_new.response.InitResponse;
import ks.sdk.common.api_new.response.LoginResponse;
import ks.sdk.common.api_new.response.SubmitDataResponse;
import ks.sdk.common.bean.GuideInfo;
import ks.sdk.common.bean.IOrder;
import ks.sdk.common.bean.IsSupportQuestionnaireListener;
import ks.sdk.shell.callback.INafsdkListener;
import ks.sdk.shell.proxy.NafPayParams;
import ks.sdk.shell.proxy.NafUserExtraData;

/**
 * 渠道 sdk（view）与发行平台请求（persenter）之间的约定
 */
public interface AbsChannelContract {

    /**
     * Some methods are requests that the channel side must perform, each given a listener to
     * report back on. The rest are notifications of results. getChannelId, getChannelName and
     * getChannelVersion supply the shared fields of every server request in
     * AbsChannelPersenterImpl.
     */
    interface AbsChannelView {
        void showToast(Activity activity, String provideString);

        void initFailed(String errorMessage);

        void initSuccess(InitResponse initResponse);

        void connectServer();

        void connectServerSuccess(DowntimeResponse response);

        void connectServerFail(String error);

        void showDowntimeDialog(String text);

        void initNafSuccess(InitResponse response);

        void initNafFail(String error);

        void changeLanguage(String locale);

        void needUpdate(InitResponse response);

        void setCustomerServiceChannelId(String xhAppId);

        void setGuideInfo(GuideInfo info);

        /**
         * In AbsChannelPersenterImpl, the listener's success leads to connectServer and its
         * failure to initFailed.
         */
        void initChannel(Activity activity, IinitListener initListener);

        /**
         * The channel reports login, login failure and logout through the listener. A login passes
         * on the extra map and the verify listener that loginVerify later sends and returns.
         */
        void onLoginChannel(Activity activity, IloginStateListener loginStateListener);

        void onChannelLoginSuccess(Map<String, String> extMap, IverifyListener verifyListener);

        void onChannelLoginFail(String error);

        void onLoginVerifyFail(String error);

        void onLoginVerifySuccess(LoginResponse loginResponse, IverifyListener verifyListener);

        void OnLogoutChannel(Activity activity, boolean isSwitchAccount);

        void onChannelLogoutSuccess(boolean isSwitchAccount);

        void onSubmitDataSuccess(Activity activity, SubmitDataResponse response, NafUserExtraData parm);

        void onSubmitDataFail(String error);

        /**
         * Called after the role data request on both success and failure.
         */
        void OnSubmitChannelData(Activity activity, NafUserExtraData data);

        void orderSuccess(Activity activity, IOrder order, NafPayParams payParams);

        void orderFail(Activity activity, String error);

        void payByH5(Activity activity, String[] h5PayInfo);

        /**
         * Chosen when the pay route type is not h5; the PayListener passes the channel's result on
         * to onPaySuccess or onPayFail.
         */
        void payByChannel(Activity activity, NafPayParams payParams, AbsChannelPersenterImpl.PayListener payListener);

        void onPaySuccess(String message);

        void onPayFail(String message);

        void notSupportQuestionnaire(String msg, IsSupportQuestionnaireListener listener);

        void supportQuestionnaire(IsSupportQuestionnaireListener listener);

        void startDialogService();

        void showLoginDialog();

        void showRealNameDialog(Activity activity);

        /**
         * Shown instead of orderFail when the order request fails with the pay limit code.
         */
        void showLimitDialog(Activity activity, String msg);

        /**
         * sec is the remaining time from the login response; only values above zero start the
         * countdown.
         */
        void startCountDownTime(long sec, String nextAllowTime);

        void showForceLogoutDialog(Activity activity, String nextAllowTime);

        int getChannelId();

        String getChannelName();

        String getChannelVersion();
    }

    /**
     * checkChannel does nothing until loginVerify has succeeded on the same instance.
     * selectPayChannel reads the platform order from the pay params, so that order must already be
     * set there.
     */
    interface AbsChannelPersenter {
        void initModule(Activity activity, INafsdkListener listener);

        void connectServer(Activity activity);

        void initNaf(Activity activity, AbsChannelView view, Map<String, String> param);

        void saveGuideInfo(Activity activity, GuideInfo info);

        void cleanGuideInfo(Activity activity);

        void loginChannel(Activity activity);

        /**
         * The view and verifyListener passed here receive the result, rather than the view the
         * implementation holds.
         */
        void loginVerify(Activity activity, AbsChannelView view, Map<String, String> extMap, IverifyListener verifyListener);

        void checkChannel(Activity activity);

        void logoutChannel(Activity activity, boolean isSwitchAccount);

        void submitChannelData(Activity activity, NafUserExtraData data, String userId, AbsChannelView view);

        void order(Activity activity, NafPayParams payParams, OrderParams orderParams, AbsChannelView view, Class<? extends IOrder> orderClass);

        void selectPayChannel(Activity activity, AbsChannelView view, NafPayParams payParams, String userId);

        void isSupportQuestionnaire(String ksAppId, String userId, String roleId, IsSupportQuestionnaireListener listener);

        void showForceLogoutDialog(Activity activity, String nextAllowTime);
    }
}
