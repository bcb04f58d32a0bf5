/*
 * Robolectric tests that drive the mini-program web page through the support WebPage helper and
 * check what the page's UI does in response. Each test builds a page and then calls either a JS
 * bridge method through callAsync or the WebViewClient and WebChromeClient that the
 * WebPage.Recorder shadow captured. It then asserts on the toolbar, the loading-state view, the
 * intents the activity started and whether the activity is finishing. The Recorder shadow is
 * registered for every test through @Config. When a call may post work to the main looper,
 * WebPage.idle() or ShadowLooper runs that work before the asserts. Params and Error are minimal
 * fixed-value implementations, so the tests can build the platform's file-chooser parameters and
 * resource error themselves.
 */
package web;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.library.view.XsToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import app.connect.ConnectMode;
import f.j.e.dialog.LoadingStateView;
import standin.ModuleServer;
import support.WebPage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 12, 18 and 19: the page's toolbar, file chooser, offline resources and its screen states. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.Recorder.class)
public class PageTest {
    private static final String URL = "https://page.example/index.html";

    @Test
    public void showToolBarShowsTitleAndColourThenHides() throws Exception {
        WebPage page = WebPage.online(URL);
        // The answer is read through page.result, but only the toolbar's resulting state is
        // asserted for this first call.
        page.result(page.callAsync("XSToolBarApi.showToolBar",
                "{\"title\":\"Stock\",\"backgroundColor\":\"#000000\"}"));
        XsToolBar bar = page.view().getXsToolbar();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Stock", bar.titleView.getText().toString());
        assertEquals(Color.BLACK, ((ColorDrawable) bar.getBackground()).getColor());
        // No titleColor was passed, so the title is expected to take a colour that contrasts with
        // the black background, which is white.
        assertEquals(Color.WHITE, bar.titleView.getCurrentTextColor());

        // Only "show":false is sent, so the answer's code is checked (0) and the bar must turn
        // GONE, not INVISIBLE.
        String hide = page.callAsync("XSToolBarApi.showToolBar", "{\"show\":false}");
        assertEquals(0, page.result(hide).get("code").getAsInt());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void fileInputReturnsTheChosenFile() throws Exception {
        WebPage page = WebPage.online(URL);
        List<Uri[]> chosen = new ArrayList<>();
        WebChromeClient client = page.recorder().getWebChromeClient();
        // Returning true tells the WebView the app will answer the callback; chosen::add records
        // each Uri[] delivered, so its size counts deliveries.
        assertTrue(client.onShowFileChooser(page.system(), chosen::add, new Params("*/*")));
        // Idled so that any main-looper work that starts the chooser has run before the started
        // intent is looked up.
        WebPage.idle();
        ShadowActivity.IntentForResult request = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());

        Uri file = Uri.parse("content://docs.example/report.pdf");
        // The result is fed back for the same intent that was started, as if the picker returned
        // this file.
        shadowOf(page.activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        WebPage.idle();
        // Exactly one delivery is expected, and it must carry only the picked file.
        assertEquals(1, chosen.size());
        assertArrayEquals(new Uri[]{file}, chosen.get(0));
    }

    @Test
    public void moduleResourceIsServedFromTheInstalledModule() throws Exception {
        ModuleServer modules = ModuleServer.start(0);
        try {
            Application app = WebPage.start();
            // commit() stores the module URL synchronously, so it is in place before WebPage.show
            // builds the offline page.
            app.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE).edit()
                    .putString("grape_setting.qt_module_url", modules.url()).commit();
            WebPage page = WebPage.show("main", ConnectMode.OFFLINE);
            String entry = "https://mpp.example/main/index.html";
            // The condition yields null while the entry URL has not been loaded yet and true once
            // it has.
            WebPage.await(() -> page.recorder().loads.contains(entry) ? true : null);

            WebResourceResponse response = page.recorder().getWebViewClient()
                    .shouldInterceptRequest(page.system(), WebPage.request(entry, true));
            assertEquals(200, response.getStatusCode());
            // The intercepted body must match the module's index.html byte for byte, with status
            // 200.
            assertArrayEquals(Files.readAllBytes(new File("stubs/modules/main/index.html").toPath()),
                    response.getData().readAllBytes());
            // A file the module does not hold gives null, which leaves the WebView to load the
            // request itself.
            assertNull(page.recorder().getWebViewClient().shouldInterceptRequest(page.system(),
                    WebPage.request("https://mpp.example/main/missing.js", false)));
            // the secure page takes no plain-http content
            assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.system().getSettings().getMixedContentMode());
        } finally {
            // Stopped in finally so the server does not outlive a failed assertion.
            modules.stop();
        }
    }

    @Test
    public void closeWebViewGoesBack() throws Exception {
        WebPage page = WebPage.online(URL);
        assertTrue(page.recorder().getWebViewClient().shouldOverrideUrlLoading(page.system(),
                WebPage.request("app://closeWebView", true)));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void failedLoadShowsErrorAndRetryReloads() throws Exception {
        WebPage page = WebPage.online(URL);
        // request(URL, true) stands for the page's own request, unlike the request(..., false)
        // used for the image in the progress test, so this error must show the error screen.
        page.recorder().getWebViewClient().onReceivedError(page.system(), WebPage.request(URL, true),
                new Error("net::ERR_CONNECTION_REFUSED"));
        WebPage.idle();
        LoadingStateView state = page.view().getLoadLayout();
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("net::ERR_CONNECTION_REFUSED", state.errorView.getText().toString());
        assertEquals(View.VISIBLE, state.retryButton.getVisibility());

        // Loads are cleared so that only the retry's reload is counted afterwards.
        page.recorder().loads.clear();
        state.retryButton.performClick();
        // The main looper is advanced 300 ms so delayed work posted by the retry runs; exactly one
        // load of URL is then expected.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(List.of(URL), page.recorder().loads);
    }

    @Test
    public void titleColourFollowsTheBackgroundUnlessGiven() throws Exception {
        WebPage page = WebPage.online(URL);
        XsToolBar bar = page.view().getXsToolbar();
        // A light #EEEEEE background must give a black title.
        page.result(page.callAsync("XSToolBarApi.showToolBar", "{\"backgroundColor\":\"#EEEEEE\"}"));
        assertEquals(Color.BLACK, bar.titleView.getCurrentTextColor());
        // A titleColor that is given wins over the background-derived colour, even when no
        // backgroundColor is sent.
        page.result(page.callAsync("XSToolBarApi.showToolBar", "{\"titleColor\":\"#FF0000\"}"));
        assertEquals(Color.RED, bar.titleView.getCurrentTextColor());
    }

    @Test
    public void imageInputPicksAnImageAndCancelGivesNothing() throws Exception {
        WebPage page = WebPage.online(URL);
        // Storage permission is granted first, as the image path is expected to start the picker
        // intent straight away.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Uri[]> chosen = new ArrayList<>();
        page.recorder().getWebChromeClient().onShowFileChooser(page.system(), chosen::add, new Params("image/*"));
        WebPage.idle();
        ShadowActivity.IntentForResult request = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals("image/*", request.intent.getType());
        // The picker is cancelled with no data; the callback must still be answered once, with an
        // empty array.
        shadowOf(page.activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        WebPage.idle();
        assertEquals(0, chosen.get(0).length);
    }

    @Test
    public void progressShowsUntilLoadedAndSubresourceErrorsLeaveThePage() throws Exception {
        WebPage page = WebPage.online(URL);
        LoadingStateView state = page.view().getLoadLayout();
        // At 50 the state view must show "50%".
        page.recorder().getWebChromeClient().onProgressChanged(page.system(), 50);
        WebPage.idle();
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("50%", state.progressView.getText().toString());
        page.recorder().getWebChromeClient().onProgressChanged(page.system(), 100);
        // After progress reaches 100, a failed subresource (false flag) must not bring the state
        // view back, so it ends GONE.
        page.recorder().getWebViewClient().onReceivedError(page.system(),
                WebPage.request("https://page.example/a.png", false), new Error("net::ERR_FAILED"));
        WebPage.idle();
        assertEquals(View.GONE, state.getVisibility());
    }

    @Test
    public void backGoesBackInThePageAndCloseResultClosesTheCaller() throws Exception {
        WebPage page = WebPage.online(URL);
        // With back history available, a back press must go back inside the WebView once and leave
        // the activity running.
        page.recorder().setCanGoBack(true);
        page.activity.onBackPressed();
        assertEquals(1, page.recorder().getGoBackInvocations());
        assertFalse(page.activity.isFinishing());

        // The returned result is subscribed to; the test then expects a started-for-result intent
        // to answer.
        MiniProgramActivity.startForResult(page.activity, URL, null, null, null, ConnectMode.ONLINE, null,
                false, true, true, null, false, false).subscribe();
        Intent next = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        // A RESULT_CLOSE from the opened page must finish this caller as well.
        shadowOf(page.activity).receiveResult(next, MiniProgramActivity.RESULT_CLOSE, null);
        assertTrue(page.activity.isFinishing());
    }

    /**
     * Single-file chooser parameters carrying only the given accept types; createIntent gives
     * null, so the page has to build its own picker intent, which the tests check for
     * ACTION_GET_CONTENT and the image type.
     */
    private static final class Params extends WebChromeClient.FileChooserParams {
        private final String[] types;

        Params(String... types) {
            this.types = types;
        }

        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return types;
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return null;
        }
    }

    /**
     * Resource error whose code is always ERROR_CONNECT; only the description varies, and the
     * tests assert only on that description.
     */
    private static final class Error extends WebResourceError {
        private final String description;

        Error(String description) {
            this.description = description;
        }

        @Override
        public int getErrorCode() {
            return WebViewClient.ERROR_CONNECT;
        }

        @Override
        public CharSequence getDescription() {
            return description;
        }
    }
}
