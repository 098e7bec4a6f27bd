/*
 * Places an order with the server and continues to the SDK payment when the reply allows it. pay
 * first hands the reply to OrderResultHandler, which fills the order and may set
 * ReferResolver.isPlug. Only then does it call GameCore.sdkapi.pay with the same order and raw
 * reply.
 */
package com.fenterex.lib.pay;

import android.content.Context;

import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.UserApi;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.model.order.LSOrder;

public class OrderPayManager {

    private static OrderPayManager instance;

    /**
     * The instance is created under the class lock on first use, and getInstance skips the lock
     * once it exists.
     */
    private static OrderPayManager createInstance() {
        synchronized (OrderPayManager.class) {
            if (instance == null) {
                instance = new OrderPayManager();
            }
        }
        return instance;
    }

    public static OrderPayManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    public void pay(final Context context, final LSOrder order, String payWay) {
        UserApi.getInstance().submitOrder(context, order, payWay, new Callback() {
            @Override
            public void callback(String json) {
                boolean ordered = OrderResultHandler.handleOrderResponse(context, json, order);

                // The SDK payment is skipped once the order went to the trade_url page, and after
                // a failed order (the listener already heard paySuccess(-1))
                if (!ordered || ReferResolver.isPlug) {
                    return;
                }

                GameCore.sdkapi.pay(context, order, json);
            }
        });
    }
}
