/*
 * Builds the application used by the launcher and the tests, adjusting the package before the
 * normal attach runs. Static singletons are cleared and the package's metadata and signing are
 * patched in attachBaseContext. The superclass then runs against that patched state. pump advances
 * the main looper in step with wall time until a condition holds. assertExits catches a
 * System.exit call and checks that its status is 0.
 */
package ks.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Assert;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.ks.sdk.SdkCenterManger;
import ks.sdk.shell.module.ModuleFactory;
import ks.sdk.shell.proxy.NafApplication;
import ks.sdk.shell.proxy.NafCommonSdk;

/**
 * The manifest's NafApplication for the launcher and tests. Robolectric keeps static state between tests, so the
 * shell's singletons and Qx's SdkCenterManger start fresh; ks_userimp is set from channel() (system property
 * ks_userimp, else the manifest's). What a device supplies and Robolectric leaves out is supplied as Android
 * would: the package's signing certificate (a debug certificate) and mounted external storage.
 */
public class TestApp extends NafApplication {

    protected String channel() {
        // Returns null when the property is unset; the manifest's ks_userimp is then left as it
        // is.
        return System.getProperty("ks_userimp");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Each cleared singleton must have a static field named instance, or fresh throws
        // IllegalStateException.
        fresh(NafCommonSdk.class);
        fresh(ModuleFactory.class);
        fresh(SdkCenterManger.class);
        // This is the package manager's own record, so edits here show up in later getPackageInfo
        // calls.
        PackageInfo info = Shadows.shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName());
        String channel = channel();
        if (channel != null) {
            info.applicationInfo.metaData.putString("ks_userimp", channel);
        }
        // The resource is looked up next to TestApp, in the ks.sdk package.
        try (InputStream in = TestApp.class.getResourceAsStream("debug-signer.der")) {
            info.signatures = new Signature[]{new Signature(in.readAllBytes())};
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The same certificate goes into both the signatures array and SigningInfo, so code
        // reading either API sees it.
        info.signingInfo = new SigningInfo();
        Shadows.shadowOf(info.signingInfo).setSignatures(info.signatures);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Called last, so the superclass sees the cleared singletons, the channel, the certificate
        // and the mounted storage.
        super.attachBaseContext(base);
    }

    /**
     * Runs the main looper until {@code done} holds (background requests post their results to it), at most 10 s;
     * its clock moves as real time passes, so delayed posts run as on a device.
     */
    public static void pump(BooleanSupplier done) throws InterruptedException {
        long last = System.currentTimeMillis();
        // The wait is capped at 10000 ms, and timing out is not a failure here; callers assert
        // afterwards.
        long end = last + 10000;
        do {
            long now = System.currentTimeMillis();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end && sleep());
    }

    /** The action ends the process with System.exit(0); here that call is stopped and seen. */
    public static void assertExits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty permission check lets everything through, including restoring the old
            // manager, so only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Posted work runs too, in case the exit happens in a queued task and not directly in
            // action.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Assert.fail("no exit");
        } catch (SecurityException e) {
            // The message carries the status, so an exit with any code other than 0 fails here.
            Assert.assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails.
            System.setSecurityManager(before);
        }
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
            // Setting null on a static field: the receiver is ignored, and setAccessible allows
            // private fields.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
