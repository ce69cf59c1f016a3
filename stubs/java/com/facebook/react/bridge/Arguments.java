// Stand-in for React Native's bridge: makes the maps handed to the JavaScript.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
