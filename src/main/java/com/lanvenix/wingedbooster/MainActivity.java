/*
 * Hosts the React Native component "WingedBooster" and lets Chartboost handle back presses first.
 * onCreate passes null, so saved state is never restored.
 */
package com.lanvenix.wingedbooster;

import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "WingedBooster";
    }

    @Override
    public void onBackPressed() {
        if (Chartboost.onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
    }

}
