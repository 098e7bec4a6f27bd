/*
 * Captures the common request fields at construction time from CoreData, DeviceInfo and
 * ReferResolver, so build it when the request is made. CoreData must already hold a context.
 */
package com.fenterex.lib.model;

import android.content.Context;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.DeviceInfo;

import java.util.Date;

public class RequestInfo {

    /**
     * 设备ID
     */
    public String dev;

    /**
     * 网络环境
     */
    public String network;

    /**
     * 请求时间戳
     */
    public String time;

    /**
     * 游戏ID
     */
    public String game_id;

    /**
     * 推广代码
     */
    public String refer;

    public RequestInfo() {
        Context context = CoreData.getInstance().getContext();
        this.dev = CoreData.getInstance().getDeviceId();
        this.network = DeviceInfo.getNetworkType(context);
        // Whole epoch seconds, e.g. 1500 ms gives "1".
        this.time = new Date().getTime() / 1000 + "";
        this.game_id = CoreData.getInstance().getGameId();
        this.refer = ReferResolver.resolveRefer(context);
    }
}
