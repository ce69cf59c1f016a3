// Working replacement for the piracy checker library (not served here), called by the app's
// shrunk names: r installer, t pirate apps, s third-party stores, q emulator, l callback, w run.
// It checks the phone it runs on; the first failing check is reported.
package com.github.javiersantos.piracychecker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

import java.io.File;

public class PiracyChecker {
    private final Context context;
    private InstallerID installer;
    private boolean pirateApps, thirdPartyStores, emulator, deepEmulator;
    private PiracyCheckerCallback callback;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    public PiracyChecker r(InstallerID installer) {
        // Unlike the library, which collects every installer passed, a later call here replaces
        // the earlier one, so only one store is accepted.
        this.installer = installer;
        return this;
    }

    public PiracyChecker t() {
        pirateApps = true;
        return this;
    }

    public PiracyChecker s() {
        thirdPartyStores = true;
        return this;
    }

    public PiracyChecker q(boolean deep) {
        emulator = true;
        deepEmulator = deep;
        return this;
    }

    public PiracyChecker l(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    public void w() {
        PackageManager packageManager = context.getPackageManager();
        if (installer != null) {
            String installerPackage;
            try {
                installerPackage = packageManager.getInstallerPackageName(context.getPackageName());
            } catch (IllegalArgumentException e) {
                callback.c(PiracyCheckerError.CANNOT_CHECK);
                return;
            }
            if (!installer.installed(installerPackage)) {
                callback.a(PiracyCheckerError.INVALID_INSTALLER_ID, null);
                return;
            }
        }
        for (PirateApp app : PirateApp.values()) {
            if (!(app.thirdPartyStore ? thirdPartyStores : pirateApps) || !isInstalled(packageManager, app.packageName))
                continue;
            callback.a(app.thirdPartyStore ? PiracyCheckerError.THIRD_PARTY_STORE_INSTALLED
                    : PiracyCheckerError.PIRATE_APP_INSTALLED, app);
            return;
        }
        if (emulator && isEmulator()) {
            callback.a(PiracyCheckerError.USING_APP_IN_EMULATOR, null);
            return;
        }
        callback.b();
    }

    private static boolean isInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isEmulator() {
        boolean build = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        return build || (deepEmulator && (new File("/dev/qemu_pipe").exists() || new File("/dev/socket/qemud").exists()));
    }
}
