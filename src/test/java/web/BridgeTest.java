package web;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import support.WebPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 9 and 10: the page's DSBridge calls, native-to-JS calls and lifecycle events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.Recorder.class)
public class BridgeTest {
    private static final String URL = "https://page.example/index.html";

    @Test
    public void unknownMethodReportsFailure() throws Exception {
        WebPage page = WebPage.online(URL);
        JsonObject result = page.result(page.callAsync("XSNetworkApi.nothing", "{}"));
        assertEquals("fail", result.get("result").getAsString());
        assertEquals(-3, result.get("code").getAsInt());
    }

    @Test
    public void hasNativeMethodAnswers() throws Exception {
        WebPage page = WebPage.online(URL);
        assertEquals("{\"code\":0,\"data\":true}",
                page.call("_dsb.hasNativeMethod", "{\"name\":\"XSNetworkApi.request\",\"type\":\"all\"}"));
        assertEquals("{\"code\":0,\"data\":false}",
                page.call("_dsb.hasNativeMethod", "{\"name\":\"XSNetworkApi.nothing\",\"type\":\"all\"}"));
    }

    @Test
    public void callHandlerBeforeDsinitIsDeliveredAfterIt() throws Exception {
        WebPage page = WebPage.online(URL);
        List<Object> returned = new ArrayList<>();
        page.view().callHandler("page.greet", new Object[]{"hi"}, returned::add);
        WebPage.idle();
        assertFalse(page.messageMethods().contains("page.greet"));

        page.call("_dsb.dsinit", "null");
        JsonObject message = page.messages().stream()
                .filter(m -> m.get("method").getAsString().equals("page.greet")).findFirst().get();
        assertEquals("[\"hi\"]", message.get("data").getAsString());

        page.call("_dsb.returnValue", "{\"id\":" + message.get("callbackId").getAsInt()
                + ",\"data\":\"hello\",\"complete\":true}");
        assertEquals(List.of("hello"), returned);
    }

    @Test
    public void pauseAndResumeReachThePage() throws Exception {
        WebPage page = WebPage.online(URL);
        page.call("_dsb.dsinit", "null");
        int before = page.messages().size();
        page.controller.pause();
        page.controller.resume();
        WebPage.idle();
        List<String> methods = page.messageMethods();
        assertEquals(List.of("XSLifeApi.onPagePause", "XSLifeApi.onPageResume"),
                methods.subList(before, methods.size()));
    }
}
