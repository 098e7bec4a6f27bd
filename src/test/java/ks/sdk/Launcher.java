package ks.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;
import backend.KsAccountApi;
import backend.KsApi;
import backend.KsPayApi;
import backend.LsApi;
import backend.LsUpdateApi;
import backend.LsPayApi;
import backend.LsLoginApi;
import backend.ShellApi;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): launches the manifest's launcher activity under Robolectric as Android would and prints
 * the SDK log and each GameHelper.callLuaFunction to stdout. -Dks_userimp=... picks the channel module.
 * Not a test: surefire's default patterns do not match it; run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Android log priorities start at VERBOSE = 2, so subtracting 2 turns the priority
            // into an index into the letter string.
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        // All of this runs before the activity is built, because setup() creates and resumes it at
        // once.
        Backend.get();
        ShellApi.install();
        KsApi.install();
        KsAccountApi.install();
        KsPayApi.install();
        LsApi.install();
        LsUpdateApi.install();
        LsPayApi.install();
        LsLoginApi.install();

        Application app = RuntimeEnvironment.getApplication();
        // The user allows every permission the manifest asks for.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: starting " + launch.getComponent().getClassName());
        // Throws ClassCastException if the launcher component is not an Activity subclass.
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(activity, launch).setup();

        // The main looper's clock moves as real time passes, so delayed posts run as on a device.
        long start = System.currentTimeMillis();
        // The wait defaults to 5000 ms unless -Dks.wait gives another number.
        long end = start + Long.getLong("ks.wait", 5000);
        for (long now = start, last = start; now < end; last = now, now = System.currentTimeMillis()) {
            // The clock moves by the real time since the last pass. The first pass moves it 0 ms
            // and runs only what is already due; later passes move it about 50 ms each.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            Thread.sleep(50);
        }
        System.out.println("Launcher: done");
    }
}
