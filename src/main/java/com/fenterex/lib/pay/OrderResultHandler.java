/*
 * Turns an order-submission reply into side effects: shared values in ApiUrls and ReferResolver,
 * notice or event dialogs, a real-name web view, and fields on the LSOrder. OrderPayManager uses
 * the boolean result to decide whether payment continues.
 */
package com.fenterex.lib.pay;

import android.content.Context;
import android.text.TextUtils;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.dialog.EventDialogManager;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.utils.DialogLauncher;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.EventDialog;
import com.fenterex.lib.navigation.Navigator;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderResultHandler {

    /**
     * Applies an order reply. It writes the shared ApiUrls.payUrl, ApiUrls.suffix and
     * ReferResolver.isPlug, and fills the order. Any exception reports paySuccess(-1, "Abnormal
     * order"). Returns whether the order was placed (code 0).
     */
    public static boolean handleOrderResponse(Context context, String json, LSOrder order) {
        try {
            JSONObject jo = new JSONObject(json);
            int code = jo.getInt("code");
            String msg = jo.getString("msg");

            if (code == 0) {
                // The data value is read as a string and parsed again, so it must hold a JSON
                // object.
                JSONObject orderJo = new JSONObject(jo.getString("data"));

                // When trade_url is absent, payUrl and isPlug keep their earlier values.
                if (!orderJo.isNull("trade_url")) {
                    String url = orderJo.getString("trade_url");
                    ApiUrls.payUrl = url;
                    // An empty trade_url clears isPlug, and a non-empty one leads to either event
                    // dialogs or the notice page.
                    if (url.equals("")) {
                        ReferResolver.isPlug = false;
                    } else {
                        if (!orderJo.isNull("window")) {
                            JSONArray ja = orderJo.getJSONArray("window");
                            // Only the first window entry is checked. If it is non-empty, show is
                            // called for every entry with its index, and isPlug is left unchanged.
                            // For example, ["a",""] makes two show calls, while [""] or [] opens
                            // the notice and sets isPlug.
                            if (ja.length() > 0 && !TextUtils.isEmpty(ja.getString(0))) {
                                for (int i = 0; i < ja.length(); i++) {
                                    EventDialog dialog = EventDialogManager.getInstance().show(
                                            CoreData.getInstance().getContext(),
                                            EventDialogManager.DialogType.ORDER, i, ja.getString(i)
                                    );
                                    if (dialog != null) {
                                        dialog.setOrderGo(true);
                                    }
                                }
                            } else {
                                DialogLauncher.openNotice(context, ApiUrls.payUrl);
                                ReferResolver.isPlug = true;
                            }
                        } else {
                            DialogLauncher.openNotice(context, ApiUrls.payUrl);
                            ReferResolver.isPlug = true;
                        }
                    }
                }

                if (!orderJo.isNull("id_card")) {
                    String id_card = orderJo.getString("id_card");
                    // A non-empty id_card opens a real-name web view built from it. This does not
                    // stop the order from being filled and returned as placed.
                    if (id_card != null && !id_card.equals("")) {
                        Navigator.openWebView(CoreData.getInstance().getContext(), "实名制认证",
                                ApiUrls.identity(orderJo.getString("id_card")));
                    }
                }

                if (!orderJo.isNull("osn")) {
                    // The osn value becomes both the shared ApiUrls.suffix and the order's dosn.
                    ApiUrls.suffix = orderJo.getString("osn");
                    order.setDosn(ApiUrls.suffix);
                }
                if (!orderJo.isNull("puid")) {
                    order.setUid(orderJo.getString("puid"));
                }
                if (!orderJo.isNull("order_sign")) {
                    order.setGamesign(orderJo.getString("order_sign"));
                }
                return true;
            } else {
                String errMsg = "下单失败:" + msg;
                // A server refusal toasts msg for 1500 ms, reports -1 with msg to the listener,
                // and then falls through to return false.
                ToastUtil.mctoast(context, msg, 1500L);
                CoreData.getInstance().getListener().paySuccess(-1, msg);
            }
        } catch (Exception e) {
            // Parse errors, such as a missing code or msg, land here. Any shared values or order
            // fields written before the error stay written.
            e.printStackTrace();
            String errMsg = "Abnormal order";
            CoreData.getInstance().getListener().paySuccess(-1, errMsg);
        }
        return false;
    }
}
