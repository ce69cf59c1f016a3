// Stand-in for React Native's bridge: the JavaScript callback a bridge method answers through.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
