/*
 * Checks that links are used once. A VIEW intent opened in BlankActivity stores its URI under
 * key_uri in shared preferences and relaunches MainActivity. MainActivity built from that relaunch
 * appends the stored URI's query to the main module page URL and clears the key to an empty
 * string. A plain MainActivity built afterwards therefore loads the bare page. The second test
 * sends a push intent whose payload extra holds the URI, and checks that it is stored with the '#'
 * removed and then passed on as the key_mini_app_path extra.
 */
package shell;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ixlelin.template.activity.BlankActivity;
import com.ixlelin.template.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ModuleServer;
import standin.UpgradeServer;
import support.Host;
import support.NoExit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static support.ShellScreen.awaitPageUrl;
import static support.ShellScreen.prefs;
import static support.ShellScreen.useStandIns;

/** Job 3: a link or push opens BlankActivity, which relaunches; MainActivity uses it once. */
@RunWith(RobolectricTestRunner.class)
public class LinkEntryTest {

    @Test
    public void linkIsUsedOnceAsThePageQuery() throws Exception {
        Application app = Host.start();
        ModuleServer modules = ModuleServer.start(0);
        UpgradeServer upgrades = UpgradeServer.start(0);
        useStandIns(app, modules, upgrades);
        prefs(app).edit().putBoolean("key_agreement", true).commit();

        // The whole URI string is stored unchanged under key_uri.
        Intent relaunch = openBlank(app, new Intent(Intent.ACTION_VIEW, Uri.parse("xsapp://open?page=order&id=7")));
        assertEquals("xsapp://open?page=order&id=7", prefs(app).getString("key_uri", null));
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        MainActivity linked = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals("https://mpp.example/main/index.html?page=order&id=7", awaitPageUrl(linked));
        // The key is cleared to an empty string rather than removed, and this is what keeps the
        // link from being used twice.
        assertEquals("", prefs(app).getString("key_uri", null));

        MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://mpp.example/main/index.html", awaitPageUrl(plain));
        upgrades.stop();
        modules.stop();
    }

    @Test
    public void pushStoresItsPayloadWithoutHashes() throws Exception {
        Application app = Host.start();
        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("gtpushscheme://message"))
                .putExtra("payload", "xsapp://open?#page=msg");
        openBlank(app, push);
        assertEquals("xsapp://open?page=msg", prefs(app).getString("key_uri", null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built without the relaunch intent, the activity still finds the stored link and exposes
        // its query on its own intent.
        assertEquals("?page=msg", activity.getIntent().getStringExtra("key_mini_app_path"));
    }

    // Opens BlankActivity, which ends by relaunching the app; returns the relaunch intent.
    private static Intent openBlank(Application app, Intent intent) {
        // Targets BlankActivity explicitly, whatever intent is passed in.
        intent.setClass(app, BlankActivity.class);
        NoExit.install();
        try {
            // Only create() is run, because BlankActivity relaunches from there; if create()
            // returns without exiting, the test fails.
            Robolectric.buildActivity(BlankActivity.class, intent).create();
            fail("BlankActivity should relaunch the app");
        } catch (NoExit.ExitCalled expected) {
            // relaunchApp(true) ends the process
        } finally {
            NoExit.uninstall();
        }
        // The relaunch intent is the application's next started activity, recorded by its shadow.
        return shadowOf(app).getNextStartedActivity();
    }
}
