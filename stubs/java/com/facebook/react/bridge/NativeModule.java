// Stand-in for React Native's bridge: a native module that the JavaScript finds by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
