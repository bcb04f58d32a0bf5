/*
 * Shows module "main" in a WebPage under the recording shadow, after pointing the module URL
 * setting at a ModuleServer, and waits for the entry URL to load. It then builds a 1.0.1 package
 * in a temporary folder from the stub entry page and a module.json, adds it on the server, and
 * calls XSMiniProgramApi.checkUpdate from the page. The test expects an onUpdateReady message that
 * carries the new version, while the view's module info still reports 1.0.0.
 */
package offline;

import android.content.Context;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.connect.ConnectMode;
import standin.ModuleServer;
import support.WebPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * XSMiniProgramApi.checkUpdate from a page of module "main": a newer package on the server with a
 * silent upgrade keeps the loaded one and is announced to the page as onUpdateReady.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.Recorder.class)
public class UpdateReadyTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private ModuleServer modules;

    @After
    public void tearDown() {
        modules.stop();
    }

    @Test
    public void newerPackageFoundByCheckUpdateIsAnnouncedAsUpdateReady() throws Exception {
        modules = ModuleServer.start(0);
        WebPage.start().getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE).edit()
                .putString("grape_setting.qt_module_url", modules.url()).commit();
        WebPage page = WebPage.show("main", ConnectMode.OFFLINE);
        // await keeps polling while the lambda returns null, hence the true-or-null result.
        WebPage.await(() -> page.recorder().loads.contains("https://mpp.example/main/index.html") ? true : null);
        // The page's bridge init is called here the way the page script would call it after
        // loading.
        page.call("_dsb.dsinit", "null");

        File newer = tmp.newFolder("main");
        Files.copy(new File("stubs/modules/main/index.html").toPath(), new File(newer, "index.html").toPath());
        // The newer package's module.json gives version 1.0.1, the same entry URL and
        // upgradeStrategy 1.
        Files.write(new File(newer, "module.json").toPath(), ("{\"version\":\"1.0.1\",\"upgradeStrategy\":1,"
                + "\"entryUrl\":\"https://mpp.example/main/index.html\"}").getBytes());
        modules.addModule("main", newer);
        page.call("XSMiniProgramApi.checkUpdate", "{}");

        // Each poll returns the data of the first onUpdateReady message, or null to keep waiting.
        // The checked exception from call is rethrown unchecked because the lambda cannot throw
        // it.
        String ready = WebPage.await(() -> {
            try {
                page.call("_dsb.dsinit", "null"); // as the page's script does once (re)loaded
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return page.messages().stream()
                    .filter(m -> m.get("method").getAsString().equals("XSMiniProgramApi.onUpdateReady"))
                    .map(m -> m.get("data").getAsString()).findFirst().orElse(null);
        });
        // The message data is a JSON string that itself holds JSON, so the version appears with
        // backslash-escaped quotes. ready also serves as the failure message.
        assertTrue(ready, ready.contains("\\\"version\\\":\\\"1.0.1\\\""));
        // the silent upgrade keeps the loaded package until the page loads again
        assertEquals("1.0.0", page.view().getModuleInfo().getVersion());
    }
}
