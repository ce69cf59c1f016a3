/*
 * Hosts the React Native runtime for the app, using the autolinked packages plus AppPackage with
 * developer support off and "index" as the JavaScript entry module. On creation it initializes the
 * AppLovin SDK, loads native libraries with SoLoader and starts a PiracyChecker. The checker's
 * callbacks write PiracyModule.safePhone, which JavaScript reads through PiracyModule. A static
 * initialized flag makes the first callback to run repeat the SoLoader and initializeFlipper calls
 * once, while later callbacks skip them.
 */
package com.lanvenix.wingedbooster;

import android.app.Application;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.javiersantos.piracychecker.PiracyChecker;
import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost =
            new ReactNativeHost(this) {
                @Override
                public boolean getUseDeveloperSupport() {
                    return false;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    List<ReactPackage> packages = new com.facebook.react.PackageList(this).getPackages();
                    // Appended after the autolinked packages so its modules are registered
                    // together with theirs.
                    packages.add(new AppPackage());
                    return packages;
                }

                @Override
                protected String getJSMainModuleName() {
                    return "index";
                }
            };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        AppLovinSdk.getInstance(
                "YOUR_APPLOVIN_SDK_KEY",
                new AppLovinSdkSettings(this),
                this
        ).initializeSdk();

        // Stored statically so the checker callbacks can pass the application to SoLoader.init.
        instance = this;
        SoLoader.init(this, false);
        initializeFlipper(instance, getReactNativeHost().getReactInstanceManager());

        piracyChecker = new PiracyChecker(this)
                .r(InstallerID.GOOGLE_PLAY)
                .t()
                .s()
                .q(false)
                .l(new PiracyCheckerCallback() {
                    // Four specific error kinds mark the phone unsafe; any other error leaves
                    // safePhone at its current value, which is false unless a callback has already
                    // set it true.
                    @Override
                    public void a(PiracyCheckerError error, PirateApp app) {

                        if(error == PiracyCheckerError.INVALID_INSTALLER_ID){
                            PiracyModule.safePhone = false;
                        }else if(error == PiracyCheckerError.USING_APP_IN_EMULATOR){
                            PiracyModule.safePhone = false;
                        }else if(error == PiracyCheckerError.THIRD_PARTY_STORE_INSTALLED){
                            PiracyModule.safePhone = false;
                        }else if(error == PiracyCheckerError.PIRATE_APP_INSTALLED){
                            PiracyModule.safePhone = false;
                        }

                        if(!initialized) {
                            initialized = true;
                            SoLoader.init(instance, false);
                            initializeFlipper(instance, getReactNativeHost().getReactInstanceManager());
                        }
                    }

                    @Override
                    public void b() {

                        PiracyModule.safePhone = true;

                        if(!initialized) {
                            initialized = true;
                            SoLoader.init(instance, false);
                            initializeFlipper(instance, getReactNativeHost().getReactInstanceManager());
                        }
                    }

                    // Applies the same four-error rule as the first callback.
                    @Override
                    public void c(PiracyCheckerError error) {

                        if(error == PiracyCheckerError.INVALID_INSTALLER_ID){
                            PiracyModule.safePhone = false;
                        }else if(error == PiracyCheckerError.USING_APP_IN_EMULATOR){
                            PiracyModule.safePhone = false;
                        }else if(error == PiracyCheckerError.THIRD_PARTY_STORE_INSTALLED){
                            PiracyModule.safePhone = false;
                        }else if(error == PiracyCheckerError.PIRATE_APP_INSTALLED){
                            PiracyModule.safePhone = false;
                        }

                        // Only the first callback to run repeats the initialization; the flag is
                        // never reset.
                        if(!initialized) {
                            initialized = true;
                            SoLoader.init(instance, false);
                            initializeFlipper(instance, getReactNativeHost().getReactInstanceManager());
                        }
                    }
                });

        piracyChecker.w();

    }

    private static void initializeFlipper(
            Context context, ReactInstanceManager instanceManager) {
    }

    /**
     * Shared across callbacks so the native initialization reruns at most once per process.
     */
    private static boolean initialized = false;
    private static MainApplication instance = null;

    private PiracyChecker piracyChecker;

}
