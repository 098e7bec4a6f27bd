/*
 * Either support() without data or noSupport with a reason message.
 */
package ks.sdk.common.bean;

public interface IsSupportQuestionnaireListener {
    void support();

    void noSupport(String msg);
}
