/*
 * Tests the host side of MiniProgramActivity. The first test starts a page from a caller through
 * startForResult and builds it from the intent the caller's shadow recorded. It checks the loaded
 * URL and orientation, then delivers RESULT_CLOSE to the caller by hand. The caller must then
 * finish with the same result, so a close goes back up the chain. The second test shows that back
 * on the first page is ignored when back-to-desk is set or the page controller is disabled, and
 * otherwise finishes the page.
 */
package shell;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.ixmeto.library.activity.MiniProgramActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.connect.ConnectMode;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.ShellScreen.awaitPageUrl;

/** Job 8, the host side: starter extras, back, and the closing result -999888. */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramHostTest {

    @Test
    public void starterOpensThePageAndAClosingResultClosesTheCallerToo() throws Exception {
        Application app = Host.start();
        MiniProgramActivity caller = open(app, "https://a.example/", false);
        // Nothing starts until the returned stream is subscribed; the start is then recorded by
        // the caller's shadow.
        MiniProgramActivity.startForResult(caller, "https://b.example/app", "?id=3", null, null,
                ConnectMode.ONLINE, null, false, true, true, "landscape", false, false).subscribe();
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;

        MiniProgramActivity page = Robolectric.buildActivity(MiniProgramActivity.class, intent).setup().get();
        // The URL is the module id followed by the path "?id=3", and the "landscape" argument
        // becomes the landscape screen orientation.
        assertEquals("https://b.example/app?id=3", awaitPageUrl(page));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

        page.setResult(MiniProgramActivity.RESULT_CLOSE);
        page.finish();
        // Robolectric does not hand results back by itself, so the test delivers the page's close
        // result to the caller as onActivityResult would.
        shadowOf(caller).receiveResult(intent, MiniProgramActivity.RESULT_CLOSE, null);
        assertTrue(caller.isFinishing());
        assertEquals(MiniProgramActivity.RESULT_CLOSE, shadowOf(caller).getResultCode());
    }

    @Test
    public void backAtTheFirstPageGoesToTheDeskClosesOrIsTurnedOff() throws Exception {
        Application app = Host.start();
        // With back-to-desk set, back does not finish the first page.
        MiniProgramActivity desk = open(app, "https://a.example/", true);
        desk.onBackPressed();
        assertFalse(desk.isFinishing());

        MiniProgramActivity page = open(app, "https://b.example/", false);
        // The page controller's enabled field decides whether back is acted on; here it is off,
        // then back on for the next press.
        page.webViewContainer.getPageController().enabled = false;
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.webViewContainer.getPageController().enabled = true;
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /**
     * Opens a page whose module id is the URL itself, online, with the given back-to-desk flag.
     */
    private static MiniProgramActivity open(Application app, String url, boolean backToDesk) {
        Intent intent = new Intent(app, MiniProgramActivity.class)
                .putExtra(MiniProgramActivity.KEY_MODULE_ID, url)
                .putExtra(MiniProgramActivity.KEY_OFFLINE_MODE, ConnectMode.ONLINE)
                .putExtra(MiniProgramActivity.KEY_BACK_TO_DESK, backToDesk);
        return Robolectric.buildActivity(MiniProgramActivity.class, intent).setup().get();
    }
}
