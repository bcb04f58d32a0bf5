/*
 * Calls XSNetworkApi from a WebPage against a JDK HttpServer on the loopback address, which
 * records the last request's method, URI, body and X-Token header and answers every path with a
 * JSON object echoing the method. Each test starts a call with callAsync, waits with result, then
 * compares the reply with what the server recorded. One test also calls HttpHelper.downloadFile
 * directly with a FileDownloadListener to show that two downloads of the same directory get
 * separate files, and the last checks that bad arguments and unreachable servers come back as
 * failures rather than hanging.
 */
package web;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.HttpHelper;
import app.webbridge.FileDownloadListener;
import f.j.e.dialog.ProgressDialog;
import support.WebPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: XSNetworkApi as the page calls it, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.Recorder.class)
public class NetworkApiTest {
    private HttpServer server;
    private String base;
    /**
     * volatile because the server's handler thread writes these while the test thread reads them
     * after result returns.
     */
    private volatile String seen;
    private volatile String token;

    @Before
    public void serve() throws Exception {
        // Port 0 picks a free port; backlog 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is read fully before answering, so seen has the form METHOD URI body, with
            // a trailing space when the body is empty.
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            // Only the first X-Token value is kept; it is null when the request has none.
            token = ex.getRequestHeaders().getFirst("X-Token");
            seen = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8");
            // Every path gets status 200 with a body such as {"echo":"GET"}, so a downloaded file
            // has that text as its content.
            byte[] out = ("{\"echo\":\"" + ex.getRequestMethod() + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // base ends with a slash so tests append paths directly.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        // Stops at once without waiting for exchanges in progress.
        server.stop(0);
    }

    @Test
    public void getAnswersThroughTheCallback() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        String stub = page.callAsync("XSNetworkApi.request",
                "{\"url\":\"" + base + "api\",\"method\":\"GET\",\"params\":{\"q\":\"1\"}}");
        JsonObject result = page.result(stub);
        assertEquals(0, result.get("code").getAsInt());
        assertEquals("GET", result.getAsJsonObject("data").get("echo").getAsString());
        // GET params become the query string ?q=1 and the body stays empty, leaving the trailing
        // space.
        assertEquals("GET /api?q=1 ", seen);
    }

    @Test
    public void postSendsTheParamsAsJson() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        String stub = page.callAsync("XSNetworkApi.request",
                "{\"url\":\"" + base + "api\",\"method\":\"POST\",\"params\":{\"a\":\"b\"}}");
        JsonObject result = page.result(stub);
        assertEquals("POST", result.getAsJsonObject("data").get("echo").getAsString());
        // POST params are sent as the JSON body rather than in the query.
        assertEquals("POST /api {\"a\":\"b\"}", seen);
    }

    @Test
    public void downloadFileWritesTheFile() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        String stub = page.callAsync("XSNetworkApi.downloadFile", "{\"fileUrl\":\"" + base + "report.txt\"}");
        JsonObject result = page.result(stub);
        assertEquals(0, result.get("code").getAsInt());
        File file = new File(result.getAsJsonObject("data").get("path").getAsString());
        // The saved file holds the server's reply verbatim, and its name keeps the URL's .txt
        // extension.
        assertEquals("{\"echo\":\"GET\"}", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(file.getName().endsWith(".txt"));
    }

    @Test
    public void uploadFileSendsTheFile() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        File file = new File(page.activity.getCacheDir(), "a.txt");
        Files.write(file.toPath(), "file text".getBytes(StandardCharsets.UTF_8));
        // filePath points at the file just written in the cache directory; params travel as extra
        // parts of the multipart body.
        String stub = page.callAsync("XSNetworkApi.uploadFile", "{\"url\":\"" + base + "up\",\"fileKey\":\"file\","
                + "\"fileName\":\"a.txt\",\"filePath\":\"" + file.getAbsolutePath() + "\",\"params\":{\"k\":\"v\"}}");
        assertEquals(0, page.result(stub).get("code").getAsInt());
        assertTrue(seen, seen.startsWith("POST /up "));
        // The multipart part uses fileKey as its name and fileName as its filename, with the
        // file's bytes as content.
        assertTrue(seen, seen.contains("name=\"file\"; filename=\"a.txt\"") && seen.contains("file text"));
        assertTrue(seen, seen.contains("name=\"k\"") && seen.contains("v"));
    }

    @Test
    public void getNetworkTypeAnswers() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        ConnectivityManager cm = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network set on the shadow is reported as type wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String stub = page.callAsync("XSNetworkApi.getNetworkType", "{}");
        assertEquals("wifi", page.result(stub).getAsJsonObject("data").get("type").getAsString());
    }

    @Test
    public void requestWithoutMethodOrParamsPostsAnEmptyObject() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        page.result(page.callAsync("XSNetworkApi.request", "{\"url\":\"" + base + "api\"}"));
        // With no method the request is a POST, and with no params its body is an empty JSON
        // object.
        assertEquals("POST /api {}", seen);
        page.result(page.callAsync("XSNetworkApi.request", "{\"url\":\"" + base + "api\",\"method\":\"GET\"}"));
        // A GET without params adds no query and sends no body.
        assertEquals("GET /api ", seen);
    }

    @Test
    public void headersAndNestedUploadParamsAreSent() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        page.result(page.callAsync("XSNetworkApi.request",
                "{\"url\":\"" + base + "api\",\"method\":\"GET\",\"headers\":{\"X-Token\":\"t1\"}}"));
        assertEquals("t1", token);
        File file = new File(page.activity.getCacheDir(), "a.txt");
        // One byte is enough; only the request's headers and params are checked.
        Files.write(file.toPath(), new byte[]{1});
        page.result(page.callAsync("XSNetworkApi.uploadFile", "{\"url\":\"" + base + "up\",\"fileKey\":\"f\","
                + "\"fileName\":\"a.txt\",\"filePath\":\"" + file + "\",\"headers\":{\"X-Token\":\"t2\"},"
                + "\"params\":{\"meta\":{\"n\":1}}}"));
        assertEquals("t2", token);
        // A nested params object is sent as its JSON text within the multipart body.
        assertTrue(seen, seen.contains("{\"n\":1}"));
    }

    @Test
    public void downloadNamesTheFileFromTheUrl() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        JsonObject query = page.result(page.callAsync("XSNetworkApi.downloadFile",
                "{\"fileUrl\":\"" + base + "report.txt?v=2\"}"));
        // The ?v=2 query does not end up in the file name; it still ends with .txt.
        assertTrue(query.getAsJsonObject("data").get("path").getAsString().endsWith(".txt"));
        JsonObject plain = page.result(page.callAsync("XSNetworkApi.downloadFile",
                "{\"fileUrl\":\"" + base + "files/plain\"}"));
        assertEquals(0, plain.get("code").getAsInt());
        // A URL path without an extension still produces a file on disk.
        assertTrue(new File(plain.getAsJsonObject("data").get("path").getAsString()).isFile());
    }

    @Test
    public void errorStatusesFailAndEachDownloadGetsItsOwnFile() throws Exception {
        // The more specific /gone/ context takes precedence over /, and 404 with length -1 sends
        // no body.
        server.createContext("/gone/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        WebPage page = WebPage.online(base + "index.html");
        File file = new File(page.activity.getCacheDir(), "a.txt");
        Files.write(file.toPath(), new byte[]{1});
        JsonObject upload = page.result(page.callAsync("XSNetworkApi.uploadFile", "{\"url\":\"" + base
                + "gone/up\",\"fileKey\":\"f\",\"fileName\":\"a.txt\",\"filePath\":\"" + file + "\"}"));
        assertEquals("fail", upload.get("result").getAsString());
        JsonObject missing = page.result(page.callAsync("XSNetworkApi.downloadFile",
                "{\"fileUrl\":\"" + base + "gone/a.txt\"}"));
        assertEquals("fail", missing.get("result").getAsString());

        List<Object> saved = new CopyOnWriteArrayList<>();
        // The listener takes a dialog, so one is created and shown for the two direct downloads.
        ProgressDialog dialog = new ProgressDialog(page.activity);
        dialog.show();
        for (String name : new String[]{"a.txt", "b.txt"}) {
            // Both downloads of the same server body go to the same directory, started without
            // waiting for each other.
            HttpHelper.downloadFile(page.activity, base + name, page.activity.getCacheDir().getPath(),
                    new FileDownloadListener(result -> saved.add(result.getData()), dialog));
        }
        // Waits until both listener callbacks have added their result.
        WebPage.await(() -> saved.size() == 2 ? saved : null);
        // Distinct saved results show the two downloads did not write to the same path.
        assertNotEquals(saved.get(0), saved.get(1));
    }

    @Test
    public void missingArgumentsAndUnreachableServersAreReportedAsFailures() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        String dead;
        // The socket is closed on leaving the block, so nothing listens on the port afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            dead = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        File file = new File(page.activity.getCacheDir(), "a.txt");
        Files.write(file.toPath(), new byte[]{1});
        String upload = "\"fileKey\":\"f\",\"fileName\":\"a.txt\",\"filePath\":\"";
        // Covers a missing url, a missing fileUrl, an upload of a file that does not exist, and
        // each of GET, default POST, download and upload against the closed port; every one must
        // report fail.
        String[][] calls = {
                {"request", "{}"},
                {"downloadFile", "{}"},
                {"uploadFile", "{\"url\":\"" + base + "\"," + upload + file + ".gone\"}"},
                {"request", "{\"url\":\"" + dead + "\",\"method\":\"GET\"}"},
                {"request", "{\"url\":\"" + dead + "\"}"},
                {"downloadFile", "{\"fileUrl\":\"" + dead + "a.txt\"}"},
                {"uploadFile", "{\"url\":\"" + dead + "\"," + upload + file + "\"}"}};
        for (String[] call : calls) {
            JsonObject result = page.result(page.callAsync("XSNetworkApi." + call[0], call[1]));
            assertEquals(call[0] + call[1], "fail", result.get("result").getAsString());
        }
    }
}
