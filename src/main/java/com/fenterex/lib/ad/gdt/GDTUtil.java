/*
 * Queues ad-attribution events (app start, registration, completed order, purchase) onto one
 * background looper thread, which passes them to GDTAction and, for purchases, also reports an
 * LSEventData through LSCore. A single instance holds the settings that init stores, and the log
 * methods do nothing until init has succeeded and ReferResolver.adLogEnabled is true. Start and
 * registration events can be limited to a persisted per-device sample. Purchase events can be
 * limited to the first purchase, the first day, or both, using SharedPreferences flags together
 * with marker files under the app data directory. Call init before any log method, and
 * setPayAmount before logPurchase.
 */
package com.fenterex.lib.ad.gdt;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.LSEventData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.DeviceInfoStore;
import com.fenterex.lib.utils.login.SpUtils2;
import com.qq.gdt.action.GDTAction;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.zip.CRC32;

import org.json.JSONObject;

public class GDTUtil {


    /**
     * Path of the first-day marker file, set by init and read by checkFirstDayFile, so that check
     * relies on init having run first.
     */
    public static   String                          flagFilePath;
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly constructed
     * object.
     */
    private static volatile GDTUtil                 instance;
    /**
     * Bound to the "GDTThread" looper, and null when GDTAction is absent, which is why every
     * sender checks it before sending.
     */
    private                 Handler                 handler;
    /**
     * Read when the purchase message is handled, not when it is sent, so the value held at that
     * moment is the one reported.
     */
    private                 int                     payAmount;
    //开关
    private                 boolean                 adLogRemove                    = true;
    /**
     * When false, every start event is reported; when true, only sampled-in devices report it.
     */
    private                 boolean                 startAppSampled                = false;
    private                 boolean                 registerSampled                = false;
    /**
     * A device whose hash modulo 100 is below this value is left out of sampled reports.
     */
    private                 short                   samplePercent                  = 20;
    /**
     * Purchase gates read by canReportPurchase; this combined gate takes precedence over the two
     * single gates below.
     */
    private                 boolean                 purchaseFirstDayAndExec        = false;
    private                 boolean                 purchaseFirstExec              = false;
    private                 boolean                 purchaseFirstDay               = false;
    //变量
    private                 int                     logSampleState                 = 0;
    /**
     * Set only by a successful init and cleared by an init whose preconditions fail.
     */
    private static          boolean                 initialized;
    private static          boolean     gdtAvailable;

    //静态初始化
    static {
        // Class.forName throws when the GDTAction class is not on the classpath, which leaves
        // gdtAvailable false.
        try {
            Class<?> gdtClass = Class.forName("com.qq.gdt.action.GDTAction");
            gdtAvailable=gdtClass != null;
        } catch (Exception e) {
            gdtAvailable = false;
        }
    }
    private GDTUtil() {
        // The worker thread starts only when GDTAction exists; without it handler stays null and
        // every log call is ignored.
        if(gdtAvailable){
            initHandler();}
    }

    /**
     * Compares calendar year and day of year in the default time zone; 23:59 one day and 00:01 the
     * next give false, as does the same day number in different years.
     */
    private boolean isSameDay(long dateValue) {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        boolean isSameDay;
        Calendar date = Calendar.getInstance();
        date.setTime(new Date(dateValue));
        isSameDay = false;
        if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR))
            if (date.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 0)
                isSameDay = true;
        return isSameDay;
    }

    private boolean isDmpFirst(Context ctx, String suffix) {
        // The suffix keeps one flag per purchase type; "_3" reads the key "gdt_dmp_is_first_3".
        return SpUtils2.getBoolean(ctx, "gdt_dmp_is_first" + suffix, false);
    }

    private long getFirstStartDate(Context ctx) {
        // Returns 0 until recordFirstStartDate has stored the first start time.
        return SpUtils2.getLong(ctx,  "fir_start_app_date", 0L);
    }

    /**
     * 首次付费标记
     */
    private void markDmpFirst(Context ctx, String suffix) {
        SpUtils2.putBoolean(ctx, "gdt_dmp_is_first" + suffix, true);
    }

    /**
     * Returns true only when neither the preference flag nor the marker file exists, and then
     * records both, so every later call returns false. If either one already exists, the missing
     * one is restored and false is returned, so clearing only preferences or only the file does
     * not make a later purchase count as first. Throws IOException when the file can't be created.
     */
    private boolean ensureFirstExecFile(int type) throws IOException {
        File marker = new File(DeviceInfoStore.getDataDir(GDTApplication.getInstance()) + "ad"
                + File.separator + ".gdfp" + GDTApplication.getInstance().getPackageName().replace(".", "") + type);
        if (!isDmpFirst(GDTApplication.getInstance(), "_" + type)) {
            if (!marker.isFile()) {
                markDmpFirst(GDTApplication.getInstance(), "_" + type);
                if (!marker.getParentFile().isDirectory()) {
                    marker.getParentFile().mkdirs();
                }
                marker.createNewFile();
                return true;
            }
            markDmpFirst(GDTApplication.getInstance(), "_" + type);
        } else if (!marker.isFile()) {
            if (!marker.getParentFile().isDirectory()) {
                marker.getParentFile().mkdirs();
            }
            marker.createNewFile();
        }
        return false;
    }

    private int getLogRegStart(Context ctx) {
        // 0 means no sampling decision has been stored yet; isSampledIn writes 1 or 2.
        return SpUtils2.getInt(ctx, "gdt_is_log_reg_Start", 0);
    }

    /**
     * 当前的付费事件是否允许上报
     *
     * @return true则允许上报，false则不允许上报
     */
    private boolean canReportPurchase(int type) {
        // Starts as true, so with no gate enabled, or when a check throws, the purchase is
        // reported.
        boolean canReportPurchase = true;
        if (purchaseFirstDayAndExec || purchaseFirstDay || purchaseFirstExec) {
            try {
                if (purchaseFirstDayAndExec) {
                    // The && short-circuits: once checkFirstDayFile is false, ensureFirstExecFile
                    // is not called, so the first-purchase marker is set only by a purchase that
                    // also passes the first-day check.
                    canReportPurchase = checkFirstDayFile() && ensureFirstExecFile(type);
                } else {
                    // A disabled gate counts as passed, and both enabled checks run, so the
                    // first-purchase marker is set even when the first-day check fails.
                    boolean isFirstDay = purchaseFirstDay ? checkFirstDayFile() : true;
                    boolean isFirstExec = purchaseFirstExec ? ensureFirstExecFile(type) : true;
                    canReportPurchase = isFirstDay && isFirstExec;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canReportPurchase;
    }

    /**
     * 首次付费，是否为首日
     */
    private boolean checkFirstDayFile() throws IOException {
        boolean isFirstDay = true;
        long firstDate = getFirstStartDate(GDTApplication.getInstance());
        // An unset start date (0) is treated like today; a first start on any earlier day returns
        // false at once.
        if (firstDate == 0 || isSameDay(firstDate)) {
            // 文件不存在则创建，存在则看最后更新时间是否为当天
            File file = new File(flagFilePath);
            if (!file.isFile()) {
                if (!file.getParentFile().isDirectory()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } else {
                // The file is only created, never touched again here, so its last-modified day is
                // the day it was first made; a purchase on any later day fails.
                isFirstDay = isSameDay(file.lastModified());
            }
        } else {
            isFirstDay = false;
        }
        return isFirstDay;
    }

    //是否被采样上报广告归因日志
    @SuppressLint({"MissingPermission"})
    private boolean isSampledIn() {
        boolean isSampledIn;
        // Decided once per device: the CRC32 of the device id modulo 100 is compared with
        // samplePercent and stored as 1 or 2, then reused on later runs. With samplePercent 20, a
        // remainder of 37 is sampled in and 12 is left out. If the device id can't be read, a
        // random value from 0 to 99 is used and stored the same way.
        if (logSampleState == 0) {
            int logIs = getLogRegStart(GDTApplication.getInstance());
            if (logIs == 0) {
                long div = 0;
                try {
                    CRC32 crc32 = new CRC32();
                    crc32.update(DeviceInfo.getDeviceId2(GDTApplication.getInstance()).getBytes());
                    div = crc32.getValue() % 100;
                } catch (Exception e) {
                    try {
                        Random random = new Random();
                        div = random.nextInt(100);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                isSampledIn = div >= samplePercent;
                logSampleState = isSampledIn ? 1 : 2;
                SpUtils2.putInt(GDTApplication.getInstance(), "gdt_is_log_reg_Start", logSampleState);
            } else {
                // Any stored value other than 1 counts as sampled out.
                logSampleState = logIs == 1 ? 1 : 2;
                isSampledIn = logIs == 1;
            }
        } else {
            isSampledIn = logSampleState == 1;
        }
        return isSampledIn;
    }


    /**
     * 初始化Handler，用来处理数据上传
     */
    private void initHandler() {
        // All events are handled in order on this one thread, so the handler never runs the sample
        // and marker-file checks concurrently.
        HandlerThread handlerThread = new HandlerThread("GDTThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // 0 is app start, 1 registration, 2 completed order and 3 purchase, matching
                    // the codes the public log methods send.
                    switch (msg.what) {
                        case 0:
                            //是否上报广告归因日志
                            if (!startAppSampled || isSampledIn()) {
                                // 激活上报
                                JSONObject extraInfo = new JSONObject().put("length_of_stay", 1);
                                // Every reported start event carries length_of_stay fixed at 1.
                                GDTAction.logAction("START_APP", extraInfo);
                            }
                            break;
                        case 1:
                            // 注册上报
                            //是否上报广告归因日志
                            if (!registerSampled || isSampledIn()) {
                                GDTAction.logAction("REGISTER");
                            }
                            break;
                        case 2:
                            //完成订单
                            GDTAction.logAction("COMPLETE_ORDER");
                            break;
                        case 3:
                            // 付费上报
                            if (canReportPurchase(3)) {
                                //是否上报付费金额
                                JSONObject purchaseExtraInfo = null;
                                // The amount goes with the purchase only when adLogRemove is
                                // false; otherwise the extra info is null.
                                if (!adLogRemove) {
                                    purchaseExtraInfo = new JSONObject().put("value", payAmount);
                                }
                                GDTAction.logAction("PURCHASE", purchaseExtraInfo);
                                LSEventData.Build builder = new LSEventData.Build();
                                //是否剔除金额，不剔除金额上报时添加dext
                                if (!adLogRemove) {
                                    // The LSEventData carries the raw payAmount as dext only in
                                    // that same case.
                                    builder.setDext(payAmount);
                                }
                                LSEventData eventData = builder
                                        .setEid(27)
                                        .setEid(27)
                                        .build();
                                // Runs after GDTAction.logAction whenever that call did not throw.
                                LSCore.getInstance().reportData(eventData);
                                new StringBuilder()
                                        .append("上报广点通DMP------------付费购买行为")
                                        .append(adLogRemove ? "" : "有金额").toString();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception, JSON errors included, is printed and that message dropped;
                    // the thread keeps serving later messages.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 获取单例
     */
    public static GDTUtil getInstance() {
        // Double-checked locking; the private constructor runs at most once.
        if (instance == null) {
            synchronized (GDTUtil.class) {
                if (instance == null) {
                    instance = new GDTUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 释放资源，取消所有未完成调用
     */
    public void release() {
        if (handler != null) {
            // Drops queued events not yet handled; the HandlerThread keeps running, so later log
            // calls still work.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置付费金额
     *
     * @param amount 付费金额
     */
    public void setPayAmount(int amount) {
        // Call before logPurchase, since the handler reads this field only when it processes the
        // message.
        this.payAmount = amount;
    }

    /**
     * 初始化接口
     *
     * @param application 业务应用的Application
     * @param appId       GDTAction的AppId
     * @param secretKey   GDTAction的secretKey
     */
    public void init(Application application, String appId, String secretKey,
                     boolean startAppSampled,
                     boolean purchaseFirstDayAndExec, short samplePercent,
                     boolean adLogRemove, boolean isFirstPurchaseOfDay,
                     boolean purchaseFirstExec, String refer) {
        // Proceeds only when the library is present, both keys are non-empty, and the second
        // dot-separated part of refer is "4" or "30". For example, "1.30.2" passes and
        // "1.5.0" does not. Otherwise pending events are dropped and initialized is cleared, so
        // later log calls are ignored.
        if (gdtAvailable && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secretKey)&&("4".equals(refer.split("\\.")[1]) || "30".equals(refer.split("\\.")[1]))) {

            // Static path shared with checkFirstDayFile.
            flagFilePath = DeviceInfoStore.getDataDir(application) + "ad"
                    + File.separator + ".fsgdt" + application.getPackageName().replace(".", "");
            // The first start time is recorded before GDTAction.init, so it is kept even if that
            // call throws.
            GDTUtil.getInstance().recordFirstStartDate(application);
            try {
                // If this throws, initialized and every switch below keep their earlier values.
                GDTAction.init(application, appId, secretKey);
                initialized = true;
                this.startAppSampled = startAppSampled;
                // Registration sampling takes the same value as start sampling.
                this.registerSampled = startAppSampled;
                this.purchaseFirstDayAndExec = purchaseFirstDayAndExec;
                this.purchaseFirstDay = isFirstPurchaseOfDay;
                this.purchaseFirstExec = purchaseFirstExec;
                this.samplePercent = samplePercent;
                this.adLogRemove = adLogRemove;
                // Created here so its creation day marks the first init, which checkFirstDayFile
                // later compares with today.
                if (purchaseFirstDayAndExec || isFirstPurchaseOfDay) {
                    File file = new File(flagFilePath);
                    if (!file.isFile()) {
                        if (!file.getParentFile().isDirectory()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Failing preconditions also drop queued events and disable later log calls.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            initialized = false;
        }
    }

    /**
     * 记录第一次启动时间
     */
    void recordFirstStartDate(Context ctx) {
        // Stored only once; later calls keep the first value.
        if (getFirstStartDate(ctx) == 0) {
            long curTime = System.currentTimeMillis();
            SpUtils2.putLong(ctx, "fir_start_app_date", curTime);
        }
    }



    /**
     * 完成订单上报
     */
    public void logCompleteOrder() {
        // Events are dropped without being queued unless init succeeded and ReferResolver.adLogEnabled
        // is true.
        if (gdtAvailable && initialized && ReferResolver.adLogEnabled) {
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 激活上报
     */
    public void logStartApp() {
        if (gdtAvailable && initialized && ReferResolver.adLogEnabled) {
            if (handler != null) {
                // Start events pass the sampling check on the worker thread, not here.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 付费上报
     */
    public void logPurchase() {
        if (gdtAvailable && initialized && ReferResolver.adLogEnabled) {
            if (handler != null) {
                // The purchase gates and payAmount are evaluated when the handler processes this
                // message.
                handler.sendEmptyMessage(3);
            }
        }
    }


    /**
     * 注册上报
     */
    public void logRegister() {
        if (gdtAvailable && initialized && ReferResolver.adLogEnabled) {
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }
}
