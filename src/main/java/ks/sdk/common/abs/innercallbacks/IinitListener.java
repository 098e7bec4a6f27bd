/*
 * Reports initialization as success or failure, each with a message.
 */
package ks.sdk.common.abs.innercallbacks;

public interface IinitListener {
    void initSuc(String msg);

    void initFailed(String msg);
}
