package ks.sdk.channel.mengyou;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.game.core.GameHelper;
import com.game.sdkkn.GameSdkActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;
import backend.LsApi;
import backend.ShellApi;
import ks.sdk.TestApp;
import ks.sdk.shell.proxy.NafCommonSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's jobs from GameSdkActivity with ks_userimp = MengYou, on LSCore and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MengYouJobsTest.App.class)
public class MengYouJobsTest {
    /** The application with channel MengYou. */
    public static class App extends TestApp {
        @Override
        protected String channel() {
            return MengYou.class.getName();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        GameHelper.calls.clear();
        Backend.get();
        ShellApi.install();
        LsApi.install();
        LsApi.roleEvents.clear();
        // The user allows every permission the manifest asks for.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    private static List<String> coreLog() {
        return ShadowLog.getLogsForTag("FenteRex").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("GameCore ")).collect(Collectors.toList());
    }

    private GameSdkActivity started(ActivityController<GameSdkActivity> controller) throws Exception {
        GameSdkActivity activity = controller.setup().get();
        TestApp.pump(() -> activity.initSuc);
        return activity;
    }

    @Test
    public void initRunsLSCoreOnTheServerToSdkBackInit() throws Exception {
        GameSdkActivity activity = started(Robolectric.buildActivity(GameSdkActivity.class));
        assertTrue(activity.initSuc);
        assertTrue(coreLog().containsAll(Arrays.asList("GameCore addCallback()", "GameCore init()", "GameCore initSuccese()")));
        assertEquals(Arrays.asList("sdkBackInit(1, )"), GameHelper.calls);
        assertEquals(567, NafCommonSdk.getInstance().getChannelId());
        assertEquals("mengyou", NafCommonSdk.getInstance().getChannelName());
    }

    @Test
    public void roleDataTypesTwoThreeFourReachTheServerAsTheirEvents() throws Exception {
        GameSdkActivity activity = started(Robolectric.buildActivity(GameSdkActivity.class));
        activity.submitExtraData("2#3#三服#r1#张三#1700000000#10#500#2#9000");
        activity.submitExtraData("3#3#三服#r1#张三#1700000000#10#500#2#9000");
        activity.submitExtraData("4#3#三服#r1#张三#1700000000#11#500#2#9000");
        activity.submitExtraData("1#3#三服#r1#张三#1700000000#11#500#2#9000");
        TestApp.pump(() -> LsApi.roleEvents.size() >= 3);

        // The reports go out side by side, so they may arrive in any order; type 1 is not reported.
        assertEquals(Arrays.asList(31, 32, 35), LsApi.roleEvents.stream().map(e -> e.optInt("eid")).sorted().collect(Collectors.toList()));
        JSONObject levelUp = LsApi.roleEvents.stream().filter(e -> e.optInt("eid") == 35).findFirst().get();
        assertEquals("3", levelUp.getString("dsid"));
        assertEquals("三服", levelUp.getString("dsname"));
        assertEquals("r1", levelUp.getString("drid"));
        assertEquals("张三", levelUp.getString("drname"));
        assertEquals(11, levelUp.getInt("drlevel"));
    }

    @Test
    public void lifecycleReachesLSCore() throws Exception {
        ActivityController<GameSdkActivity> controller = Robolectric.buildActivity(GameSdkActivity.class);
        started(controller);
        ShadowLog.clear();
        controller.pause().stop().restart().resume().newIntent(new Intent()).pause().stop().destroy();
        assertEquals(Arrays.asList("GameCore onPause()", "GameCore onStop()", "GameCore onRestart()", "GameCore onStart()",
                "GameCore onResume()", "GameCore onNewIntent()", "GameCore onPause()", "GameCore onStop()", "GameCore onDestroy()"),
                coreLog());
    }
}
