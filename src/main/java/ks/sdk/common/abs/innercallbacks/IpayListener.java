/*
 * Reports a payment as success or failure, each with a message.
 */
package ks.sdk.common.abs.innercallbacks;

public interface IpayListener {
    void onPaySuc(String msg);

    void onPayFail(String msg);
}
