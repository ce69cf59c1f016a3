// Stand-in for React Native's bridge: the application's context with the built modules, their
// lifecycle listeners, and the events sent to the JavaScript (kept in order until read).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<LifecycleEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> sentEvents = new CopyOnWriteArrayList<>();
    private final RCTDeviceEventEmitter emitter = (eventName, data) -> sentEvents.add(eventName + " " + data);

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public List<NativeModule> getNativeModules() {
        return nativeModules;
    }

    public List<String> getSentEvents() {
        return sentEvents;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Unlike React Native, any interface but RCTDeviceEventEmitter fails this cast with
     * ClassCastException; emitted events only go into sentEvents as name and data joined by a
     * space.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }

    public void onHostResume() {
        for (LifecycleEventListener listener : listeners) listener.onHostResume();
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : listeners) listener.onHostPause();
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : listeners) listener.onHostDestroy();
    }
}
