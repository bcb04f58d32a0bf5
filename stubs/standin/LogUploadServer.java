/*
 * Stand-in for the log token server and the log upload server, which cannot be had here. A plain
 * JDK HttpServer on 127.0.0.1 that answers the two requests of the app's log upload
 * (app.common.LogManager):
 *   POST oauth/token/requestClientToken, JSON {clientId, clientSecret, scoped}
 *     -> {"code":1001,"success":true,"msg":"success","data":{"access_token":<new token>}}
 *   POST api/uploadLogs, multipart/form-data with the zip in "file_data" (and "source"), header
 *     Authorization = an issued token
 *     -> stores the zip in the store folder and answers
 *        {"code":200,"success":true,"msg":"success","data":{"cdnPath":<absolute path of the stored file>}};
 *        an unknown token gets HTTP 401, a request without file_data HTTP 400.
 * The app reaches it through the prefs key grape_setting.log_server_url set to url() (a base URL
 * ending in "/"). After setError(status) every request gets that HTTP status instead.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class LogUploadServer extends LoopbackServer {
    public static final String TOKEN_PATH = "/oauth/token/requestClientToken";
    public static final String UPLOAD_PATH = "/api/uploadLogs";

    private final Set<String> tokens = new HashSet<>();
    private final List<File> stored = new ArrayList<>();
    private File storeDir;
    private int errorStatus;

    private LogUploadServer(HttpServer server, File storeDir) {
        super(server);
        this.storeDir = storeDir;
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. Uploads go to a new temp folder. */
    public static LogUploadServer start(int port) throws IOException {
        HttpServer httpServer = bind(port);
        LogUploadServer logServer = new LogUploadServer(httpServer, Files.createTempDirectory("log-upload").toFile());
        httpServer.createContext(TOKEN_PATH, logServer::handleToken);
        httpServer.createContext(UPLOAD_PATH, logServer::handleUpload);
        httpServer.start();
        return logServer;
    }

    /** The folder uploaded zips are stored in. */
    public synchronized void setStoreDir(File dir) {
        storeDir = dir;
    }

    public synchronized File storeDir() {
        return storeDir;
    }

    /** The stored uploads, oldest first. */
    public synchronized List<File> storedFiles() {
        return new ArrayList<>(stored);
    }

    /** Makes every request fail with this HTTP status; 0 answers normally again. */
    public synchronized void setError(int status) {
        errorStatus = status;
    }

    private synchronized int error() {
        return errorStatus;
    }

    private void handleToken(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST only");
                return;
            }
            if (error() != 0) {
                send(exchange, error(), "text/plain", "error " + error());
                return;
            }
            readBody(exchange.getRequestBody());
            String token = UUID.randomUUID().toString().replace("-", "");
            synchronized (this) {
                tokens.add(token);
            }
            JsonObject data = new JsonObject();
            data.addProperty("access_token", token);
            sendJson(exchange, answer(1001, data));
        } finally {
            exchange.close();
        }
    }

    private void handleUpload(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST only");
                return;
            }
            if (error() != 0) {
                send(exchange, error(), "text/plain", "error " + error());
                return;
            }
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            boolean known;
            synchronized (this) {
                known = token != null && tokens.contains(token);
            }
            if (!known) {
                send(exchange, 401, "text/plain", "unknown token");
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = boundaryOf(contentType);
            if (boundary == null) {
                send(exchange, 400, "text/plain", "not multipart/form-data");
                return;
            }
            Part file = null;
            for (Part part : parts(exchange.getRequestBody().readAllBytes(), boundary)) {
                if ("file_data".equals(part.name)) {
                    file = part;
                }
            }
            if (file == null) {
                send(exchange, 400, "text/plain", "file_data missing");
                return;
            }
            File target;
            synchronized (this) {
                storeDir.mkdirs();
                String name = file.fileName == null || file.fileName.isEmpty() ? "upload.zip" : new File(file.fileName).getName();
                target = new File(storeDir, System.currentTimeMillis() + "-" + name);
                Files.write(target.toPath(), file.content);
                stored.add(target);
            }
            JsonObject data = new JsonObject();
            data.addProperty("cdnPath", target.getAbsolutePath());
            sendJson(exchange, answer(200, data));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject answer(int code, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("success", true);
        answer.addProperty("msg", "success");
        answer.add("data", data);
        return answer;
    }

    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String trimmed = param.trim();
            if (trimmed.startsWith("boundary=")) {
                String value = trimmed.substring("boundary=".length());
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    // Splits a multipart body into its parts: each starts after "--boundary\r\n", has headers up to an
    // empty line and content up to "\r\n--boundary".
    private static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int afterDelimiter = start + delimiter.length;
            if (afterDelimiter + 2 <= body.length && body[afterDelimiter] == '-' && body[afterDelimiter + 1] == '-') {
                break;
            }
            int headersStart = afterDelimiter + 2;
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (headersEnd < 0) {
                break;
            }
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = indexOf(body, next, contentStart);
            if (contentEnd < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            parts.add(new Part(headers, content));
            start = contentEnd + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static final class Part {
        final String name;
        final String fileName;
        final byte[] content;

        Part(String headers, byte[] content) {
            this.content = content;
            String partName = null;
            String partFileName = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) {
                    continue;
                }
                for (String param : line.split(";")) {
                    String trimmed = param.trim();
                    if (trimmed.startsWith("name=")) {
                        partName = unquote(trimmed.substring("name=".length()));
                    } else if (trimmed.startsWith("filename=")) {
                        partFileName = unquote(trimmed.substring("filename=".length()));
                    }
                }
            }
            this.name = partName;
            this.fileName = partFileName;
        }

        private static String unquote(String value) {
            return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
        }
    }
}
