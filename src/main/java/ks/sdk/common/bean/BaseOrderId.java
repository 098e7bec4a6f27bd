/*
 * Default IOrder; order_id has no setter, so only field access from outside can fill it.
 */
package ks.sdk.common.bean;

public class BaseOrderId implements IOrder {
    private String order_id;

    @Override
    public String getOrder_id() {
        return order_id;
    }
}
