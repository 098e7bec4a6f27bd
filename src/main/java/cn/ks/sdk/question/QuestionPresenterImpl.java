/*
 * Links the questionnaire screen to its model. It owns a model built from the given context,
 * receives the view through setView and forwards model results to view callbacks. Every callback
 * checks for a null view, so results arriving before setView or after destroy are dropped.
 */
package cn.ks.sdk.question;

import android.content.Context;
import android.text.TextUtils;

import cn.ks.sdk.base.IView;

public class QuestionPresenterImpl implements QuestionContract.QuestionPresenter {


    private QuestionContract.QuestionModel model;
    private QuestionContract.QuestionView view;

    public QuestionPresenterImpl(Context context) {
        model = new QuestionModelImpl(context);
    }

    @Override
    public void isSupportQuestion(String userId, String accessToken, String payment) {
        // model is null only after destroy, so later requests do nothing.
        if (model == null) {
            return;
        }
        model.isSupportQuestion(userId, accessToken, payment, new QuestionContract.isSupportQuestionListener() {
            @Override
            public void support() {
                if (view == null) {
                    return;
                }
                view.supportQuestion();
            }

            @Override
            public void noSupport(String info) {
                if (view == null) {
                    return;
                }
                view.noSupportQuestion(info);
            }
        });
    }

    @Override
    public void getQuestionUrl() {
        if (model == null) {
            return;
        }
        String url = model.getQuestionUrl();
        // An empty string from the model means failure. For example, when no role data is saved,
        // the model returns "" and the view shows its failure toast.
        if (!TextUtils.isEmpty(url)) {
            if (view != null) {
                view.getQuestionUrlSuccess(url);
            }
        } else {
            if (view != null) {
                view.getQuestionUrlFail();
            }
        }
    }

    @Override
    public void setView(IView view) {
        // The cast throws ClassCastException if the view does not implement QuestionView.
        this.view = (QuestionContract.QuestionView) view;
    }

    @Override
    public void destroy() {
        model.onDestroy();
        // Clearing both references makes later requests and pending callbacks return without
        // effect.
        model = null;
        view = null;
    }

}
