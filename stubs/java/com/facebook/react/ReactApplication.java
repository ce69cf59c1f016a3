// Stand-in for React Native's host (the real bridge needs Android's native JavaScript engine):
// an application that owns a ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
