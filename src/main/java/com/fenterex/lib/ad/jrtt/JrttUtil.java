/*
 * Reports registration and purchase events through GameReportHelper and mirrors each reported
 * purchase to LSCore as an LSEventData. init reads its settings from the "gamedata" asset, decides
 * per device whether logging is sampled in, and starts AppLog only when every gate passes.
 * setRegister and setPurchase do nothing until that has happened. Purchases can be limited to the
 * first purchase, the first day, or both, using flags in the "link_prefs" SharedPreferences
 * together with marker files under the app data directory. Call logPayAmount before setPurchase so
 * the stored amount is the one reported.
 */
package com.fenterex.lib.ad.jrtt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DeviceInfoStore;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.LSEventData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.zip.CRC32;

public class JrttUtil {
    /**
     * volatile for the double-checked locking in getInstance; the constructor is public, so any
     * extra instance keeps its own state.
     */
    public static volatile JrttUtil instance;
    /**
     * True when GameReportHelper can be loaded; every entry point checks it first.
     */
    public boolean sdkAvailable;
    /**
     * Set only after AppLog.init returns, and required by setRegister and setPurchase.
     */
    public  boolean appLogInited = false;
    public  int payAmount;
    //开关
    public boolean adLogRemove = false;
    /**
     * Threshold for isLogAllowed: hash remainders below it are left out; init may replace it from
     * the asset.
     */
    public short adLogRemovePercent= 20;
    /**
     * When true, a purchase must be both the first purchase and on the first day; this takes
     * precedence over the two single gates.
     */
    public boolean adLogPurchaseFirst= false;
    public boolean purchaseFirstExec= false;
    public boolean purchaseFirstDay= false;
    //变量
    public String flagFilePath;


    public JrttUtil() {
        try {
            // Class.forName throws when the class is missing, which leaves sdkAvailable false.
            Class.forName("com.bytedance.applog.GameReportHelper");
            sdkAvailable = true;
        } catch (Exception e) {
            sdkAvailable = false;
        }
    }

    @Keep
    public static JrttUtil getInstance() {
        if (instance == null) {
            synchronized (JrttUtil.class) {
                if (instance == null) {
                    instance = new JrttUtil();
                }
            }
        }
        return instance;
    }

    @SuppressLint({"MissingPermission"})
    public final boolean isLogAllowed(Context context) {
        boolean allowed = true;
        if (adLogRemove) {
            SharedPreferences shared = context.getSharedPreferences( "link_prefs", Context.MODE_PRIVATE);
            // 0未检测，1允许上报，2不允许上报
            int logIs = shared.getInt( "jrtt_is_all_log",  0);
            if (logIs == 0) {
                long div = 0;
                try {
                    CRC32 crc32 = new CRC32();
                    crc32.update(GameCore.getSDKDev(context).getBytes());
                    div =  (crc32.getValue() % 100);
                } catch (Exception e) {
                    try {
                        Random random = new Random();
                        div = random.nextInt(100);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                // 是否上报广告归因
                allowed =  ( div  >=  adLogRemovePercent);
                int logFlag = allowed? 1: 2;
                SharedPreferences.Editor editor = context.getSharedPreferences( "link_prefs", Context.MODE_PRIVATE).edit();
                editor.putInt( "jrtt_is_all_log",  logFlag);
                // commit writes synchronously, so the decision is on disk before init continues.
                editor.commit();
            } else {
                allowed = logIs==1;
            }
        }
        return allowed;
    }

    public void init(Context context) {
        if (!sdkAvailable) {
            return;
        }
        String mAppId = null;
        String mChannel = null;
        // Each switch is on only for the exact value "1"; a missing or unreadable asset leaves app
        // id and channel null, so init stops at the next check.
        try (InputStream in = context.getAssets().open("gamedata")) {
            Properties p = new Properties();
            p.load(in);
            adLogRemove = "1".equals(p.getProperty("adLogIsRemove"));
            adLogPurchaseFirst = "1".equals(p.getProperty("adLogPurchaseIsFir"));
            purchaseFirstExec = "1".equals(p.getProperty("purchaseIsFirExec"));
            purchaseFirstDay = "1".equals(p.getProperty("purchaseIsFirDay"));
            // A non-numeric adLogRemovePec throws here, skipping the app id and channel reads, so
            // init returns at the next check.
            adLogRemovePercent = p.getProperty("adLogRemovePec") != null ? Short.valueOf(p.getProperty("adLogRemovePec")) : 20;
            mAppId = p.getProperty("jrtt_ID");
            mChannel = p.getProperty("jrtt_Channel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: isLogAllowed runs, and stores its decision, only after app id, channel
        // and adLogEnabled pass. The refer's second dot-separated part must be "25"; "1.25.0"
        // passes and "1.4.0" does not.
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mChannel)
                || !ReferResolver.adLogEnabled||!isLogAllowed(context)
                || !"25".equals(GameCore.getRefer(context).split("\\.")[1])) {
            return;
        }
        try {
            //初始化AppLog
            InitConfig config = new InitConfig(mAppId, mChannel);
            config.setUriConfig(0);
            // AppLog logging is on only when the game data's debug value is 1.
            AppLog.setEnableLog(CoreData.getInstance().getGameData().getDebug() == 1);
            config.setEnablePlay(true);
            AppLog.init(context, config);
            // Set before the date and file steps, so a failure in those steps still leaves events
            // enabled.
            appLogInited = true;
            //记录第一次启动时间
            if (context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).getLong("jrtt_fir_start_app_date", 0L) == 0L) {
                long millis = System.currentTimeMillis();
                SharedPreferences.Editor editor = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).edit();
                editor.putLong("jrtt_fir_start_app_date", millis);
                editor.commit();
            }
            //记录文件
            if (adLogPurchaseFirst || purchaseFirstDay
                    || purchaseFirstExec) {
                // Created at the first successful init, so its creation day is what
                // checkFirstDayFile compares with today.
                File file = new File(getFlagFilePath(context));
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

    }

    @Keep
    public void setRegister(String method, boolean isDeviceEnable) {
        if (!sdkAvailable) {
            return;
        }
        // Events are dropped silently unless AppLog was started and ReferResolver.adLogEnabled is set.
        if (sdkAvailable&&appLogInited && ReferResolver.adLogEnabled) {
            try {
                GameReportHelper.onEventRegister(method,  isDeviceEnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Keep
    public void logPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    @Keep
    public void setPurchase(String contentType,
                            String contentName, String contentID,
                            int amount, String currencyType,
                            String paymentInfo, boolean isSuccess) {
        if (!sdkAvailable) {
            return;
        }

        if (sdkAvailable&&appLogInited && ReferResolver.adLogEnabled ) {
            try {
                //首次付费检测
                Context context = CoreData.getInstance().getContext();
                // Starts as true, so with no gate enabled, or when a check throws, the purchase is
                // reported.
                boolean canReportPurchase = true;
                if (adLogPurchaseFirst || purchaseFirstDay ||
                        purchaseFirstExec) {
                    try {
                        if (adLogPurchaseFirst) {
                            // The && short-circuits, so the first-purchase marker is set only by a
                            // purchase that also passes the first-day check.
                            canReportPurchase = checkFirstDayFile(context) && checkPurchaseFirstFile(context,  3);
                        } else {
                            boolean isFirstDay = purchaseFirstDay ?  checkFirstDayFile(context) : true;
                            // Both enabled checks run here, so the first-purchase marker is set
                            // even when the first-day check fails.
                            boolean isFirstExec = purchaseFirstExec ?  checkPurchaseFirstFile(context,  3) : true;
                            canReportPurchase = isFirstDay && isFirstExec;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (canReportPurchase) {
                    // The amount argument is passed as given, and the stored payAmount goes as the
                    // last argument.
                    GameReportHelper.onEventPurchase(contentType, contentName, contentID, amount, currencyType, paymentInfo, isSuccess,  payAmount);
                    // dext is payAmount times 100; logPayAmount(6) gives 600.
                    LSEventData eventData = new LSEventData.Build()
                            .setEid(27)
                            .setDext(payAmount * 100).build();
                    LSCore.getInstance().reportData(eventData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final String getFlagFilePath(Context context) {
        // Built once and cached, so later calls return the first path whatever context they pass.
        if (TextUtils.isEmpty(JrttUtil.this.flagFilePath)) {
            JrttUtil.this.flagFilePath = DeviceInfoStore.getDataDir(context)
                    + "ad"  + File.separator + ".fsjrtt" + context.getPackageName().replace(".", "");
        }
        return flagFilePath;
    }
    /**
     * 首次付费文件
     */
    public final boolean checkPurchaseFirstFile(Context context, int type)
                throws IOException {
            // Returns true only when neither the "jrtt_dmp_is_first" flag with suffix "_" + type
            // nor the marker file exists, and then records both. If either exists, the missing one
            // is restored and false is returned. Type 3 uses the key "jrtt_dmp_is_first_3".
            boolean isFirst = false;
            File file = new File(DeviceInfoStore.getDataDir(context)
                    + "ad" + File.separator + ".jrttfp" + context.getPackageName().replace(".", "") + type);
            String marksStr = "_" + type;
            if (!context.getSharedPreferences( "link_prefs", Context.MODE_PRIVATE).getBoolean( "jrtt_dmp_is_first" + marksStr, false)) {
                if (!file.isFile()) {
                    markFirstFlag(context, marksStr);
                    if (!file.getParentFile().isDirectory()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    isFirst = true;
                } else {
                    markFirstFlag(context, marksStr);
                }
            } else {
                if (!file.isFile()) {
                    if (!file.getParentFile().isDirectory()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                }
            }
            return isFirst;
        }

        public final boolean checkFirstDayFile(Context context) throws IOException {
            // Returns false unless the first start date is unset or today; then true if the marker
            // file is created now or was last modified today.
            boolean canReportPurchase = false;
            SharedPreferences shared = context.getSharedPreferences( "link_prefs", Context.MODE_PRIVATE);
            long firstDate = shared.getLong( "jrtt_fir_start_app_date",  0);
            if (firstDate == 0 || isSameDay(firstDate)) {
                // 文件不存在则创建，存在则看最后更新时间是否为当天
                File file = new File(getFlagFilePath(context));
                if (!file.isFile()) {
                    if (!file.getParentFile().isDirectory()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    canReportPurchase = true;
                } else {
                    canReportPurchase = isSameDay(file.lastModified());
                }
            }

            return canReportPurchase;
        }

        /**
         * Compares year and day of year in the default time zone; 31 December and 1 January differ
         * in year, so they give false.
         */
        public final boolean isSameDay(long dateValue) {
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));
            boolean isSameDay = false;
            Calendar date = Calendar.getInstance();
            date.setTime(new Date(dateValue));
            if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                int diff = date.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
                if (diff == 0) {
                    isSameDay = true;
                }
            }
            return isSameDay;
        }

        /**
         * 首次付费标记，写入SharedPreferences
         *
         * @param marksStr 标记后缀
         */
        public final void markFirstFlag(Context context, String marksStr) {
            // commit writes synchronously, so the flag is stored before the caller creates the
            // marker file.
            SharedPreferences.Editor editor = context.getSharedPreferences( "link_prefs", Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean( "jrtt_dmp_is_first"
                    + marksStr, true);
            editor.commit();

        }



}
