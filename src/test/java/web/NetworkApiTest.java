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
import java.nio.charset.StandardCharsets;

import support.WebPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: XSNetworkApi as the page calls it, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.Recorder.class)
public class NetworkApiTest {
    private HttpServer server;
    private String base;
    private volatile String seen;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            seen = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8");
            byte[] out = ("{\"echo\":\"" + ex.getRequestMethod() + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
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
        assertEquals("GET /api?q=1 ", seen);
    }

    @Test
    public void postSendsTheParamsAsJson() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        String stub = page.callAsync("XSNetworkApi.request",
                "{\"url\":\"" + base + "api\",\"method\":\"POST\",\"params\":{\"a\":\"b\"}}");
        JsonObject result = page.result(stub);
        assertEquals("POST", result.getAsJsonObject("data").get("echo").getAsString());
        assertEquals("POST /api {\"a\":\"b\"}", seen);
    }

    @Test
    public void downloadFileWritesTheFile() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        String stub = page.callAsync("XSNetworkApi.downloadFile", "{\"fileUrl\":\"" + base + "report.txt\"}");
        JsonObject result = page.result(stub);
        assertEquals(0, result.get("code").getAsInt());
        File file = new File(result.getAsJsonObject("data").get("path").getAsString());
        assertEquals("{\"echo\":\"GET\"}", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(file.getName().endsWith(".txt"));
    }

    @Test
    public void uploadFileSendsTheFile() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        File file = new File(page.activity.getCacheDir(), "a.txt");
        Files.write(file.toPath(), "file text".getBytes(StandardCharsets.UTF_8));
        String stub = page.callAsync("XSNetworkApi.uploadFile", "{\"url\":\"" + base + "up\",\"fileKey\":\"file\","
                + "\"fileName\":\"a.txt\",\"filePath\":\"" + file.getAbsolutePath() + "\",\"params\":{\"k\":\"v\"}}");
        assertEquals(0, page.result(stub).get("code").getAsInt());
        assertTrue(seen, seen.startsWith("POST /up "));
        assertTrue(seen, seen.contains("name=\"file\"; filename=\"a.txt\"") && seen.contains("file text"));
        assertTrue(seen, seen.contains("name=\"k\"") && seen.contains("v"));
    }

    @Test
    public void getNetworkTypeAnswers() throws Exception {
        WebPage page = WebPage.online(base + "index.html");
        ConnectivityManager cm = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String stub = page.callAsync("XSNetworkApi.getNetworkType", "{}");
        assertEquals("wifi", page.result(stub).getAsJsonObject("data").get("type").getAsString());
    }
}
