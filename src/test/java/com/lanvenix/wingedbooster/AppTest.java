/*
 * Starts MainActivity under Robolectric with Phone's shadows and drives BoosterModule through its
 * bridge methods, checking each answer as the JavaScript would receive it. Every test begins from
 * a sticky battery broadcast of level 45, scale 100 and temperature 312, sent before the activity
 * is set up, and from empty kill records. Before each call, Phone sets the installed apps, memory
 * and Wi-Fi. The shadows then report kills and signal levels.
 */
package com.lanvenix.wingedbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1, 2 and 4 to 10: the app as Robolectric starts it, through the modules the React host built. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Kills.class, Phone.Levels.class, Phone.Networks.class})
public class AppTest {

    // Kept so a test can pause the activity and check that the modules stop following broadcasts.
    private ActivityController<MainActivity> activity;

    @Before
    public void start() {
        Phone.battery(45, 100, 312);
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Phone.Kills.killed is static and outlives a test, so both kill records are emptied after
        // setup and the assertions see only kills caused by the test's own calls.
        Phone.Kills.killed.clear();
        ShadowProcess.clearKilledProcesses();
    }

    private static String booster(String method, String... words) throws Exception {
        Object[] answer = Phone.call("BoosterModule", method, words);
        // The first argument the method passed to its Callback, as a string; null when it answered
        // nothing during the call.
        return answer == null ? null : String.valueOf(answer[0]);
    }

    @Test
    public void startOpensTheComponentWithEveryModuleAndResumesThem() throws Exception {
        assertTrue(Phone.app() instanceof MainApplication);
        ReactInstanceManager manager = ((MainApplication) Phone.app()).getReactNativeHost().getReactInstanceManager();
        assertEquals("WingedBooster", manager.getMainComponentName());
        List<String> names = new ArrayList<>();
        for (NativeModule module : manager.getCurrentReactContext().getNativeModules())
            names.add(module.getName());
        assertEquals(Arrays.asList("BoosterModule", "PiracyModule"), names);
        // The battery broadcast came before the activity: only resuming the modules reads it.
        assertEquals(45, new JSONObject(booster("GetBatteryInfo")).getInt("level"));
    }

    @Test
    public void backFinishesTheActivityWhenChartboostDeclines() {
        activity.get().onBackPressed();
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void cpuUsageIsAPercentage() throws Exception {
        double usage = Double.parseDouble(booster("GetCpuUsage"));
        // Only the 0 to 100 range is asserted, not a particular value.
        assertTrue(usage >= 0 && usage <= 100);
    }

    @Test
    public void memoryComesFromTheActivityManager() throws Exception {
        Phone.memory(4_000_000_000L, 1_500_000_000L);
        JSONObject memory = new JSONObject(booster("GetMemoryInfo"));
        assertEquals(4_000_000_000L, memory.getLong("total"));
        assertEquals(1_500_000_000L, memory.getLong("avail"));
        // GetTotalMem answers a bare number, here 4e9, where GetMemoryInfo answers JSON.
        assertEquals(4e9, Double.parseDouble(booster("GetTotalMem")), 0);
    }

    @Test
    public void killProcessesSparesSystemAppsThisAppAndAndroidAndAnswersTheBytesFreed() throws Exception {
        Phone.memory(4_000_000_000L, 1_000_000_000L);
        Phone.install("com.example.notes", "Notes", false, false);
        Phone.install("com.vendor.launcher", "Launcher", false, true);
        Phone.install("com.android.chrome", "Chrome", false, false);
        Phone.install("android", "Android", false, false);
        // Only Notes is expected to be killed: one Kills call adds 64 << 20 = 67,108,864 bytes to
        // availMem, and the answer must equal exactly that increase.
        assertEquals(64 << 20, Double.parseDouble(booster("KillProcesses")), 0);
        assertEquals(Arrays.asList("com.example.notes"), Phone.Kills.killed);
    }

    @Test
    public void appListsLeaveOutSystemAppsAndThisAppAndGamesListHasOnlyGames() throws Exception {
        Phone.install("com.example.notes", "Notes", false, false);
        Phone.install("com.example.racer", "Racer", true, false);
        Phone.install("com.vendor.cards", "Cards", true, true);
        Phone.install("com.vendor.settings", "Settings", false, true);
        Phone.install("com.lanvenix.wingedbooster.pro", "Pro", true, false);
        JSONArray apps = new JSONArray(booster("GetInstalledAppsList"));
        JSONArray games = new JSONArray(booster("GetInstalledGamesList"));
        List<String> appNames = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++)
            appNames.add(apps.getJSONObject(i).getString("name"));
        // Cards is a game but a system app, Settings is a system app, and Pro's package only
        // extends this app's own, so all three are expected to be left out; Racer appears in both
        // lists.
        assertEquals(Arrays.asList("Notes", "Racer"), appNames);
        assertEquals(1, games.length());
        assertEquals("com.example.racer", games.getJSONObject(0).getString("package"));
        // Icons travel base64-encoded, and the first four decoded bytes must be the PNG signature.
        byte[] icon = Base64.decode(games.getJSONObject(0).getString("icon"), Base64.DEFAULT);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(icon, 4));
    }

    @Test
    public void startGameLaunchesItInANewTaskAndEndsThisProcess() throws Exception {
        Phone.install("com.example.racer", "Racer", true, false);
        booster("StartGame", "com.example.racer");
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        // The launcher activity Phone.install registered, packageName + .MainActivity.
        assertEquals(new ComponentName("com.example.racer", "com.example.racer.MainActivity"), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void startGameWithoutALaunchIntentDoesNothing() throws Exception {
        // Nothing is installed under this package, so there is no launch intent: nothing starts
        // and the process is not killed.
        booster("StartGame", "com.example.missing");
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void wifiIsNotAvailableUntilTheNetworkCallbackGivesIt() throws Exception {
        // No network callback has fired yet, so there is no Wi-Fi state to report.
        assertEquals("not_available", booster("GetWifiInfo"));
        Phone.wifi(-55);
        JSONObject wifi = new JSONObject(booster("GetWifiInfo"));
        assertEquals(-55, wifi.getInt("rssi"));
        // Phone.Levels maps -55 dBm to (-55 + 100) * 4 / 45 = 4, the top level.
        assertEquals(4, wifi.getInt("level"));
    }

    @Test
    public void batteryFollowsTheBroadcastsOnlyWhileTheAppIsInFront() throws Exception {
        // A newer sticky broadcast while resumed; idling the main looper delivers it to the
        // registered receiver before the read.
        Phone.battery(80, 100, 305);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject battery = new JSONObject(booster("GetBatteryInfo"));
        assertEquals(80, battery.getInt("level"));
        assertEquals(100, battery.getInt("scale"));
        assertEquals(305, battery.getInt("temperature"));
        // Once paused, the module answers not_available instead of the last reading.
        activity.pause();
        assertEquals("not_available", booster("GetBatteryInfo"));
    }
}
