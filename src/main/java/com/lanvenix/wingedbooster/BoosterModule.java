/*
 * Gives JavaScript a native module for device statistics, installed-app lists, background-process
 * cleanup, game launching and a staged network speed test, with most results returned through
 * callbacks as JSON strings or status words such as "fail" and "not_available". initialize must
 * run first: it creates the CPU monitor, ties the battery receiver to host resume and pause, and
 * on Android 12 and later registers a Wi-Fi callback that caches the signal for getWifiInfo. The
 * speed test is a chain of worker threads (hosts, ping, download, upload). Each finished stage
 * calls the matching on...Done method, which starts the next stage only if the caller's thread id
 * matches the id stored for that stage. statusRequest carries progress and is polled through
 * GetSpeedTestInfo.
 */
package com.lanvenix.wingedbooster;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoosterModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private CpuUsageMonitor cpu;
    /**
     * Rebuilt as an empty set each time a host list is processed, so no blacklisted address
     * survives from one run to the next.
     */
    HashSet<String> tempBlackList;
    /**
     * Progress of the speed test as read by GetSpeedTestInfo: "stopped", "waiting",
     * "ping_started", "download_started", "upload_started", "done" or one of the failure words.
     */
    public String statusRequest = "stopped";
    /**
     * Ids of the worker threads of the current run, one per stage. The value -1 means no run is
     * active, and every on...Done callback ignores ids that do not match.
     */
    public long lastSpeedTestHostsThreadId;
    public long lastPingSpeedTestThreadId;
    public long lastDownloadSpeedTestThreadId;
    public long lastUploadSpeedTestThreadId;
    private SpeedTestHostsHandler speedTestHostsHandler;
    private PingTest pingTest;
    private DownloadSpeedTest httpDownloadTest;
    private UploadSpeedTest httpUploadTest;
    private BatteryStateReceiver batteryStateReceiver;
    /**
     * Last battery broadcast seen. It stays null while the receiver is unregistered, so
     * GetBatteryInfo then answers "not_available".
     */
    private Intent batteryIntent = null;
    /**
     * Both values are -1 until the Wi-Fi callback fires, which getWifiInfo reads as "no reading
     * yet".
     */
    private int lastWifiLevel = -1;
    private int lastWifiRssi = -1;

    BoosterModule(ReactApplicationContext context) {
        super(context);
        this.reactContext = context;
    }

    @Override
    public void initialize() {
        this.cpu = new CpuUsageMonitor();
        // The battery receiver only runs while the host is in the foreground. A pause or destroy
        // unregisters it and clears the cached intent.
        LifecycleEventListener lifecycleEventListener = new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                registerBatteryReceiver();
            }

            @Override
            public void onHostPause() { unregisterBatteryReceiver(); }

            @Override
            public void onHostDestroy() { unregisterBatteryReceiver(); }
        };
        getReactApplicationContext().addLifecycleEventListener(lifecycleEventListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Context context = this.reactContext;
            // The request is limited to Wi-Fi transport, which is what allows the transport info
            // below to be cast to WifiInfo.
            NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    WifiInfo wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    int rssi = wifiInfo.getRssi();
                    // Uses the instance form of calculateSignalLevel, whose range of levels is set
                    // by the system. It is therefore not the same scale as the 20 levels of the
                    // older branch in getWifiInfo.
                    lastWifiLevel = wifiManager.calculateSignalLevel(rssi);
                    lastWifiRssi = rssi;
                }
            };
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        }
    }

    @Override
    public String getName() {
        return "BoosterModule";
    }

    /**
     * Lowercases each array entry but not the input, so callers pass an input that is already
     * lowercase, as killProcesses does.
     */
    private boolean containsArray(String[] array, final String input) {
        for (String temp : array) {
            if (temp.toLowerCase().equals(input)) return true;
        }
        return false;
    }

    public boolean isPackageGame(ApplicationInfo app) {
        // From Android O the game category is used; earlier releases only have the FLAG_IS_GAME
        // bit in flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return app.category == ApplicationInfo.CATEGORY_GAME;
        } else {
            return (app.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
        }
    }

    /**
     * Missing extras come through as -1. level divided by scale gives the charge fraction, for
     * example level 45 of scale 100 is 45 %. Temperature is in tenths of a degree Celsius, so 312
     * means 31.2 °C.
     */
    private String getBatteryInfoFromIntent(Intent intent) {
        int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", currentLevel);
            jsonObject.put("scale", scale);
            jsonObject.put("temperature", temperature);
        } catch (JSONException e) {
            e.printStackTrace();
            return "fail";
        }
        return jsonObject.toString();
    }

    private void unregisterBatteryReceiver() {
        if (batteryStateReceiver == null)
            return;
        getReactApplicationContext().unregisterReceiver(batteryStateReceiver);
        batteryStateReceiver = null;
        batteryIntent = null;
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver at once returns the latest
     * battery intent. That fills batteryIntent before the first onReceive. The null check stops a
     * second registration on repeated resumes.
     */
    private void registerBatteryReceiver() {
        if (batteryStateReceiver != null)
            return;
        batteryStateReceiver = new BatteryStateReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryIntent = getReactApplicationContext().registerReceiver(batteryStateReceiver, intentFilter);
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB bitmap. The drawable therefore
     * needs a positive intrinsic width and height for createBitmap to succeed.
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns how many bytes of available memory were gained, clamped at zero. For example,
     * 1,000,000,000 free before and 1,200,000,000 after gives 200,000,000, while a drop gives 0.
     */
    private long killProcesses() {
        Context context = this.reactContext;
        long memory_before_cleanup = getAvailMem(), memory_after_cleanup;
        ArrayList<String> packnames = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        String packageToIgnore[] = {context.getPackageName()};
        for (int i = 0; i < packages.size(); i++) {
            String packageName = packages.get(i).packageName.toLowerCase();
            boolean isSystem = (packages.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
            // Skips this app's own package, anything containing "com.android." and the "android"
            // package. System packages are filtered separately by FLAG_SYSTEM.
            boolean ignore = containsArray(packageToIgnore, packageName) || packageName.contains("com.android.") || packageName.equals("android");
            if (!isSystem && !ignore)
                packnames.add(packageName);
        }
        // Each surviving package name is passed to killBackgroundProcesses. The system decides
        // which of its processes can actually be ended.
        for (String packname : packnames)
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packname);
        memory_after_cleanup = getAvailMem();
        return Math.max(0, memory_after_cleanup - memory_before_cleanup);
    }

    /**
     * Produces Base64 text of a lossless PNG. A null icon gives an empty string, so the JSON
     * "icon" field is always present.
     */
    public String encodeIcon(Drawable app_icon) {
        if (app_icon != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap bitmap = getBitmapFromDrawable(app_icon);
            bitmap.setHasAlpha(true);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            byte[] encodeByte = Base64.encode(byteArray, Base64.DEFAULT);
            return new String(encodeByte);
        }
        return "";
    }

    /**
     * With getGamesOnly set, only non-system packages flagged as games are listed; otherwise every
     * non-system package is listed. Packages whose name contains "wingedbooster" are left out in
     * both cases.
     */
    public String getApplications(boolean getGamesOnly) {
        List<JSONObject> list = new ArrayList<>();
        Context context = this.reactContext;
        if (context == null)
            return "fail";
        PackageManager packageManager = context.getPackageManager();
        // MATCH_UNINSTALLED_PACKAGES also returns packages removed but with data kept, so they can
        // appear in the list.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.MATCH_UNINSTALLED_PACKAGES);
        for (ApplicationInfo app : packages) {
            boolean isSystem = (app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
            boolean isGame = !isSystem && isPackageGame(app);
            if (app.packageName.contains("wingedbooster"))
                continue;
            if (getGamesOnly) {
                if (!isGame)
                    continue;
            } else {
                if (isSystem)
                    continue;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", app.loadLabel(packageManager).toString());
                jsonObject.put("icon", encodeIcon(app.loadIcon(packageManager)));
                jsonObject.put("package", app.packageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(jsonObject);
        }
        JSONArray array = new JSONArray();
        for (JSONObject object : list)
            array.put(object);
        return array.toString();
    }

    public long getTotalMem() {
        ActivityManager am = (ActivityManager) getReactApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem;

    }

    public long getAvailMem() {
        ActivityManager am = (ActivityManager) getReactApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;

    }

    /**
     * Both numbers are bytes from ActivityManager.MemoryInfo, for example
     * {"total":...,"avail":...}.
     */
    public String getMemoryInfo() {
        try {
            long total = getTotalMem(), avail = getAvailMem();
            return new JSONObject().put("total", total).put("avail", avail).toString();
        } catch (JSONException e) {
            return "fail";
        }
    }

    public String getWifiInfo() {
        Context context = this.reactContext;
        if (context == null)
            return "fail";
        // On Android 12 and later the cached callback values are returned instead of querying
        // WifiManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (lastWifiLevel == -1 && lastWifiRssi == -1)
                return "not_available";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("level", lastWifiLevel);
                jsonObject.put("rssi", lastWifiRssi);
            } catch (JSONException e) {
                e.printStackTrace();
                return "fail";
            }
            return jsonObject.toString();
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int rssi = wifiInfo.getRssi();
        // Maps the RSSI onto 20 steps, so level runs from 0 to 19.
        int level = WifiManager.calculateSignalLevel(rssi, 20);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", level);
            jsonObject.put("rssi", rssi);
        } catch (JSONException e) {
            e.printStackTrace();
            return "fail";
        }
        return jsonObject.toString();
    }


    /**
     * Launches the package's main activity in a new task and then ends this app's own process.
     * Once an intent is found, nothing after the launch runs in this app.
     */
    public void boostGame(String game_package_name) {
        Context context = this.reactContext;
        if (context == null)
            return;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(game_package_name);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Stops any earlier run first so its thread ids become -1. The new hosts thread's id is stored
     * before start, so its callback can always be matched.
     */
    public void startSpeedTest() {
        stopSpeedTest();
        statusRequest = "waiting";
        this.speedTestHostsHandler = new SpeedTestHostsHandler(this);
        this.lastSpeedTestHostsThreadId = this.speedTestHostsHandler.getId();
        this.speedTestHostsHandler.start();
    }

    /**
     * Setting every stage id to -1 makes callbacks from threads still running fail their id check.
     * pingTest is left as it is, so GetSpeedTestInfo still reports the last ping.
     */
    public void stopSpeedTest() {
        if (speedTestHostsHandler != null) {
            synchronized (speedTestHostsHandler) {
                speedTestHostsHandler = null;
            }
        }
        lastSpeedTestHostsThreadId = lastPingSpeedTestThreadId = lastDownloadSpeedTestThreadId = lastUploadSpeedTestThreadId = -1;
        statusRequest = "stopped";
        if (httpDownloadTest != null) {
            synchronized (httpDownloadTest) {
                httpDownloadTest = null;
            }
        }
        if (httpUploadTest != null) {
            synchronized (httpUploadTest) {
                httpUploadTest = null;
            }
        }

    }

    /**
     * Runs when the hosts thread finishes. On success it reads the host tables from the handler
     * and starts a PingTest against the nearest server.
     */
    public void onGetSpeedTestHostsDone(long id, boolean status) {
        // A callback from a stopped run only marks the status as failed; one from a run that a
        // new run replaced changes nothing.
        if (lastSpeedTestHostsThreadId == -1 || id != lastSpeedTestHostsThreadId) {
            if (lastSpeedTestHostsThreadId == -1)
                statusRequest = "failed";
            return;
        }
        if (!status) {
            statusRequest = "failed";
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onGetSpeedTestHostsStatus", "false");
            return;
        }
        if (status) {
            HashMap<Integer, String> mapKey = null;
            HashMap<Integer, List<String>> mapValue = null;
            double selfLat = 0;
            double selfLon = 0;
            try {
                // The handler may have been cleared by stopSpeedTest in the meantime, which leaves
                // the maps null and ends the callback silently.
                if (speedTestHostsHandler != null) {
                    synchronized (speedTestHostsHandler) {
                        mapKey = speedTestHostsHandler.getMapKey();
                        mapValue = speedTestHostsHandler.getMapValue();
                        selfLat = speedTestHostsHandler.getSelfLat();
                        selfLon = speedTestHostsHandler.getSelfLon();
                    }
                }
            } catch (Exception e) {
                return;
            }
            if (mapKey == null || mapValue == null)
                return;
            // Distances are in metres. Only a server nearer than this starting bound is chosen. If
            // none is, closestServerId stays 0, and unless key 0 exists, data is null and the
            // status becomes failed.
            double closestDistance = 19349458;
            int closestServerId = 0;
            tempBlackList = new HashSet<>();
            // Pick the closest server that is not blacklisted
            for (int serverId : mapKey.keySet()) {
                // Each server's value list is read by index: 0 and 1 are latitude and longitude, 5
                // is checked against the blacklist, and 6 is the host used for pinging.
                if (tempBlackList.contains(mapValue.get(serverId).get(5))) {
                    continue;
                } else {
                    Location selfLoc = new Location("Source");
                    selfLoc.setLatitude(selfLat);
                    selfLoc.setLongitude(selfLon);
                    List<String> data = mapValue.get(serverId);
                    Location testLoc = new Location("Dest");
                    testLoc.setLatitude(Double.parseDouble(data.get(0)));
                    testLoc.setLongitude(Double.parseDouble(data.get(1)));
                    // distanceTo gives the great-circle distance in metres, which is compared
                    // against the bound above.
                    double distance = selfLoc.distanceTo(testLoc);
                    if (closestDistance > distance) {
                        closestDistance = distance;
                        closestServerId = serverId;
                    }
                }
            }
            String url = mapKey.get(closestServerId);
            List<String> data = mapValue.get(closestServerId);
            // The id is checked again because stopSpeedTest may have run while the distances were
            // computed.
            if (data != null && lastSpeedTestHostsThreadId != -1 && id == lastSpeedTestHostsThreadId) {
                statusRequest = "ping_started";
                pingTest = new PingTest(data.get(6).replace(":8080", ""), url.replace(url.split("/")[url.split("/").length - 1], ""), 3, this);
                lastPingSpeedTestThreadId = pingTest.getId();
                pingTest.start();
            } else
                statusRequest = "failed";
        }
    }

    /**
     * Only a matching, successful download starts the upload stage at uploadAddr. A stale callback
     * only sets "download_failed" when the whole test has been stopped.
     */
    public void onDownloadTestDone(long id, boolean status, String uploadAddr) {
        if (lastDownloadSpeedTestThreadId == -1 || id != lastDownloadSpeedTestThreadId) {
            if (lastSpeedTestHostsThreadId == -1)
                statusRequest = "download_failed";
            return;
        }
        if (status) {
            statusRequest = "upload_started";
            httpUploadTest = new UploadSpeedTest(uploadAddr, this);
            lastUploadSpeedTestThreadId = httpUploadTest.getId();
            httpUploadTest.start();
        } else
            statusRequest = "download_failed";
    }

    /**
     * A successful ping moves straight to the download stage. A failed one falls back to timing up
     * to three plain connections before deciding.
     */
    public void onPingTestDone(long id, boolean status, String downloadAddr) {
        if (lastPingSpeedTestThreadId == -1 || id != lastPingSpeedTestThreadId) {
            if (lastSpeedTestHostsThreadId == -1)
                statusRequest = "ping_failed";
            return;
        }
        if (status) {
            statusRequest = "download_started";
            httpDownloadTest = new DownloadSpeedTest(downloadAddr, this);
            lastDownloadSpeedTestThreadId = httpDownloadTest.getId();
            httpDownloadTest.start();
        } else {
            // Fall back to timing a plain connection to the download address
            for (int i = 0; i < 3; i++) {
                try {
                    URL url = new URL(downloadAddr);
                    // Timed in ms with the fraction, so a connect under 1 ms is not taken for a failure.
                    long startTime = System.nanoTime();
                    int responseCode;
                    double timeToWait;
                    if (downloadAddr.contains("https")) {
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        // Uses the platform's default SSL socket factory for the timed HTTPS
                        // connect.
                        urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                        startTime = System.nanoTime();
                        urlConnection.connect();
                        timeToWait = (System.nanoTime() - startTime) / 1e6;
                        responseCode = urlConnection.getResponseCode();
                        urlConnection.disconnect();
                    } else {
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        startTime = System.nanoTime();
                        urlConnection.connect();
                        timeToWait = (System.nanoTime() - startTime) / 1e6;
                        responseCode = urlConnection.getResponseCode();
                        urlConnection.disconnect();
                    }
                    // Any non-zero response code counts as a success, so the last successful
                    // attempt's connect time becomes the ping time.
                    if (responseCode != 0)
                        pingTest.pingTime = timeToWait;
                    else
                        continue;
                } catch (Exception e) {
                }
            }
            // If every attempt fails, the ping stage fails and no download starts.
            if (pingTest.pingTime != 0) {
                statusRequest = "ping_done";
                statusRequest = "download_started";
                httpDownloadTest = new DownloadSpeedTest(downloadAddr, this);
                lastDownloadSpeedTestThreadId = httpDownloadTest.getId();
                httpDownloadTest.start();
            } else
                statusRequest = "ping_failed";

        }
    }

    /**
     * Last stage of the chain: a matching callback sets "done" or "last_step_failed".
     */
    public void onUploadTestDone(long id, boolean status) {
        if (lastUploadSpeedTestThreadId == -1 || id != lastUploadSpeedTestThreadId) {
            if (lastSpeedTestHostsThreadId == -1)
                statusRequest = "upload_failed";
            return;
        }
        if (status)
            statusRequest = "done";
        else statusRequest = "last_step_failed";
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    public void GetCpuUsage(Callback callback) {
        // Numbers are passed as double, the numeric type the React Native bridge carries to
        // JavaScript.
        callback.invoke((double) this.cpu.getCpuUsage());
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    public void GetMemoryInfo(Callback callback) {
        callback.invoke(getMemoryInfo());
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    public void GetWifiInfo(Callback callback) {
        callback.invoke(getWifiInfo());
    }

    /**
     * Runs synchronously on the JavaScript thread, and the process is ended inside it when a
     * launch intent exists.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void StartGame(String game_package) {
        boostGame(game_package);
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    public void KillProcesses(Callback callback) {
        callback.invoke((double) killProcesses());
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    public void GetTotalMem(Callback callback) {
        callback.invoke((double) getTotalMem());
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    public void GetInstalledAppsList(Callback callback) {
        callback.invoke(getApplications(false));
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    public void GetInstalledGamesList(Callback callback) {
        callback.invoke(getApplications(true));
    }

    /**
     * Called by the receiver on each battery broadcast, so GetBatteryInfo always reads the latest
     * intent.
     */
    public void notifyBatteryStateChanged(Intent intent) {
        this.batteryIntent = intent;
    }

    @ReactMethod
    public void GetBatteryInfo(Callback callback) {
        if (batteryIntent != null) {
            callback.invoke(getBatteryInfoFromIntent(batteryIntent));
            return;
        }
        callback.invoke("not_available");
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    public void GetSpeedTestInfo(Callback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            DecimalFormat format = new DecimalFormat("#.##");
            jsonObject.put("status", statusRequest);
            // Each field is "fail" while its stage object does not exist yet, so partial progress
            // can be shown.
            jsonObject.put("current_ping", this.pingTest != null ? this.pingTest.getCurrentPing() : "fail");
            jsonObject.put("final_ping", this.pingTest != null ? this.pingTest.getFinalPing() : "fail");
            jsonObject.put("download_rate", this.httpDownloadTest != null ? this.httpDownloadTest.getCurrentSpeed() : "fail");
            jsonObject.put("upload_rate", this.httpUploadTest != null ? this.httpUploadTest.getCurrentSpeed() : "fail");
            // Final rates keep at most two decimals, for example 12.3456 becomes "12.35 Mbps".
            jsonObject.put("final_download_rate", this.httpDownloadTest != null ? format.format(this.httpDownloadTest.getDownloadSpeed()) + " Mbps" : "fail");
            jsonObject.put("final_upload_rate", this.httpUploadTest != null ? format.format(this.httpUploadTest.getUploadSpeed()) + " Mbps" : "fail");
        } catch (JSONException e) {
            e.printStackTrace();
            callback.invoke("fail");
            return;
        }
        callback.invoke(jsonObject.toString());
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    public void StartSpeedTest(Callback callback) {
        startSpeedTest();
        // The callback fires as soon as the hosts thread is started. Progress has to be polled
        // through GetSpeedTestInfo.
        callback.invoke();
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    public void StopSpeedTest(Callback callback) {
        stopSpeedTest();
        callback.invoke();
    }

    /**
     * An inner class, so each broadcast goes straight to this module instance's batteryIntent.
     */
    class BatteryStateReceiver extends BroadcastReceiver {
        public BatteryStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            notifyBatteryStateChanged(intent);
        }
    }


}
