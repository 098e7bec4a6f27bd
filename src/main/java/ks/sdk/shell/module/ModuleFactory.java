/*
 * Resolves the channel implementation class named by the manifest meta-data key ks_userimp,
 * creates it by reflection through its no-argument constructor, and caches the result.
 * getChannelModule fills the type-to-class-name map on first use, then asks loadModule for type 1,
 * the only type ever registered. loadModule returns null for an unknown type, an empty name or any
 * reflection failure, so callers must handle a null module.
 */
package ks.sdk.shell.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ks.sdk.common.utils.misc.FLogger;
import ks.sdk.common.utils.misc.ManifestUtil;

/**
 * 方便accessor获取对应加载的module
 *
 */
@SuppressLint("UseSparseArrays")
public class ModuleFactory {

    /**
     * Double-checked lazy singleton; volatile makes the unsynchronized null check see a fully
     * built instance.
     */
    private static volatile ModuleFactory instance;
    /**
     * Cached once loadModule succeeds; while it stays null, every getChannelModule call tries to
     * load it again.
     */
    ICommonInterface channelModule;
    private Map<Integer, String> supportedModules;

    private ModuleFactory() {
        this.supportedModules = new HashMap();
    }

    public static ModuleFactory getInstance() {
        
        if (instance == null) {
            synchronized (ModuleFactory.class) {
                if (instance == null) {
                    instance = new ModuleFactory();
                }
            }
        }
        return instance;
    }

    private boolean isSupportModule(int type) {
        return this.supportedModules.containsKey(type);
    }

    private String getModuleName(int type) {
        if (this.supportedModules.containsKey(type)) {
            return supportedModules.get(type);
        }
        return null;
    }

    /**
     * 根据type加载对应module
     *
     * @param type 加载对应的type
     * @param <T>  继承于iModule的类
     * @return 加载的对应module
     */
    private <T extends IModule> Object loadModule(int type) {
        Object module;
        try {
            // An unregistered type, a class that cannot be found or built, or one that is not an
            // IModule all end in null; the failed cast is caught by the catch below.
            if (this.isSupportModule(type)) {
                 String moduleName = getModuleName(type);
                if (TextUtils.isEmpty(moduleName)) {
                     FLogger.e("naf_sdk", "the module type is exist ,but the name is not find in list");
                    return null;
                }

                // The stored name is the class name itself, so setModuleName records it for later
                // reflective calls such as optcApi.
                module = Class.forName(moduleName).getDeclaredConstructor().newInstance();
                ((IModule) module).setModuleName(moduleName);
            } else {
                 FLogger.e("naf_sdk", "The config of the naf is not support module typeCode:" + type);
                return null;
            }
        } catch (Exception e) {
             FLogger.Ex("naf_sdk", e);
            return null;
        }
        return module;
    }

    /**
     * 获取渠道的module
     *
     * @param context     用于获取是否有配置module的config
     * @return 渠道module
     */
    public ICommonInterface getChannelModule(Context context) {
        // An empty map means the manifest has not been read yet or the key was absent; in the
        // latter case it is read again on each call.
        if (this.supportedModules.isEmpty()) {
            loadModuleInfo(context);
        }
        if (this.channelModule == null) {
            this.channelModule = (ICommonInterface)ModuleFactory.getInstance().loadModule(1);
        }
        return this.channelModule;
    }

    /**
     * 加载新的moudle，用于后续添加不同的module
     *
     * @param context 用于读取manifest中的meta配置
     */
    private void loadModuleInfo(Context context) {

        // Only type 1 is registered, and only from this meta key; without it the map stays empty
        // and getChannelModule returns null.
        String channelModuleName = ManifestUtil.getMetaString(context, "ks_userimp");
        if (!TextUtils.isEmpty(channelModuleName)) {
            this.supportedModules.put(1, channelModuleName);
             FLogger.d("naf_sdk", "Cur Supported Module type: 1, name:" + channelModuleName);
        } else {
             FLogger.w("naf_sdk", "meta ks_userimp has not declare in manifest ? ");
        }

    }
}
