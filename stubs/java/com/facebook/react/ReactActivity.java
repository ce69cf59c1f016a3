// Stand-in for React Native's host: the activity opens its main component and passes resume,
// pause and destroy on to the modules' lifecycle listeners.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike React Native, no root view is made or set as content; only the manager is started
        // with the component name.
        getReactInstanceManager().startReactApplication(getMainComponentName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().getCurrentReactContext().onHostResume();
    }

    @Override
    protected void onPause() {
        getReactInstanceManager().getCurrentReactContext().onHostPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getReactInstanceManager().getCurrentReactContext().onHostDestroy();
        super.onDestroy();
    }
}
