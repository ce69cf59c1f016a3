/*
 * Fetches two XML documents on its own thread and pulls attributes out with regular expressions
 * rather than an XML parser. The first client element gives the phone's latitude and longitude.
 * Every server element becomes one numbered entry in two maps that share the same index. Once run
 * has called back, the getters hand out these maps and coordinates. BoosterModule is called once,
 * with true only when both documents were read and parsed.
 */
package com.lanvenix.wingedbooster;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the phone's own location from the speed-test client config and the test servers from the
 * server list, then reports to BoosterModule. The system property wingedbooster.speedtest replaces
 * the address both documents are read from.
 */
public class SpeedTestHostsHandler extends Thread {

    /**
     * Matches name="value" pairs; a value cannot hold a double quote, and XML entities are left as
     * written.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final BoosterModule boosterModule;
    /**
     * Indexes count from 0 in document order; the same index keys the url here and the other
     * attributes in mapValue.
     */
    private final HashMap<Integer, String> mapKey = new HashMap<>();
    private final HashMap<Integer, List<String>> mapValue = new HashMap<>();
    private double selfLat = 0;
    private double selfLon = 0;

    public SpeedTestHostsHandler(BoosterModule boosterModule) {
        this.boosterModule = boosterModule;
    }

    public HashMap<Integer, String> getMapKey() {
        return mapKey;
    }

    /**
     * Index to [lat, lon, name, country, cc, sponsor, host].
     */
    public HashMap<Integer, List<String>> getMapValue() {
        return mapValue;
    }

    public double getSelfLat() {
        return selfLat;
    }

    public double getSelfLon() {
        return selfLon;
    }

    /**
     * Reads the whole body into memory and decodes it as UTF-8, whatever charset the server
     * declares.
     */
    private static String read(String address) throws Exception {
        try (InputStream inputStream = new URL(address).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            inputStream.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /**
     * The attributes of each element with the given tag, in document order.
     */
    private static List<HashMap<String, String>> elements(String document, String tag) {
        List<HashMap<String, String>> found = new ArrayList<>();
        // The tag must be followed by whitespace, so server does not match the <servers> wrapper,
        // and everything up to the first > is scanned, so a self-closing slash is ignored: <server
        // url="u" lat="1"/> gives {url=u, lat=1}.
        Matcher element = Pattern.compile("<" + tag + "\\s([^>]*)>").matcher(document);
        while (element.find()) {
            HashMap<String, String> attributes = new HashMap<>();
            Matcher attribute = ATTRIBUTE.matcher(element.group(1));
            // A repeated attribute keeps its last value.
            while (attribute.find())
                attributes.put(attribute.group(1), attribute.group(2));
            found.add(attributes);
        }
        return found;
    }

    @Override
    public void run() {
        String base = System.getProperty("wingedbooster.speedtest", "https://www.speedtest.net");
        try {
            // get(0) throws when the config has no client element, and parseDouble throws on a
            // missing lat or lon; both land in the catch and report false.
            HashMap<String, String> client = elements(read(base + "/speedtest-config.php"), "client").get(0);
            selfLat = Double.parseDouble(client.get("lat"));
            selfLon = Double.parseDouble(client.get("lon"));
            int index = 0;
            // A missing server attribute becomes a null in the list, not an error, since only the
            // client's coordinates are parsed here.
            for (HashMap<String, String> server : elements(read(base + "/speedtest-servers-static.php"), "server")) {
                mapKey.put(index, server.get("url"));
                mapValue.put(index++, Arrays.asList(server.get("lat"), server.get("lon"), server.get("name"),
                        server.get("country"), server.get("cc"), server.get("sponsor"), server.get("host")));
            }
        } catch (Exception e) {
            // Entries added before the failure stay in the maps, but the callback reports false.
            boosterModule.onGetSpeedTestHostsDone(getId(), false);
            return;
        }
        boosterModule.onGetSpeedTestHostsDone(getId(), true);
    }

}
