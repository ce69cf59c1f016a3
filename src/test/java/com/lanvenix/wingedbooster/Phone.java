/*
 * Test helpers that play the phone's part and the JavaScript's. Static methods install apps, send
 * battery broadcasts, feed Wi-Fi capabilities and set memory through Robolectric's shadows of the
 * running application. call invokes a module's bridge method by reflection and returns what it
 * handed its Callback. The nested shadows replace three platform behaviours and take effect only
 * when a test lists them in @Config. Kills also records each package it was asked to kill, in a
 * static list that callers clear.
 */
package com.lanvenix.wingedbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part, which Robolectric's shadows serve, and the JavaScript's bridge calls, for the
 * start and the tests.
 */
class Phone {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An app with a launch activity. */
    static void install(String packageName, String label, boolean game, boolean system) {
        // FLAG_SYSTEM and CATEGORY_GAME are what the app lists use to leave out system apps and
        // pick games.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        packageInfo.applicationInfo.category = game ? ApplicationInfo.CATEGORY_GAME : ApplicationInfo.CATEGORY_UNDEFINED;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        // A MAIN/LAUNCHER filter on packageName.MainActivity gives the package a launch activity;
        // an uninstalled package has none, so StartGame starts nothing for it.
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, launcher);
    }

    static void battery(int level, int scale, int temperature) {
        // Sticky, so a receiver registered later still receives these values when it registers.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
    }

    /** Wi-Fi capabilities with this RSSI to every registered network callback. */
    static void wifi(int rssi) {
        // The WifiInfo rides as transport info on capabilities marked TRANSPORT_WIFI; only
        // callbacks registered at this moment get it, and nothing is kept for later ones.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setRssi(rssi);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).setTransportInfo(wifiInfo);
        ConnectivityManager connectivityManager = app().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivityManager).getNetworkCallbacks())
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities);
    }

    static void memory(long total, long avail) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = total;
        memoryInfo.availMem = avail;
        // Sets what getMemoryInfo fills in from now on; Kills later raises availMem from this
        // value.
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
    }

    static ReactApplicationContext reactContext() {
        return ((ReactApplication) app()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /**
     * The bridge call the JavaScript would make: String parameters take the words in turn, and the
     * answer given to a Callback is returned.
     */
    static Object[] call(String module, String method, String... words) throws Exception {
        // A one-slot holder, because the Callback lambda cannot assign a local variable.
        Object[][] answer = {null};
        for (NativeModule nativeModule : reactContext().getNativeModules()) {
            if (!nativeModule.getName().equals(module))
                continue;
            // The first public method with this name and @ReactMethod is used; overloads are not
            // told apart.
            for (Method candidate : nativeModule.getClass().getMethods()) {
                if (!candidate.getName().equals(method) || !candidate.isAnnotationPresent(ReactMethod.class))
                    continue;
                List<Object> arguments = new ArrayList<>();
                int word = 0;
                for (Class<?> type : candidate.getParameterTypes())
                    arguments.add(type == Callback.class ? (Callback) args -> answer[0] = args : words[word++]);
                candidate.invoke(nativeModule, arguments.toArray());
                // Set only if the method called its Callback before returning; a later call or
                // none leaves null.
                return answer[0];
            }
        }
        // Reached when no module has that name or none of its methods matches.
        throw new IllegalArgumentException("no bridge method " + module + "." + method);
    }

    /** Each background process killed frees 64 MB on this phone. */
    @Implements(ActivityManager.class)
    public static class Kills extends ShadowActivityManager {
        /**
         * Static, so it keeps growing across calls until a caller clears it, as AppTest and Start
         * do.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // Read, raise by 64L << 20 = 67,108,864 and write back, so 1,000,000,000 available
            // becomes 1,067,108,864 after one kill, and every further kill adds again.
            getMemoryInfo(memoryInfo);
            memoryInfo.availMem += 64L << 20;
            setMemoryInfo(memoryInfo);
        }
    }

    /** This phone's Wi-Fi has five signal levels, evenly from -100 dBm to -55 dBm. */
    @Implements(WifiManager.class)
    public static class Levels extends ShadowWifiManager {
        @Implementation
        protected int calculateSignalLevel(int rssi) {
            // RSSI is clamped to -100..-55, shifted to 0..45 and scaled to 0..4 with integer
            // division: -100 gives 0, -78 gives 22 * 4 / 45 = 1, -55 gives 4.
            return (Math.min(Math.max(rssi, -100), -55) + 100) * 4 / 45;
        }
    }

    /** Like the platform, this phone refuses a network callback that is already registered. */
    @Implements(ConnectivityManager.class)
    public static class Networks extends ShadowConnectivityManager {
        @Implementation
        protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback, Handler handler) {
            // A test therefore fails if a callback is registered again without being unregistered
            // in between, as across a pause and resume.
            if (getNetworkCallbacks().contains(callback))
                throw new IllegalArgumentException("NetworkCallback was already registered");
            super.registerNetworkCallback(request, callback, handler);
        }
    }
}
