/*
 * Opens MiniProgramActivity through OfflineHost against a ModuleServer that starts with no
 * modules, and checks how each load mode and each failure ends. @Before and @After give every test
 * its own server, and each test adds only the modules it needs. The cases are: a package installed
 * by a remote-first load and shown again local-first after the server stops, an id the server does
 * not list, an MD5 mismatch that leaves no record or folder behind, and AUTO mode. In AUTO mode an
 * http URL given as the module id loads directly, while a plain unknown id fails.
 */
package offline;

import android.app.Activity;
import android.content.Intent;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.offlinemodule.LoadMode;
import com.ixmeto.offlinemodule.internal.data.repository.LocalDataSource;
import com.ixmeto.offlinemodule.internal.utilities.UtilKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.connect.ConnectMode;
import standin.ModuleServer;
import support.OfflineHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Job 20 from MiniProgramActivity's starter extras: local-first, failures, the AUTO fallback. */
@RunWith(RobolectricTestRunner.class)
public class ModulePageTest {
    private ModuleServer server;

    @Before
    public void start() throws Exception {
        // Unlike the plain start(0) used elsewhere, this start is given the "no-modules" folder,
        // so the modules present are the ones each test adds by name.
        server = ModuleServer.start(0, new File("no-modules"));
        OfflineHost.start(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void localFirstLoadsInstalledPackageWithoutServer() throws Exception {
        server.addModule("lf", OfflineHost.moduleDir("1.0.0", 0));
        Activity first = OfflineHost.open("lf", ConnectMode.OFFLINE, LoadMode.REMOTE_FIRST);
        OfflineHost.waitFor("first load", () -> OfflineHost.loadedUrl(first) != null);
        // With the server stopped, the second open can only succeed from the package that the
        // first, remote-first load installed.
        server.stop();

        Activity page = OfflineHost.open("lf", ConnectMode.OFFLINE, LoadMode.LOCAL_FIRST);
        OfflineHost.waitFor("local load", () -> OfflineHost.loadedUrl(page) != null);
        assertEquals("https://mpp.example/lf/index.html", OfflineHost.loadedUrl(page));
    }

    @Test
    public void moduleNotListedShowsNotRegistered() throws Exception {
        Activity page = OfflineHost.open("nosuch", ConnectMode.OFFLINE, LoadMode.REMOTE_FIRST);
        // A failure shows up as text on the page, and the loaded URL stays null.
        OfflineHost.waitFor("failure", () -> OfflineHost.shows(page, "离线包[moduleId=nosuch]尚未在平台注册"));
        assertNull(OfflineHost.loadedUrl(page));
    }

    @Test
    public void md5MismatchFailsAndIsNotInstalled() throws Exception {
        server.addModule("bad", OfflineHost.moduleDir("1.0.0", 0));
        // The server advertises a wrong MD5 for "bad", so the downloaded package fails its check.
        server.setCorruptMd5("bad", true);
        Activity page = OfflineHost.open("bad", ConnectMode.OFFLINE, LoadMode.REMOTE_FIRST);
        OfflineHost.waitFor("failure", () -> OfflineHost.shows(page, "MD5校验错误"));
        assertNull(OfflineHost.loadedUrl(page));
        // After the failed check there is neither a stored record nor a prod/bad folder under the
        // install root.
        assertNull(LocalDataSource.INSTANCE.getModuleInfo("bad", "prod", null));
        assertFalse(new File(UtilKt.getINSTALL_ROOT_DIR(), "prod/bad").exists());
    }

    @Test
    public void autoModeFallsBackToHttpUrlOnly() throws Exception {
        String url = server.url() + "pages/index.html";
        // The module id extra holds a full http URL, and KEY_PATH "?q=1" is appended to it as is,
        // giving url + "?q=1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniProgramActivity.class)
                .putExtra(MiniProgramActivity.KEY_MODULE_ID, url)
                .putExtra(MiniProgramActivity.KEY_PATH, "?q=1")
                .putExtra(MiniProgramActivity.KEY_OFFLINE_MODE, ConnectMode.AUTO);
        Activity page = Robolectric.buildActivity(MiniProgramActivity.class, intent).setup().get();
        OfflineHost.waitFor("fallback page", () -> OfflineHost.loadedUrl(page) != null);
        assertEquals(url + "?q=1", OfflineHost.loadedUrl(page));

        // The same AUTO mode with a plain id that is neither a listed module nor a URL ends in a
        // failure message, with nothing loaded.
        Activity other = OfflineHost.open("nosuch", ConnectMode.AUTO, LoadMode.REMOTE_FIRST);
        OfflineHost.waitFor("failure", () -> OfflineHost.shows(other, "跳转地址不正确"));
        assertNull(OfflineHost.loadedUrl(other));
    }
}
