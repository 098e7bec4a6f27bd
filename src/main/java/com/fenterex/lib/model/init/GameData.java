/*
 * Turns a Properties set into a GameData bean of app, channel, payment, screen and debug settings
 * for the rest of the library to read. inflactBean is the only code here that fills the fields
 * from configuration. It reads each key with its own default, parses the numeric flags with
 * Integer.parseInt, and passes appid and appkey through ZipString.zipString2Json. The fields are
 * public, so callers can read them directly or through the getters. The setters overwrite them
 * with no checks.
 */
package com.fenterex.lib.model.init;

import android.content.Context;

import com.fenterex.lib.utils.ZipString;

import java.util.Properties;

public class GameData {
    /**
     * These initializers hold only for a bean made with new GameData(). inflactBean overwrites
     * usesdk with 1, not 0, when the key is missing.
     */
    public int usesdk = 0;//是否为SDK运行环境
    public String appid = "";//AppID
    public String appkey = "";//AppKey
    public String refer = "";// 渠道商编号
    /**
     * String fields without an initializer stay null when inflactBean finds no matching key. appid
     * and appkey instead fall back to an empty string.
     */
    public String merchantId;
    public String serverSeqNum;
    public String gameId;
    public String serverId;
    public String rate;
    public String gameName;
    public int isSplashShow = 0;//是否有广告
    public int useSDKExit = 1;//是否使用APP中的退屏
    public int usePlatformExit = 0;//是否使用平台的退屏
    /**
     * inflactBean never sets icon, so a parsed bean keeps the empty string unless a caller assigns
     * it.
     */
    public String icon = "";// 游戏图标
    /**
     * Filled from the key isLandScape, not landScape.
     */
    public int landScape;  // 游戏是否为横屏
    public String channel; //渠道
    public int isFixed;    // 0为非定额支付,1为定额支付
    public int isPortrait;//是否为竖屏 0横屏 1竖屏
    public int isTencentPayTest;
    public int logDebug; // 用于统计日志打印
    public int ucDebug;
    public String wxAppid;
    public String wxAppkey;

    /**
     * Returns null for a null Properties; otherwise it reads every key below in turn. A numeric
     * key holding text that isn't an integer, for example yes or 1.5, makes Integer.parseInt throw
     * NumberFormatException. The exception leaves this method, so no partly filled bean is
     * returned.
     */
    public static GameData inflactBean(Context context, Properties p) {
        if (p != null) {
            GameData bean = new GameData();
                bean.setUsesdk(Integer.parseInt(p.getProperty("usesdk", "1")));
                // A missing key gives an empty string. A present key, even an empty one, goes
                // through ZipString.zipString2Json.
                bean.setAppid(p.getProperty("appid") != null
                        ? ZipString.zipString2Json(p.getProperty("appid"))
                        : "");
                bean.setAppkey(p.getProperty("appkey") != null
                        ? ZipString.zipString2Json(p.getProperty("appkey"))
                        : "");
                // Only refer is trimmed, so stray spaces around it in the file don't reach the
                // stored value. With no key, the fixed default is used.
                bean.setRefer(p.getProperty("refer", "1.1.1.1").trim());
                bean.setMerchantId(p.getProperty("merchantId"));
                bean.setServerSeqNum(p.getProperty("serverSeqNum"));
                bean.setGameId(p.getProperty("gameId"));
                bean.setServerId(p.getProperty("serverId"));
                bean.setRate(p.getProperty("rate"));
                bean.setGameName(p.getProperty("gameName"));
                bean.setChannel(p.getProperty("channel"));
                bean.setLandScape(Integer.parseInt(p.getProperty("isLandScape", "0")));
                bean.setIsFixed(Integer.parseInt(p.getProperty("isFixed", "1")));
                bean.setIsTencentPayTest(Integer.parseInt(p.getProperty("isTencentPayTest", "0")));
                // The key logDebug reaches the logDebug field through setDebug, whose name drops
                // the prefix.
                bean.setDebug(Integer.parseInt(p.getProperty("logDebug", "0")));
                bean.setUcDebug(Integer.parseInt(p.getProperty("ucDebug", "0")));
                bean.setWxAppid(p.getProperty("wxAppid"));
                bean.setWxAppkey(p.getProperty("wxAppkey"));
                bean.setIsSplashShow(Integer.parseInt(p.getProperty("isSplashShow", "0")));
                bean.setUsePlatformExit(Integer.parseInt(p.getProperty("usePlatformExit", "0")));
                // The key useSDKExit is stored by setUseSQExit into useSDKExit. It defaults to 1,
                // while usePlatformExit defaults to 0.
                bean.setUseSQExit(Integer.parseInt(p.getProperty("useSDKExit", "1")));
                bean.setIsPortrait(Integer.parseInt(p.getProperty("isPortrait", "0")));
            return bean;
        } else {
            return null;
        }
    }

    public String getAppid() {
        return appid;
    }


    public String getAppkey() {
        return appkey;
    }

    public String getChannel() {
        return channel;
    }


    /**
     * Returns logDebug under the shorter name, matching setDebug.
     */
    public int getDebug() {
        return logDebug;
    }
    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }


    public int getIsFixed() {
        return isFixed;
    }

    public int getIsPortrait() {
        return isPortrait;
    }

    public int getIsSplashShow() {
        return isSplashShow;
    }


    public int getIsTencentPayTest() {
        return isTencentPayTest;
    }

    public int getLandScape() {
        return landScape;
    }


    public String getMerchantId() {
        return merchantId;
    }

    public String getRate() {
        return rate;
    }

    public String getRefer() {
        return refer;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerSeqNum() {
        return serverSeqNum;
    }

    public int getUcDebug() {
        return ucDebug;
    }

    public int getUsePlatformExit() {
        return usePlatformExit;
    }


    /**
     * Returns useSDKExit under the name UseSQExit, the same name the setter uses.
     */
    public int getUseSQExit() {
        return useSDKExit;
    }

    public int getUsesdk() {
        return usesdk;
    }

    public String getWxAppid() {
        return wxAppid;
    }

    public String getWxAppkey() {
        return wxAppkey;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }


    public void setDebug(int logDebug) {
        this.logDebug = logDebug;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }


    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setIsFixed(int isFixed) {
        this.isFixed = isFixed;
    }

    public void setIsPortrait(int isPortrait) {
        this.isPortrait = isPortrait;
    }

    public void setIsSplashShow(int isSplashShow) {
        this.isSplashShow = isSplashShow;
    }


    public void setIsTencentPayTest(int isTencentPayTest) {
        this.isTencentPayTest = isTencentPayTest;
    }
    public void setLandScape(int landScape) {
        this.landScape = landScape;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }


    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerSeqNum(String serverSeqNum) {
        this.serverSeqNum = serverSeqNum;
    }

    public void setUcDebug(int ucDebug) {
        this.ucDebug = ucDebug;
    }

    public void setUsePlatformExit(int usePlatformExit) {
        this.usePlatformExit = usePlatformExit;
    }

    public void setUseSQExit(int useSDKExit) {
        this.useSDKExit = useSDKExit;
    }

    /**
     * Stores any int as given. Only inflactBean supplies the default of 1 for a missing key.
     */
    public void setUsesdk(int usesdk) {
        this.usesdk = usesdk;
    }

    public void setWxAppid(String wxAppid) {
        this.wxAppid = wxAppid;
    }

    public void setWxAppkey(String wxAppkey) {
        this.wxAppkey = wxAppkey;
    }
}
