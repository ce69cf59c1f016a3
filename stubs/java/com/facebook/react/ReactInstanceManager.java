// Stand-in for React Native's host: builds the context and the modules of every package when an
// activity opens a component, and initializes each module.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private ReactApplicationContext currentReactContext;
    private String mainComponentName;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    /**
     * Unlike React Native, which creates the context in the background, this builds it at once on
     * the caller's thread; a later call only records the new name.
     */
    void startReactApplication(String componentName) {
        mainComponentName = componentName;
        if (currentReactContext != null)
            return;
        ReactApplicationContext context = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages)
            context.getNativeModules().addAll(reactPackage.createNativeModules(context));
        for (NativeModule module : context.getNativeModules())
            module.initialize();
        currentReactContext = context;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }
}
