/*
 * Checks PiracyModule.IsSafePhone with one failing condition at a time: a missing installer, two
 * listed packages and an emulator fingerprint. Each check reruns MainApplication.onCreate on the
 * phone's current state. It then reads the first value IsSafePhone hands its Callback.
 */
package com.lanvenix.wingedbooster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Job 3: MainApplication's piracy check, read through PiracyModule.IsSafePhone. */
@RunWith(RobolectricTestRunner.class)
public class PiracyTest {

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs MainApplication's check again on the phone as it is now. */
    private static Object checkedPhoneIsSafe() throws Exception {
        Phone.app().onCreate();
        return Phone.call("PiracyModule", "IsSafePhone")[0];
    }

    private static void installFromPlay() {
        // Records the store package as this app's installer, the state the passing case needs.
        Phone.app().getPackageManager().setInstallerPackageName(Phone.app().getPackageName(), "com.android.vending");
    }

    @Test
    public void aCleanPhoneWithTheAppFromGooglePlayIsSafe() throws Exception {
        installFromPlay();
        assertEquals(true, checkedPhoneIsSafe());
    }

    @Test
    public void everyFailedCheckMakesThePhoneUnsafe() throws Exception {
        // Read without rerunning onCreate, so this is the check made at startup, when no installer
        // was set.
        assertEquals("no installer", false, Phone.call("PiracyModule", "IsSafePhone")[0]);
        installFromPlay();
        // Each listed package is installed, checked and deleted again, so only one condition fails
        // at each check.
        Phone.install("com.chelpus.lackypatch", "Patcher", false, false);
        assertEquals("pirate app", false, checkedPhoneIsSafe());
        shadowOf(Phone.app().getPackageManager()).deletePackage("com.chelpus.lackypatch");
        Phone.install("cm.aptoide.pt", "Store", false, false);
        assertEquals("third-party store", false, checkedPhoneIsSafe());
        shadowOf(Phone.app().getPackageManager()).deletePackage("cm.aptoide.pt");
        // Set last, with the installer still recorded and both packages gone.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertEquals("emulator", false, checkedPhoneIsSafe());
    }
}
