/*
 * Gates register and purchase reporting to the AppLog library. init reads settings from the
 * "gamedata" asset and decides whether this device is sampled in. Only then does it initialise
 * AppLog, record the first start time and create a cache marker file; the report methods do
 * nothing until init has set initialized. Purchase reports can further be limited to the first day
 * since first start, to the first purchase of a type, or both. These limits use SpUtils2 flags and
 * marker files under the data directory. A reported purchase also sends an event through LSCore.
 */
package com.fenterex.lib.ad.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.LSEventData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DeviceInfoStore;
import com.fenterex.lib.utils.login.SpUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.zip.CRC32;

public class AdTracker {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile AdTracker instance = null;
    private String cachePath;

    private boolean initialized = false;
    private boolean removeAdLog = false;
    /**
     * Threshold out of 100: with removeAdLog on, a device whose bucket falls below it is excluded.
     * The default is 20.
     */
    private short adLogPercent = 20;
    private boolean purchaseFirstAd = false;
    private boolean purchaseFirstExec = false;
    private boolean purchaseFirstDay = false;
    /**
     * Set only through setPayAmount and sent with each purchase report, separately from the
     * purchaseAmount argument; it is 0 until set.
     */
    private int payAmount;
    private boolean hasReportHelper;

    private AdTracker() {
        try {
            // Class.forName throws when the class is absent, so the catch yields false and every
            // init and report method then does nothing.
            hasReportHelper = Class.forName("com.bytedance.applog.GameReportHelper") != null;
        } catch (Exception e) {
            hasReportHelper = false;
        }
    }

    public static AdTracker getInstance() {
        if (instance == null) {
            synchronized (AdTracker.class) {
                if (instance == null) {
                    instance = new AdTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Compares calendar year and day of year in the default time zone. For example, a ref at 23:59
     * yesterday gives diffDay -1, so the result is false.
     */
    private boolean isSameDay(long ref) {
        boolean sameDay = true;
        Calendar c1 = Calendar.getInstance();
        Date date1 = new Date(System.currentTimeMillis());
        c1.setTime(date1);

        Calendar c2 = Calendar.getInstance();
        Date date2 = new Date(ref);
        c2.setTime(date2);
        sameDay = c2.get(Calendar.YEAR) == c1.get(Calendar.YEAR);
        if (sameDay) {
            int diffDay = c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
            if ((diffDay != 0)) {
                sameDay = false;
            }
        }
        return sameDay;
    }

    /**
     * With no mode enabled this returns true. purchaseFirstAd takes precedence and, because of &&,
     * skips the file check and its marker creation when the day check fails. In the other branch
     * each enabled check runs and must pass; daySet and fileSet are always true. If a check
     * throws, canReport keeps its initial true and the purchase is reported.
     */
    private boolean canReportPurchase(Context context, int purchaseType) {
        boolean canReport = true;
        if (purchaseFirstAd || purchaseFirstDay || purchaseFirstExec) {
            try {
                if (purchaseFirstAd) {
                    canReport = checkFirstDay(context) && checkFirstPurchaseFile(context, purchaseType);
                } else {
                    boolean daySet = true;
                    boolean dayFirst = true;
                    if (purchaseFirstDay) {
                        daySet = true;
                        dayFirst = checkFirstDay(context);
                    }
                    boolean fileSet = true;
                    boolean fileFirst = true;
                    if (purchaseFirstExec) {
                        fileSet = true;
                        fileFirst = checkFirstPurchaseFile(context, purchaseType);
                    }
                    canReport = daySet && fileSet && dayFirst && fileFirst;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canReport;
    }

    /**
     * The key is the fixed prefix plus the suffix, for example "_3" for purchase type 3.
     */
    private boolean isFirstDmp(Context context, String suffix) {
        return SpUtils2.getBoolean(context, "jrtt_dmp_is_first" + suffix, false);
    }

    private void markFirstDmp(Context context, String suffix) {
        SpUtils2.putBoolean(context, "jrtt_dmp_is_first" + suffix, true);
    }

    /**
     * Returns true only when neither the preference flag nor the marker file exists, and then
     * creates both. If the flag is unset but the file exists, it sets the flag and returns false.
     * If the flag is set, it recreates a missing file and returns false. So either record alone is
     * enough to block a repeat.
     */
    private boolean checkFirstPurchaseFile(Context context, int purchaseType) throws IOException {
        // For package "a.b" and type 3, the file name is ".jrttfp" + "ab" + "3" inside the "ad"
        // folder.
        File tempFile = new File(DeviceInfoStore.getDataDir(context) + "ad" + File.separator + ".jrttfp" + context.getPackageName().replace(".", "") + purchaseType);
        boolean firstDump = isFirstDmp(context, "_" + purchaseType);
        if (!firstDump) {
            if (tempFile.isFile()) {
                markFirstDmp(context, "_" + purchaseType);
            } else {
                markFirstDmp(context, "_" + purchaseType);
                if (!tempFile.getParentFile().isDirectory()) {
                    tempFile.getParentFile().mkdirs();
                }
                tempFile.createNewFile();
                return true;
            }
        } else {
            if (!tempFile.isFile()) {
                if (!tempFile.getParentFile().isDirectory()) {
                    tempFile.getParentFile().mkdirs();
                }
                tempFile.createNewFile();
            }
        }
        return false;
    }

    /**
     * 0 means no first start has been recorded.
     */
    private long getFirstStartDate(Context context) {
        return SpUtils2.getLong(context, "jrtt_fir_start_app_date", 0L);
    }

    /**
     * Built once and cached in the field, so later calls ignore the passed context.
     */
    private String getCachePath(Context context) {
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = DeviceInfoStore.getDataDir(context) + "ad" + File.separator + ".fsjrtt" + context.getPackageName().replace(".", "");
        }
        return cachePath;
    }

    /**
     * With removeAdLog off, every device logs. Otherwise a stored flag is used: 0 means unset, 1
     * means log, 2 means skip. On the first call the bucket is the CRC32 of GameCore.getSDKDev
     * modulo 100, and the device logs when bucket >= adLogPercent. For example, with percent 20,
     * bucket 15 stores 2 and bucket 57 stores 1.
     */
    @SuppressLint("MissingPermission")
    private boolean shouldLogAll(Context context) {
        int isAll = 1;
        if (removeAdLog) {
            long dev = getLogSampleFlag(context);
            if (dev == 0) {
                try {
                    CRC32 crC32 = new CRC32();
                    crC32.update(GameCore.getSDKDev(context).getBytes());
                    dev = crC32.getValue() % 100;
                } catch (Exception e) {
                    try {
                        // The random fallback is also persisted, so the device keeps the same
                        // decision afterwards.
                        dev = new Random().nextInt(100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    e.printStackTrace();
                }
                isAll = dev >= adLogPercent ? 1 : 0;
                SpUtils2.putInt(context, "jrtt_is_all_log", isAll > 0 ? 1 : 2);
            } else {
                isAll = (int) dev;
                // Any stored value other than 1, such as 2, means skip.
                isAll = isAll != 1 ? 0 : isAll;
            }
        }
        return isAll > 0;
    }

    private int getLogSampleFlag(Context context) {
        return SpUtils2.getInt(context, "jrtt_is_all_log", 0);
    }

    /**
     * True when no first-start date exists or the first start was today, and the cache file is
     * either newly created or was last modified today. Creating the file sets its modification
     * time, so later calls on the same day pass. A first start on another day gives false.
     */
    private boolean checkFirstDay(Context context) throws IOException {
        long firstDate = getFirstStartDate(context);
        boolean isSame = true;
        if (firstDate == 0 || isSameDay(firstDate)) {
            File tempFile = new File(getCachePath(context));
            if (!tempFile.isFile()) {
                if (!tempFile.getParentFile().isDirectory()) {
                    tempFile.getParentFile().mkdirs();
                }
                tempFile.createNewFile();
            } else {
                isSame = isSameDay(tempFile.lastModified());
            }
        } else {
            isSame = false;
        }
        return isSame;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public void init(Context context) {
        if (hasReportHelper) {
            String aid = null;
            String channel = null;
            try {
                InputStream in = context.getAssets().open("gamedata");
                Properties properties = new Properties();
                properties.load(in);
                removeAdLog = "1".equals(properties.getProperty("adLogIsRemove"));
                purchaseFirstAd = "1".equals(properties.getProperty("adLogPurchaseIsFir"));
                purchaseFirstExec = "1".equals(properties.getProperty("purchaseIsFirExec"));
                purchaseFirstDay = "1".equals(properties.getProperty("purchaseIsFirDay"));
                // A non-numeric percent throws here, so aid and channel stay null and AppLog is
                // not initialised.
                adLogPercent = properties.getProperty("adLogRemovePec") != null ? Short.valueOf(properties.getProperty("adLogRemovePec")) : 20;
                aid = properties.getProperty("jrtt_ID");
                channel = properties.getProperty("jrtt_Channel");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(aid) && !TextUtils.isEmpty(channel)) {
                // All of these must hold: logging enabled in ReferResolver, the device sampled in,
                // and the second dot-separated part of the refer equal to "25". For example,
                // "x.25.y" passes.
                if (ReferResolver.adLogEnabled && shouldLogAll(context) && "25".equals(GameCore.getRefer(context).split("\\.")[1])) {
                    try {
                        InitConfig config = new InitConfig(aid, channel);
                        config.setUriConfig(0);
                        // Needs CoreData's GameData to be set. Otherwise the exception is caught
                        // and initialized stays false. Debug logging is on only when getDebug()
                        // returns 1.
                        AppLog.setEnableLog(CoreData.getInstance().getGameData().getDebug() == 1);
                        config.setEnablePlay(true);
                        AppLog.init(context, config);
                        // Set only after AppLog.init returns, so the report methods stay inactive
                        // if initialisation fails.
                        initialized = true;
                        recordFirstStart(context);
                        // Creates the cache file up front so that its modification time marks the
                        // first day for checkFirstDay.
                        if (purchaseFirstAd || purchaseFirstDay || purchaseFirstExec) {
                            File tempFile = new File(getCachePath(context));
                            if (!tempFile.isFile()) {
                                if (!tempFile.getParentFile().isDirectory()) {
                                    tempFile.getParentFile().mkdirs();
                                }
                                tempFile.createNewFile();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void reportPurchase(String orderId, String paymentType, String currencyType, int purchaseAmount, String status, String product, boolean isInApp) {
        // Events are dropped silently when AppLog was not initialised or when a gate fails.
        if (hasReportHelper && initialized) {
            if (ReferResolver.adLogEnabled) {
                try {
                    // Uses CoreData's stored context and fixed type 3 for the first-purchase
                    // marker, while the event itself carries the payAmount field.
                    boolean ok = canReportPurchase(CoreData.getInstance().getContext(), 3);
                    if (ok) {
                        GameReportHelper.onEventPurchase(orderId, paymentType, currencyType, purchaseAmount, status, product, isInApp, payAmount);
                        // Dext is payAmount times 100, for example payAmount 2 gives 200.
                        LSCore.getInstance().reportData(new LSEventData.Build()
                                .setEid(27)
                                .setDext(payAmount * 100)
                                .build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike purchases, registration has no first-day or first-purchase gating.
     */
    public void reportRegister(String register_type, boolean isSuccess) {
        if (hasReportHelper && initialized) {
            if (ReferResolver.adLogEnabled) {
                try {
                    GameReportHelper.onEventRegister(register_type, isSuccess);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the first call writes; later calls keep the original time that checkFirstDay compares
     * against.
     */
    public void recordFirstStart(Context context) {
        long t = getFirstStartDate(context);
        if (t == 0) {
            SpUtils2.putLong(context, "jrtt_fir_start_app_date", System.currentTimeMillis());
        }
    }
}
