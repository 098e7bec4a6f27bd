/*
 * The contract a channel module fulfils for NafCommonSdk. It covers init with the game's listener,
 * login and logout, role reporting, payment, exit, channel identity and questionnaire support.
 */
package ks.sdk.shell.module;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import ks.sdk.common.bean.IsSupportQuestionnaireListener;
import ks.sdk.common.bean.QuestionnaireBean;
import ks.sdk.shell.callback.INafsdkListener;
import ks.sdk.shell.proxy.NafPayParams;
import ks.sdk.shell.proxy.NafUserExtraData;

/**
 * 渠道 module 对 NafCommonSdk 提供的接口
 */
public interface ICommonInterface extends IModule {
    /**
     * Returns the permissions the module wants requested.
     */
    List<String> setNeedRequestPermission();

    void initModule(Activity activity, INafsdkListener listener);

    void login(Activity activity);

    void logout(Activity activity, boolean isSwitchAccount);

    void submitData(Activity activity, NafUserExtraData data);

    void pay(Activity activity, NafPayParams payParams);

    void exit(Activity activity);

    int getChannelId();

    String getChannelName();

    String getChannelVersion();

    String getGamePackageId();

    /**
     * The answer comes back through the listener rather than as a return value.
     */
    void isSupportQuestionnaire(Context context, String roleLevel, String roleId, IsSupportQuestionnaireListener listener);

    String getQuestionnaireUrl(QuestionnaireBean questionnaireBean);
}
