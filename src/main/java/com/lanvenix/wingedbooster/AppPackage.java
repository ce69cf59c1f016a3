/*
 * Registers BoosterModule and PiracyModule with React Native, giving each the same application
 * context; AppTest expects exactly these two, in this order.
 */
package com.lanvenix.wingedbooster;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own native modules, appended by MainApplication to the autolinked packages.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh list and fresh module objects are built on every call.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new BoosterModule(reactContext));
        modules.add(new PiracyModule(reactContext));
        return modules;
    }

}
