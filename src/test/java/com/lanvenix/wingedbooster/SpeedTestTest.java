/*
 * Runs whole speed tests through BoosterModule against a local HTTP server from SpeedTestServer.
 * Each test polls GetSpeedTestInfo until the status reaches the stage it waits for. The
 * wingedbooster.speedtest property sets the base address the hosts handler reads. Some tests point
 * it at a port with nothing listening or at the local server, and stop puts it back. Every test
 * ends by stopping the run and the server, so no run or port carries into the next test.
 */
package com.lanvenix.wingedbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import speedtest.SpeedTestServer;

/** Job 11: the staged speed test against the speed-test server replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    private static final String SETTING = "wingedbooster.speedtest";
    /**
     * The property as the test JVM had it, read when each test instance is built, so stop can
     * restore it.
     */
    private final String address = System.getProperty(SETTING);
    private HttpServer server;

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop() throws Exception {
        // Stopping first keeps a still-running stage from reporting into the next test.
        Phone.call("BoosterModule", "StopSpeedTest");
        System.setProperty(SETTING, address);
        if (server != null)
            server.stop(0);
    }

    private static JSONObject info() throws Exception {
        return new JSONObject((String) Phone.call("BoosterModule", "GetSpeedTestInfo")[0]);
    }

    /** Polls GetSpeedTestInfo until the status is one of these, for at most 40 s. */
    private static JSONObject awaitStatus(String... statuses) throws Exception {
        // Polls every 100 ms; the sleep is the loop's update step, so the first check happens at
        // once.
        for (long end = System.currentTimeMillis() + 40_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            JSONObject info = info();
            if (Arrays.asList(statuses).contains(info.getString("status")))
                return info;
        }
        // One last read names the status that was still current at the timeout.
        throw new AssertionError("status still " + info().getString("status"));
    }

    /** Serves the client near Berlin at the given port, with these server entries. */
    private void serve(int port, String... servers) throws Exception {
        // With no entries the stock list file is served, resolved against the working directory;
        // otherwise a temp file wraps them in settings and servers elements, which the hosts
        // handler's element regexes see through.
        Path list = Paths.get("stubs/server/speedtest/servers.xml");
        if (servers.length > 0) {
            list = Files.createTempFile("servers", ".xml");
            Files.write(list, ("<settings><servers>\n" + String.join("\n", servers) + "\n</servers></settings>").getBytes());
        }
        // The client sits at latitude 52.52, longitude 13.40, the point distances to servers are
        // measured from.
        server = SpeedTestServer.start(port, 52.52, 13.40, list);
    }

    private static String entry(String url, double lat, double lon, String host) {
        // Carries all seven attributes the hosts handler keeps, plus id; sponsor repeats the url
        // so entries differ.
        return "<server url=\"" + url + "\" lat=\"" + lat + "\" lon=\"" + lon + "\" name=\"n\" country=\"c\" cc=\"cc\" sponsor=\""
                + url + "\" id=\"1\" host=\"" + host + "\"/>";
    }

    private static int freePort() throws Exception {
        // Port 0 asks the system for a free port; the socket closes at once, so nothing listens
        // there until a server is started on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void aWholeRunMeasuresPingDownloadAndUpload() throws Exception {
        serve(8080);
        Phone.call("BoosterModule", "StartSpeedTest");
        // Every terminal status is awaited, so a failure reports its own status instead of a 40 s
        // timeout.
        JSONObject info = awaitStatus("done", "failed", "ping_failed", "download_failed", "upload_failed", "last_step_failed");
        assertEquals("done", info.getString("status"));
        assertTrue(info.getDouble("final_ping") > 0);
        // Rates arrive as strings such as 12.3 Mbps; the unit is cut off before parsing.
        assertTrue(Double.parseDouble(info.getString("final_download_rate").replace(" Mbps", "")) > 0);
        assertTrue(Double.parseDouble(info.getString("final_upload_rate").replace(" Mbps", "")) > 0);
    }

    @Test
    public void unreachableHostsFailAndTellTheJavaScript() throws Exception {
        // Nothing listens on this port, so reading the client config fails.
        System.setProperty(SETTING, "http://127.0.0.1:" + freePort());
        Phone.call("BoosterModule", "StartSpeedTest");
        awaitStatus("failed");
        // The first event sent to the JavaScript carries the hosts status, false.
        assertEquals("onGetSpeedTestHostsStatus false", Phone.reactContext().getSentEvents().get(0));
    }

    @Test
    public void stoppingDuringPingStartsNoLaterStage() throws Exception {
        serve(8080);
        Phone.call("BoosterModule", "StartSpeedTest");
        awaitStatus("ping_started");
        Phone.call("BoosterModule", "StopSpeedTest");
        assertEquals("stopped", info().getString("status"));
        // The stopped run's ping still ends, and its late callback only marks the run failed.
        JSONObject info = awaitStatus("ping_failed");
        assertEquals("fail", info.getString("download_rate"));
    }

    @Test
    public void theNearestServerIsPicked() throws Exception {
        // The far entry lies near -33.87, 151.21, while the near one at 52.40, 13.06 is within
        // half a degree of the client.
        serve(8080, entry("http://127.0.0.1:8080/far/upload.php", -33.87, 151.21, "127.0.0.1:8080"),
                entry("http://127.0.0.1:8080/speedtest/upload.php", 52.40, 13.06, "127.0.0.1:8080"));
        Phone.call("BoosterModule", "StartSpeedTest");
        // Reaching upload_started or done means ping and download have already finished.
        JSONObject info = awaitStatus("upload_started", "done");
        assertTrue(info.getDouble("final_ping") > 0);
        assertTrue(info.getDouble("download_rate") > 0);
    }

    @Test
    public void whenPingFailsTheModuleTimesHttpConnectsInstead() throws Exception {
        int port = freePort();
        // Both documents and the single entry use the same free port, so the hosts and the
        // measured server are one local server.
        System.setProperty(SETTING, "http://127.0.0.1:" + port);
        serve(port, entry("http://127.0.0.1:" + port + "/speedtest/upload.php", 52.52, 13.40, "127.0.0.1:" + port));
        Phone.call("BoosterModule", "StartSpeedTest");
        JSONObject info = awaitStatus("upload_started", "done");
        assertTrue(info.getDouble("final_ping") > 0);
        assertTrue(info.getDouble("download_rate") > 0);
    }
}
