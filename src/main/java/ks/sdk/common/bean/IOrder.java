/*
 * BaseOrderId is the default implementation; any result class need only return its order id.
 */
package ks.sdk.common.bean;

/**
 * 下单结果，渠道可用自己的类（AbsChannelSdk.getOrderClass）
 */
public interface IOrder {
    String getOrder_id();
}
