/*
 * NafChaActivity calls this with the parsed price extra after a successful H5 payment.
 */
package ks.sdk.common.bean;

public interface IPayStatusListener {
    /** @param amount 支付金额（分） */
    void onPaySuccess(int amount);
}
