package ks.sdk;

import android.content.Context;
import android.os.Looper;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cn.ks.sdk.SdkCenterManger;
import ks.sdk.shell.module.ModuleFactory;
import ks.sdk.shell.proxy.NafApplication;
import ks.sdk.shell.proxy.NafCommonSdk;

/**
 * The manifest's NafApplication for the launcher and tests. Robolectric keeps static state between tests, so the
 * shell's singletons and Qx's SdkCenterManger start fresh; ks_userimp is set from channel() (system property
 * ks_userimp, else the manifest's).
 */
public class TestApp extends NafApplication {

    protected String channel() {
        return System.getProperty("ks_userimp");
    }

    @Override
    protected void attachBaseContext(Context base) {
        fresh(NafCommonSdk.class);
        fresh(ModuleFactory.class);
        fresh(SdkCenterManger.class);
        String channel = channel();
        if (channel != null) {
            Shadows.shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName())
                    .applicationInfo.metaData.putString("ks_userimp", channel);
        }
        super.attachBaseContext(base);
    }

    /** Runs the main looper until {@code done} holds (background requests post their results to it), at most 5 s. */
    public static void pump(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end && sleep());
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(20);
        return true;
    }

    /** A ks_userimp that names no loadable class. */
    public static class WithMissingChannel extends TestApp {
        @Override
        protected String channel() {
            return "ks.sdk.channel.none.Missing";
        }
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
