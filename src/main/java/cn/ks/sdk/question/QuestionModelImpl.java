/*
 * Builds the questionnaire address from role data stored as JSON in shared preferences.
 * isSupportQuestion reports support through the listener whatever its arguments are.
 * getQuestionUrl returns either a full URL or an empty string, and the presenter treats the empty
 * string as failure. The context is held only for reading preferences.
 */
package cn.ks.sdk.question;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.ks.sdk.entry.RoleForQuestion;
import cn.ks.sdk.util.GsonUtil;
import cn.ks.sdk.util.Logger;
import cn.ks.sdk.util.SpUtils;

public class QuestionModelImpl implements QuestionContract.QuestionModel {

    private Context context;

    public QuestionModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public void isSupportQuestion(String userId, String accessToken, String payment, QuestionContract.isSupportQuestionListener listener) {
        // The listener is called before this method returns, so the caller's callback runs inside
        // this call.
        listener.support();
    }

    @Override
    public String getQuestionUrl() {
        return constructQuestionnaireUrl();
    }

    // Builds the questionnaire URL from the role data saved in preferences
    private String constructQuestionnaireUrl() {
        String jsonRoleParams = SpUtils.getStringValue(context, "userdata_params_for_question");
        // A missing or empty preference value gives an empty URL, which the caller reports as a
        // failure.
        if (TextUtils.isEmpty(jsonRoleParams)) {
            return "";
        }
        RoleForQuestion role = GsonUtil.GsonToBean(jsonRoleParams, RoleForQuestion.class);
        // If parsing yields no object, the result is an empty URL as well.
        if (role == null) {
            return "";
        }
        StringBuilder urlBuilder = new StringBuilder();
        // Each value goes through Uri.encode so that spaces, "&" or "=" cannot split the query.
        // For example, a role name "A&B" is written as "A%26B". The query ends with the "#/"
        // fragment after the last parameter.
        urlBuilder.append("https://survey.vendor.example/")
                .append("?")
                .append("appid")
                .append("=")
                .append(Uri.encode(role.getAppId())).append("&")

                .append("user_id")
                .append("=")
                .append(Uri.encode(role.getUserId())).append("&")

                .append("role_id")
                .append("=")
                .append(Uri.encode(role.getRoleId())).append("&")

                .append("role_name")
                .append("=")
                .append(Uri.encode(role.getRoleName())).append("&")

                .append("role_level")
                .append("=")
                .append(Uri.encode(role.getRoleLevel())).append("&")

                .append("server_id")
                .append("=")
                .append(Uri.encode(role.getServerId())).append("&")

                .append("server_name")
                .append("=")
                .append(Uri.encode(role.getServerName())).append("#/");

        Logger.d("调查问卷地址：" + urlBuilder.toString());
        return urlBuilder.toString();
    }

    @Override
    public void onDestroy() {

    }
}
