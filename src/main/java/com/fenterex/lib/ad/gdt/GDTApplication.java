/*
 * At application start, reads the "gamedata" asset as a properties file and passes its
 * ad-reporting settings, plus a refer value, to GDTUtil.init. It also stores itself in a static
 * field for getInstance. The refer value is the channel from ChannelReader when that is non-empty,
 * and otherwise the "refer" property.
 */
package com.fenterex.lib.ad.gdt;

import android.app.Application;
import android.text.TextUtils;

import com.fenterex.lib.config.ChannelReader;

import java.io.InputStream;
import java.util.Properties;

public class GDTApplication extends Application {
    /**
     * Null until onCreate has run.
     */
    private static GDTApplication instance;

    public static GDTApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // try-with-resources closes the stream. Any failure, such as a missing asset or a bad
        // number, is printed, and GDTUtil is then left uninitialised while instance is already
        // set.
        try (InputStream in = getAssets().open("gamedata")) {
            Properties properties = new Properties();
            properties.load(in);
            final String channelId = ChannelReader.readChannel(this);
            String refer = TextUtils.isEmpty(channelId) ? properties.getProperty("refer") : channelId;
            // Each boolean is true only when its property equals "1", so a missing property gives
            // false. The percent defaults to 20 when absent, and a non-numeric value throws and
            // skips this call.
            GDTUtil.getInstance().init(this,
                    properties.getProperty("gdtActionSetID"),
                    properties.getProperty("gdtSecretKey"),
                    "1".equals(properties.getProperty("adLogIsRemove")),
                    "1".equals(properties.getProperty("adLogPurchaseIsFir")),
                    properties.getProperty("adLogRemovePec") != null ? Short.valueOf(properties.getProperty("adLogRemovePec")) : 20,
                    "1".equals(properties.getProperty("adLogNotPayAmount")),
                    "1".equals(properties.getProperty("purchaseIsFirDay")),
                    "1".equals(properties.getProperty("purchaseIsFirExec")),
                    refer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
