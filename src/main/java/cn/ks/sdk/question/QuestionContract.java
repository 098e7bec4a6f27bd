/*
 * Groups the survey feature's view, presenter and model contracts. The presenter asks the model
 * whether surveys are supported and for the page address, and it reports back to its view.
 */
package cn.ks.sdk.question;

import ks.sdk.common.bean.IsSupportQuestionnaireListener;

import cn.ks.sdk.base.IView;

/**
 * 调查问卷的视图、presenter 与数据层约定
 */
public interface QuestionContract {

    interface QuestionView extends IView {

        void supportQuestion();

        void noSupportQuestion(String tip);

        void getQuestionUrlSuccess(String url);

        void getQuestionUrlFail();

        void setPresenter(QuestionPresenter presenter);
    }

    interface QuestionPresenter {

        /**
         * The presenter takes the same three values that the model's check passes on.
         */
        void isSupportQuestion(String userId, String accessToken, String payment);

        void getQuestionUrl();

        void setView(IView view);

        void destroy();
    }

    interface QuestionModel {

        /**
         * The result arrives through the listener, so the answer may come after this call returns.
         */
        void isSupportQuestion(String userId, String accessToken, String payment, isSupportQuestionListener listener);

        /**
         * Unlike the support check, the address is returned directly instead of through a
         * listener.
         */
        String getQuestionUrl();

        void onDestroy();
    }

    /**
     * Adds no methods to IsSupportQuestionnaireListener; it only gives the shell listener a name
     * inside this contract.
     */
    interface isSupportQuestionListener extends IsSupportQuestionnaireListener {
    }
}
