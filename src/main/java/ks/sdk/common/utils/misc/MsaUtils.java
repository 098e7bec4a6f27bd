/*
 * Reads the device identifier through the MSA SDK and reports the outcome to a MsaListener. init
 * first loads the SDK library, then asks MiitHelper to start the query with an
 * IIdentifierListener. That listener stores the supplier in PhoneInfo and posts onSupport or
 * onNoSupport to the UI thread. Error codes returned right away by the helper, and any exception
 * thrown here, go to onError instead.
 */
package ks.sdk.common.utils.misc;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import ks.sdk.common.api_new.thread.ThreadUtils;
import ks.sdk.common.utils.MiitHelper;

public class MsaUtils {
    private MsaListener listener;

    /**
     * onError is called on the caller's own thread, while onSupport and onNoSupport are always
     * posted to the UI thread.
     */
    public static void init(Context context, final MsaListener listener) {
        int initResult;
        try {
            JLibrary.InitEntry(context);
            initResult = MiitHelper.CallFromReflect(context, new IIdentifierListener() {

                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    if (isSupport) {
                        if (supplier != null) {
                            // 获得设备唯一标识之一 OAID
                            String oaid = supplier.getOAID();
                            FLogger.e("naf_sdk", "|<========>| MdidSdkHelper get oaid = " + oaid);
                            // The supplier is kept in PhoneInfo so other code can read identifiers
                            // later; a null supplier still leads to onSupport.
                            PhoneInfo.setIdSupplier(supplier);
                        }
                        ThreadUtils.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSupport();
                            }
                        });
                    } else {
                        ThreadUtils.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onNoSupport();
                            }
                        });
                    }
                }
            });
            // Only the five listed codes become exceptions, which the catch below turns into
            // onError; any other result falls through and leaves the outcome to the callback.
            switch (initResult) {
                case 1008610:
                    //初始错误
                    throw new Exception("MSA SDK init error! [" + "初始错误" + "]");
                case 1008611:
                    //不支持的设备厂商
                    throw new Exception("MSA SDK init error! [" + "不支持的设备厂商" + "]");
                case 1008612:
                    //不支持的设备
                    throw new Exception("MSA SDK init error! [" + "不支持的设备" + "]");
                case 1008613:
                    //加载配置文件出错
                    throw new Exception("MSA SDK init error! [" + "加载配置文件出错" + "]");
                case 1008615:
                    //反射调用出错
                    throw new Exception("MSA SDK init error! [" + "反射调用出错" + "]");
                default:
                    break;
            }
        } catch (Exception e) {
            // Catches the exceptions thrown above as well as failures from InitEntry, so the
            // caller gets onError rather than a crash.
            listener.onError(e.toString());
        }
    }

    public interface MsaListener {
        void onSupport();

        void onNoSupport();

        void onError(String errorMsg);
    }

}
