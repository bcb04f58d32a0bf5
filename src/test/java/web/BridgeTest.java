/*
 * Exercises the app's DSBridge JavaScript bridge through WebPage, which shows a page in a WebView
 * under Robolectric while the Recorder shadow captures the scripts evaluated in it. Tests call
 * native methods as the page would, either synchronously with call or asynchronously with
 * callAsync and result, and read what native code sends into the page through messages and
 * messageMethods. The activity lifecycle is driven through page.controller, and many assertions
 * depend on order: native-to-JS calls are held until the page sends _dsb.dsinit, and only calls
 * made after that reach the page at once.
 */
package web;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.common.WebViewPool;
import app.connect.ConnectMode;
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
        // result turns the stub returned by callAsync into the reply JSON; an unregistered method
        // under a registered namespace yields code -3.
        JsonObject result = page.result(page.callAsync("XSNetworkApi.nothing", "{}"));
        assertEquals("fail", result.get("result").getAsString());
        assertEquals(-3, result.get("code").getAsInt());
    }

    @Test
    public void hasNativeMethodAnswers() throws Exception {
        WebPage page = WebPage.online(URL);
        // Synchronous replies come back as a JSON string with code and data, compared here
        // character for character.
        assertEquals("{\"code\":0,\"data\":true}",
                page.call("_dsb.hasNativeMethod", "{\"name\":\"XSNetworkApi.request\",\"type\":\"all\"}"));
        assertEquals("{\"code\":0,\"data\":false}",
                page.call("_dsb.hasNativeMethod", "{\"name\":\"XSNetworkApi.nothing\",\"type\":\"all\"}"));
    }

    @Test
    public void callHandlerBeforeDsinitIsDeliveredAfterIt() throws Exception {
        WebPage page = WebPage.online(URL);
        List<Object> returned = new ArrayList<>();
        // Sent before the page has signalled dsinit; even after idling, the message is held rather
        // than delivered.
        page.view().callHandler("page.greet", new Object[]{"hi"}, returned::add);
        WebPage.idle();
        assertFalse(page.messageMethods().contains("page.greet"));

        // dsinit releases the held call; its arguments arrive as a JSON array serialized into the
        // data string.
        page.call("_dsb.dsinit", "null");
        JsonObject message = page.messages().stream()
                .filter(m -> m.get("method").getAsString().equals("page.greet")).findFirst().get();
        assertEquals("[\"hi\"]", message.get("data").getAsString());

        // Answering with the message's callbackId and complete true routes "hello" to the native
        // handler passed to callHandler.
        page.call("_dsb.returnValue", "{\"id\":" + message.get("callbackId").getAsInt()
                + ",\"data\":\"hello\",\"complete\":true}");
        assertEquals(List.of("hello"), returned);
    }

    @Test
    public void pauseAndResumeReachThePage() throws Exception {
        WebPage page = WebPage.online(URL);
        page.call("_dsb.dsinit", "null");
        // Counting existing messages first lets the assertion compare only those sent by the
        // lifecycle calls.
        int before = page.messages().size();
        page.controller.pause();
        page.controller.resume();
        WebPage.idle();
        List<String> methods = page.messageMethods();
        assertEquals(List.of("XSLifeApi.onPagePause", "XSLifeApi.onPageResume"),
                methods.subList(before, methods.size()));
    }

    @Test
    public void badCallsReportTheirFailure() throws Exception {
        WebPage page = WebPage.online(URL);
        // Each row is method, argument text and expected code: a non-object argument or non-object
        // headers give -1, an unknown namespace -2, and a method that exists but is not exposed,
        // getPluginName, gives -3.
        String[][] calls = {{"XSNetworkApi.request", "\"text\"", "-1"}, {"Nope.request", "{}", "-2"},
                {"XSNetworkApi.getPluginName", "{}", "-3"}, {"XSNetworkApi.request", "{\"headers\":\"x\"}", "-1"}};
        for (String[] call : calls) {
            JsonObject result = page.result(page.callAsync(call[0], call[1]));
            assertEquals(call[0] + call[1], Integer.parseInt(call[2]), result.get("code").getAsInt());
        }
        // a call with no callback gets its failure back, and the page no script for a callback
        assertTrue(page.call("Nope.request", "{}").contains("-2"));
        assertTrue(page.recorder().scripts.stream().noneMatch(script -> script.startsWith("window[\"\"]")));
        assertEquals("{\"code\":0,\"data\":false}",
                page.call("_dsb.hasNativeMethod", "{\"name\":\"XSNetworkApi.getPluginName\",\"type\":\"all\"}"));
        // The type filter separates calling styles: request is found for asyn but not for syn.
        assertEquals("{\"code\":0,\"data\":true}",
                page.call("_dsb.hasNativeMethod", "{\"name\":\"XSNetworkApi.request\",\"type\":\"asyn\"}"));
        assertEquals("{\"code\":0,\"data\":false}",
                page.call("_dsb.hasNativeMethod", "{\"name\":\"XSNetworkApi.request\",\"type\":\"syn\"}"));
    }

    @Test
    public void returnValueKeepsTheCallbackUntilComplete() throws Exception {
        WebPage page = WebPage.online(URL);
        List<Object> returned = new ArrayList<>();
        page.call("_dsb.dsinit", "null");
        page.view().callHandler("page.stream", null, returned::add);
        // dsinit already ran, so the handler's message goes out at once and is the last one; its
        // callbackId is what returnValue must quote.
        int id = page.messages().get(page.messages().size() - 1).get("callbackId").getAsInt();
        // Each value closes the data string and appends the complete flag: a with false keeps the
        // callback, b with true delivers and releases it, so c finds no callback.
        for (String value : new String[]{"a\",\"complete\":false", "b\",\"complete\":true", "c\",\"complete\":true"}) {
            page.call("_dsb.returnValue", "{\"id\":" + id + ",\"data\":\"" + value + "}");
        }
        assertEquals(List.of("a", "b"), returned);
    }

    @Test
    public void aNewPageQueuesNativeCallsUntilItsDsinit() throws Exception {
        WebPage page = WebPage.online(URL);
        page.call("_dsb.dsinit", "null");
        // A javascript: URL does not count as a new page, so the bridge stays initialised and
        // page.one is delivered at once.
        page.view().loadUrl("javascript:void(0)");
        page.view().callHandler("page.one", null);
        assertTrue(page.messageMethods().contains("page.one"));
        // Loading a real URL starts a new page, so page.two is held until that page sends its own
        // dsinit.
        page.view().loadUrl("https://page.example/two.html");
        page.view().callHandler("page.two", null);
        assertFalse(page.messageMethods().contains("page.two"));
        page.call("_dsb.dsinit", "null");
        assertTrue(page.messageMethods().contains("page.two"));
    }

    @Test
    public void aClosedPageGetsItsDestroyThenItsViewIsReleased() throws Exception {
        WebPage first = WebPage.online(URL);
        // The first page keeps its view in use, so the second page is shown in a separate view.
        WebPage second = WebPage.show("https://page.example/two.html", ConnectMode.ONLINE);
        second.call("_dsb.dsinit", "null");
        second.controller.pause().stop().destroy();
        WebPage.idle();
        List<String> methods = second.messageMethods();
        assertEquals("XSLifeApi.onPageDestroy", methods.get(methods.size() - 1));
        // After destroy the second page's view is back in the pool and marked as not in use.
        assertTrue(WebViewPool.INSTANCE.getWebViewPool().stream()
                .anyMatch(pooled -> pooled.getWebView() == second.view() && !pooled.getInUse()));

        // Lifecycle events of the first page must send nothing to the released view, so its
        // message list is unchanged.
        first.controller.pause().resume();
        WebPage.idle();
        assertEquals(methods, second.messageMethods());
    }

    @Test
    public void appBackgroundForegroundAndDestroyReachThePage() throws Exception {
        WebPage page = WebPage.online(URL);
        page.call("_dsb.dsinit", "null");
        int before = page.messages().size();
        // stop sends onAppBackground and restart onAppForeground; destroy after a stop sends only
        // onPageDestroy.
        page.controller.pause().stop().restart().resume().pause().stop().destroy();
        WebPage.idle();
        List<String> methods = page.messageMethods();
        assertEquals(List.of("XSLifeApi.onPagePause", "XSLifeApi.onAppBackground", "XSLifeApi.onAppForeground",
                "XSLifeApi.onPageResume", "XSLifeApi.onPagePause", "XSLifeApi.onAppBackground",
                "XSLifeApi.onPageDestroy"), methods.subList(before, methods.size()));
    }
}
