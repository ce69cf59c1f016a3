// Stand-in for React Native's bridge: a native module that the JavaScript finds by name, and that
// the host initializes once it is built.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();
}
