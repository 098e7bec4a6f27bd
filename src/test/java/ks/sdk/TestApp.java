package ks.sdk;

import android.content.Context;

import org.robolectric.Shadows;

import java.lang.reflect.Field;

import ks.sdk.shell.module.ModuleFactory;
import ks.sdk.shell.proxy.NafApplication;
import ks.sdk.shell.proxy.NafCommonSdk;

/**
 * The manifest's NafApplication for the launcher and tests. Robolectric keeps static state between tests, so the
 * shell's singletons start fresh; ks_userimp is set from channel() (system property ks_userimp, else the manifest's).
 */
public class TestApp extends NafApplication {

    protected String channel() {
        return System.getProperty("ks_userimp");
    }

    @Override
    protected void attachBaseContext(Context base) {
        fresh(NafCommonSdk.class);
        fresh(ModuleFactory.class);
        String channel = channel();
        if (channel != null) {
            Shadows.shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName())
                    .applicationInfo.metaData.putString("ks_userimp", channel);
        }
        super.attachBaseContext(base);
    }

    private static void fresh(Class<?> singleton) {
        try {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
