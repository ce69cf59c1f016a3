// Stand-in for the Chartboost ad service: no ad ever shows here, so Back is always declined.
package com.chartboost.sdk;

public class Chartboost {
    public static boolean onBackPressed() {
        return false;
    }
}
