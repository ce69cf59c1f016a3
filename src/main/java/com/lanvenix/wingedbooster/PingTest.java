/*
 * Runs the system ping against one host on its own thread. While it runs, it keeps the latest
 * reply time and also reads the summary's average. When it ends, it calls BoosterModule once,
 * saying whether an average was read and ping exited with status 0. getCurrentPing follows each
 * reply as it arrives, and getFinalPing holds the average once the callback has come.
 */
package com.lanvenix.wingedbooster;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings the test server with the system's ping, then reports to BoosterModule. Times are in ms.
 */
public class PingTest extends Thread {

    /**
     * A reply line such as time=12.4 ms gives 12.4. In a summary such as min/avg/max/mdev =
     * 10.1/12.4/15.0/1.2 ms, AVERAGE skips the first number and captures the second, 12.4.
     */
    private static final Pattern REPLY = Pattern.compile("time=([0-9.]+)");
    private static final Pattern AVERAGE = Pattern.compile("= [0-9.]+/([0-9.]+)/");

    private final String host;
    private final String downloadAddr;
    private final int count;
    private final BoosterModule boosterModule;
    private double currentPing = 0;
    /**
     * The average reply time; BoosterModule sets it itself when it times HTTP connects instead.
     */
    public double pingTime = 0;

    public PingTest(String host, String downloadAddr, int count, BoosterModule boosterModule) {
        this.host = host;
        this.downloadAddr = downloadAddr;
        this.count = count;
        this.boosterModule = boosterModule;
    }

    public double getCurrentPing() {
        return currentPing;
    }

    public double getFinalPing() {
        return pingTime;
    }

    @Override
    public void run() {
        boolean answered = false;
        try {
            // Merging stderr into stdout lets one reader drain everything, so ping cannot stall on
            // a full error pipe; the loop ends when ping closes its output.
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), host)
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher reply = REPLY.matcher(line);
                    Matcher average = AVERAGE.matcher(line);
                    // Reply lines are tested first, so only a line without time= can set the
                    // average and mark the run answered.
                    if (reply.find())
                        currentPing = Double.parseDouble(reply.group(1));
                    else if (average.find()) {
                        pingTime = Double.parseDouble(average.group(1));
                        answered = true;
                    }
                }
            }
            // A summary alone is not enough: a nonzero exit turns the result false even after an
            // average was read.
            answered &= process.waitFor() == 0;
        } catch (Exception e) {
            answered = false;
        }
        // Reached on success and on every exception; the thread id names which thread finished,
        // and downloadAddr is handed back unchanged.
        boosterModule.onPingTestDone(getId(), answered, downloadAddr);
    }

}
