/*
 * Serves fixed byte bodies by path from a JDK HttpServer bound to the loopback address on a free
 * port. start() binds the server and installs a single handler for every path, which looks the
 * request path up in a shared map. serve() adds or replaces a body and returns the full URL, and
 * it can be called after start. stop() shuts the server down at once.
 */
package support;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Serves fixed bytes by path on 127.0.0.1 (404 for other paths), for downloads the app makes. */
public final class DeviceHttp {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private DeviceHttp(HttpServer server) {
        this.server = server;
    }

    public static DeviceHttp start() throws IOException {
        // Port 0 lets the system pick a free port, read back in serve(); a backlog of 0 leaves the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        DeviceHttp http = new DeviceHttp(server);
        server.createContext("/", exchange -> {
            // The lookup uses only the path, so a query string does not affect which body is
            // served.
            byte[] body = http.files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body, which the 404 case needs; the 200
            // case declares the exact byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Closing the exchange ends the response in both cases, including the 404 that never
            // opened a body stream.
            exchange.close();
        });
        server.start();
        return http;
    }

    /** Serves body at path and returns its URL. */
    public String serve(String path, byte[] body) {
        // The map is concurrent because requests are handled on the server's own threads while
        // tests call serve().
        files.put(path, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
