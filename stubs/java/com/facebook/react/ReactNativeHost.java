// Stand-in for React Native's host: makes one ReactInstanceManager from getPackages().
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected abstract String getJSMainModuleName();

    public synchronized ReactInstanceManager getReactInstanceManager() {
        // Unlike React Native, this stub builds the manager without ever reading
        // getJSMainModuleName or getUseDeveloperSupport.
        if (reactInstanceManager == null)
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        return reactInstanceManager;
    }
}
