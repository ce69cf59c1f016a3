/*
 * Plays the JavaScript side from a script. After setting up MainActivity, it prints the
 * application, the component and the module names. It then runs each line of the file named by the
 * calls property. A line can change the phone through Phone, sleep, press back, or call a bridge
 * method written as Module.method followed by its words. After each line it idles the main looper.
 * It then prints and clears the events sent to the JavaScript, the activities started, a kill of
 * the app's own process and the background kills, so each report belongs to that line.
 */
package com.lanvenix.wingedbooster;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The README's start: it plays the JavaScript's part. Robolectric starts the app from its
 * manifest; this opens MainActivity, then does each line of the file named by -Dcalls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Kills.class, Phone.Levels.class, Phone.Networks.class})
public class Start {

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        ReactInstanceManager manager = ((MainApplication) Phone.app()).getReactNativeHost().getReactInstanceManager();
        List<String> modules = new ArrayList<>();
        for (NativeModule module : manager.getCurrentReactContext().getNativeModules())
            modules.add(module.getName());
        System.out.println("started " + Phone.app().getClass().getSimpleName() + "; " + activity.get().getClass().getSimpleName()
                + " opened " + manager.getMainComponentName() + " with modules " + modules);
        // The calls property must be set, since Paths.get throws on null.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+");
            // A blank line splits into one empty word, and # starts a comment; both are skipped.
            if (words[0].isEmpty() || words[0].startsWith("#"))
                continue;
            System.out.println("> " + line.trim());
            // Flags are any later words, so install com.example.racer Racer game installs a game.
            List<String> flags = Arrays.asList(words);
            switch (words[0]) {
                case "install":
                    Phone.install(words[1], words[2], flags.contains("game"), flags.contains("system"));
                    break;
                case "battery":
                    Phone.battery(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                    break;
                case "wifi":
                    Phone.wifi(Integer.parseInt(words[1]));
                    break;
                case "memory":
                    Phone.memory(Long.parseLong(words[1]), Long.parseLong(words[2]));
                    break;
                case "sleep":
                    Thread.sleep(Long.parseLong(words[1]));
                    break;
                case "back":
                    activity.get().onBackPressed();
                    System.out.println("activity finishing: " + activity.get().isFinishing());
                    break;
                default:
                    // BoosterModule.StartGame com.example.racer splits into module and method, and
                    // the remaining words become the String parameters.
                    String[] call = words[0].split("\\.");
                    Object[] answer = Phone.call(call[0], call[1], Arrays.copyOfRange(words, 1, words.length));
                    // Null when the method gave its Callback nothing during the call, so nothing
                    // is printed.
                    if (answer != null)
                        System.out.println(words[0] + " -> " + show(answer));
            }
            // Runs broadcasts and posts queued on the main looper, so their effects are reported
            // with this line.
            shadowOf(Looper.getMainLooper()).idle();
            for (String event : Phone.reactContext().getSentEvents())
                System.out.println("event to JavaScript: " + event);
            // Cleared so each event is printed only once, under the line that caused it.
            Phone.reactContext().getSentEvents().clear();
            for (Intent started; (started = shadowOf(Phone.app()).getNextStartedActivity()) != null; )
                System.out.println("activity started: " + started.getComponent().flattenToShortString() + " flags 0x" + Integer.toHexString(started.getFlags()));
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("the app ended its own process");
                // Cleared so the same kill is not reported again after the next line.
                ShadowProcess.clearKilledProcesses();
            }
            if (!Phone.Kills.killed.isEmpty())
                System.out.println("background processes killed: " + Phone.Kills.killed);
            Phone.Kills.killed.clear();
        }
    }

    /** As the JavaScript would show it: whole numbers without a fraction. */
    private static String show(Object[] answer) {
        List<String> shown = new ArrayList<>();
        for (Object value : answer)
            shown.add(value instanceof Double && (Double) value == Math.rint((Double) value) ? String.valueOf(((Double) value).longValue()) : String.valueOf(value));
        return String.join(" ", shown);
    }
}
