// Working replacement for the speed-test servers, on this machine (JDK only): the client config with
// the location it is given, the server list from servers.xml beside this file, test files of random
// bytes under /speedtest/ and POST bodies there read whole.
// Run from the project's root: java stubs/server/speedtest/SpeedTestServer.java [port lat lon list]
package speedtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.Executors;

public class SpeedTestServer {

    public static HttpServer start(int port, double lat, double lon, Path serverList) throws IOException {
        // Unlike the real config, this gives only the client element, with a fixed loopback IP and
        // ISP; the server, download and upload settings are absent.
        byte[] config = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<client ip=\"127.0.0.1\" lat=\""
                + lat + "\" lon=\"" + lon + "\" isp=\"loopback\"/>\n</settings>\n").getBytes(StandardCharsets.UTF_8);
        byte[] servers = Files.readAllBytes(serverList);
        // A quarter of a byte a pixel keeps the downloads short on loopback.
        byte[] large = new byte[4000 * 4000 / 4], small = new byte[3000 * 3000 / 4];
        new Random().nextBytes(large);
        new Random().nextBytes(small);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/speedtest-config.php", exchange -> send(exchange, 200, config));
        server.createContext("/speedtest-servers-static.php", exchange -> send(exchange, 200, servers));
        server.createContext("/speedtest/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST"))
                send(exchange, 200, ("size=" + exchange.getRequestBody().readAllBytes().length).getBytes(StandardCharsets.UTF_8));
            else if (path.endsWith("/random4000x4000.jpg"))
                send(exchange, 200, large);
            else if (path.endsWith("/random3000x3000.jpg"))
                send(exchange, 200, small);
            else
                send(exchange, 404, new byte[0]);
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        double lat = args.length > 2 ? Double.parseDouble(args[1]) : 52.52, lon = args.length > 2 ? Double.parseDouble(args[2]) : 13.40;
        Path list = Paths.get(args.length > 3 ? args[3] : "stubs/server/speedtest/servers.xml");
        start(port, lat, lon, list);
        System.out.println("speed-test server on 127.0.0.1:" + port + ", client at " + lat + "," + lon + ", servers from " + list);
    }
}
