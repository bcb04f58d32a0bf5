/*
 * Opens a URL through NativeWebActivity.openWebPage from a plain activity and builds the page from
 * the intent that activity's shadow recorded. It checks that the WebView, the first child of the
 * toolbar frame, loaded the URL with mixed content never allowed, and that a page title received
 * by the WebChromeClient ends up in the toolbar's title view.
 */
package shell;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixlelin.template.activity.NativeWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import support.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a plain web page in NativeWebActivity. */
@RunWith(RobolectricTestRunner.class)
public class NativeWebTest {

    @Test
    public void openWebPageLoadsTheUrlAndTheToolbarShowsThePageTitle() throws Exception {
        Host.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Subscribing starts the page for a result; the start is recorded by the host's shadow and
        // read on the next line.
        NativeWebActivity.openWebPage(host, "https://help.example/guide.html").subscribe();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        NativeWebActivity page = Robolectric.buildActivity(NativeWebActivity.class, intent).setup().get();
        // The WebView is expected to be the toolbar frame's first child; the cast fails if another
        // view sits there.
        WebView web = (WebView) page.getBinding().toolbarFrame.getChildAt(0);
        assertEquals("https://help.example/guide.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // what the WebView does once the page's <title> has been read
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "使用指南");
        // The title may be set through a posted task, so the looper is idled before the toolbar is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("使用指南", page.getBinding().toolbar.titleView.getText().toString());
    }
}
