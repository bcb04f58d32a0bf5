/*
 * Stand-in for the app upgrade server, which cannot be had here. A plain JDK HttpServer on
 * 127.0.0.1 that answers POST application/app/getReleasesAppVersion?appId=... (the request that
 * app.upgrade.UpgradeChecker sends) from the releases it keeps in memory, choosing the newest
 * release of that appId. The app reaches it through the prefs key grape_setting.qt_server_url set
 * to url() (a base URL ending in "/"), with the GRAPE channel.
 *
 * Answers: {"code":200,"msg":"success","data":{shortVersion, version, forceUpdate, changeLog,
 * downloadPath}} for the newest release; {"code":404,...,"data":null} when the appId has none;
 * after setError(status) every request gets that HTTP status instead.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles every request on one shared instance, reading the error status and the release list
 * under the instance lock, so addRelease, clearReleases or setError may be called while requests
 * are being answered. The appId comes from the raw query first and falls back to an "appId" field
 * in the JSON body; an empty body counts as an empty object, and a body that is not a JSON object
 * gets 400. The newest release has the highest shortVersion, and ties go to the higher dotted
 * version name, compared part by part as numbers, so "1.10" beats "1.9". When both are equal, the
 * release added first is kept. shortVersion is sent back as a string.
 */
public final class UpgradeServer extends LoopbackServer {
    public static final String PATH = "/application/app/getReleasesAppVersion";

    private final List<Release> releases = new ArrayList<>();
    private int errorStatus;

    private UpgradeServer(HttpServer server) {
        super(server);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static UpgradeServer start(int port) throws IOException {
        HttpServer httpServer = bind(port);
        UpgradeServer upgradeServer = new UpgradeServer(httpServer);
        httpServer.createContext(PATH, upgradeServer::handle);
        httpServer.start();
        return upgradeServer;
    }

    /**
     * Adds a release of appId. shortVersion is the version code the app compares with its own,
     * version the dotted version name.
     */
    public synchronized void addRelease(String appId, int shortVersion, String version, boolean forceUpdate,
                                        String changeLog, String downloadPath) {
        releases.add(new Release(appId, shortVersion, version, forceUpdate, changeLog, downloadPath));
    }

    public synchronized void clearReleases() {
        releases.clear();
    }

    /** Makes every request fail with this HTTP status; 0 answers normally again. */
    public synchronized void setError(int status) {
        errorStatus = status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST only");
                return;
            }
            int error;
            synchronized (this) {
                error = errorStatus;
            }
            if (error != 0) {
                send(exchange, error, "text/plain", "error " + error);
                return;
            }

            String body = readBody(exchange.getRequestBody());
            JsonObject request;
            try {
                JsonElement parsed = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
                if (!parsed.isJsonObject()) {
                    send(exchange, 400, "text/plain", "body is not a JSON object");
                    return;
                }
                request = parsed.getAsJsonObject();
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", "body is not JSON");
                return;
            }

            String appId = queryParam(exchange.getRequestURI().getRawQuery(), "appId");
            if ((appId == null || appId.isEmpty()) && request.has("appId") && request.get("appId").isJsonPrimitive()) {
                appId = request.get("appId").getAsString();
            }
            if (appId == null || appId.isEmpty()) {
                send(exchange, 400, "text/plain", "appId missing");
                return;
            }

            Release newest = newest(appId);
            JsonObject answer = new JsonObject();
            if (newest == null) {
                answer.addProperty("code", 404);
                answer.addProperty("msg", "no release for " + appId);
                answer.add("data", null);
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("shortVersion", String.valueOf(newest.shortVersion));
                data.addProperty("version", newest.version);
                data.addProperty("forceUpdate", newest.forceUpdate);
                data.addProperty("changeLog", newest.changeLog);
                data.addProperty("downloadPath", newest.downloadPath);
                answer.addProperty("code", 200);
                answer.addProperty("msg", "success");
                answer.add("data", data);
            }
            sendJson(exchange, answer);
        } finally {
            exchange.close();
        }
    }

    private synchronized Release newest(String appId) {
        Release best = null;
        for (Release release : releases) {
            if (!release.appId.equals(appId)) {
                continue;
            }
            if (best == null || release.shortVersion > best.shortVersion
                    || (release.shortVersion == best.shortVersion && compareNames(release.version, best.version) > 0)) {
                best = release;
            }
        }
        return best;
    }

    // Compares dotted version names part by part as numbers; a missing or non-numeric part counts as 0.
    private static int compareNames(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Long.compare(part(left, i), part(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Long.parseLong(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static final class Release {
        final String appId;
        final int shortVersion;
        final String version;
        final boolean forceUpdate;
        final String changeLog;
        final String downloadPath;

        Release(String appId, int shortVersion, String version, boolean forceUpdate, String changeLog,
                String downloadPath) {
            this.appId = appId;
            this.shortVersion = shortVersion;
            this.version = version;
            this.forceUpdate = forceUpdate;
            this.changeLog = changeLog;
            this.downloadPath = downloadPath;
        }
    }
}
