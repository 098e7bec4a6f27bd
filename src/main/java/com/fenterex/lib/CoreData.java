/*
 * Holds process-wide SDK state in one instance created when the class loads: the current user and
 * order, the host activity and context, the callback listener, game data supplied through
 * setGameData, and device details captured by init. init must run before the device getters return
 * anything but null. It must also run before setLogin, which writes through the stored context.
 * Login state is not kept in a field; isLogin and setLogin read and write it through AppPrefs.
 * getNetWrokType turns the numeric code from NetworkUtil into a label.
 */
package com.fenterex.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.JsonUtils;
import com.fenterex.lib.utils.NetworkUtil;
import com.fenterex.lib.utils.login.AppPrefs;

import java.util.HashMap;

/**
 * 核心数据结构
 */
public class CoreData {

    public static final String TAG="CoreData";
    /**
     * Stays "100000" until init replaces it with the passed game id.
     */
    private String gameId="100000";

    private LSUser user;
    private LSOrder order;
    private String ip;
    private String device_id;
    private String os_version;
    private String device_type;
    private String channel_id;//渠道id
    private String gameName;//游戏名称

    private Activity activity;
    private Context context;
    private LSListener listener;
    private GameData gameData;

    private CoreData() {
    }

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static CoreData ourInstance =new CoreData();

    public static CoreData getInstance() {
        return ourInstance;
    }

    /**
     * Null until setActivity is called; nothing in this class sets it.
     */
    @Nullable
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getIp() {
        return ip;
    }

    public void setOrder(LSOrder order) {
        this.order = order;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getDevice_type() {
        return device_type;
    }


    /**
     * Null until init or setUser runs; init replaces any existing user with a fresh LSUser.
     */
    @Nullable
    public LSUser getUser() {
        return user;
    }

    public void setUser(LSUser user) {
        this.user = user;
    }

    public LSOrder getOrder() {
        return order;
    }


    public Context getContext() {
        return context;
    }

    public String getChannelId() {
        return channel_id;
    }

    public LSListener getListener() {
        return listener;
    }


    public void setListener(LSListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the passed context rather than the stored one, so it works before init.
     */
    public boolean isLogin(Context context) {
        return AppPrefs.isLoginAutoLogin(context);
    }

    /**
     * Uses the stored context, so init or setContext must have run first.
     */
    public void setLogin(boolean login){
        AppPrefs.setLoginAutoLogin(context,login);
    }

    /**
     * Each call overwrites the context and user, so calling it again discards the current user
     * object. Device id, IP, OS release and model are read once here, and the getters later return
     * these snapshots rather than fresh values.
     */
    public void init(Context context,String game_id) {
        this.gameId = game_id;
        this.context=context;
        user=new LSUser();//初始化用户

        device_id = DeviceInfo.getDeviceId2(context);

        ip = DeviceInfo.getIpAddress2(context);
        // Logs at error level under the tag "MCSDK", not TAG.
        Log.e("MCSDK","getIpAddress:"+ip);
        os_version = Build.VERSION.RELEASE;
        device_type = Build.MODEL;
        gameName = DeviceInfo.getAppName(context);

    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String mapToJsonData(HashMap<String, String> map){
        return JsonUtils.mapToJson(map);
    }

    public GameData getGameData() {
        return gameData;
    }

    public void setGameData(GameData gameData) {
        this.gameData = gameData;
    }

    /**
     * 获取联网方式
     */
    public String getNetWrokType() {
        // Without a context this returns a fixed failure string instead of calling NetworkUtil.
        if (context == null) {
            return "获取失败";
        } else {
            int type = NetworkUtil.getNetworkType(context);
            switch (type) {
                case 1://wifi
                    return "WIFI";
                case 2://2g
                    return "2G";
                case 3://3g
                    return "3G";
                case 4://4g
                    return "4G";
                // Any code outside 1 to 4, for example 0, maps to "UNKNOWN".
                default:
                    return "UNKNOWN";
            }
        }
    }
}
