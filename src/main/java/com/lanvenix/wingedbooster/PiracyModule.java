/*
 * Exposes the static safePhone flag to JavaScript as the native module "PiracyModule", through a
 * blocking synchronous method that passes the current value to a callback.
 */
package com.lanvenix.wingedbooster;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PiracyModule extends ReactContextBaseJavaModule {

    /**
     * Written only by MainApplication's piracy-check callbacks; reads false until one of them sets
     * it true.
     */
    public static boolean safePhone = false;

    PiracyModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "PiracyModule";
    }

    /**
     * Reads the flag at call time, so a call made before any check callback has run reports false.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void IsSafePhone(Callback callback) {
        callback.invoke(safePhone);
    }

}
