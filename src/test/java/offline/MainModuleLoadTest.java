/*
 * Drives a fresh app start through accepting the agreement dialog to the loaded entry page of
 * module "main", served by a ModuleServer. While it waits, it samples the screen for the progress
 * description and a percent sign. It then checks the loaded URL, the stored record's MD5 against
 * the server's, the installed files and the resource-map entry for the entry URL. The server is
 * stopped in finally, so a failing assertion still shuts it down.
 */
package offline;

import android.app.Activity;
import android.app.Dialog;

import com.ixlelin.template.activity.MainActivity;
import com.ixmeto.offlinemodule.internal.data.model.MppManifest;
import com.ixmeto.offlinemodule.internal.data.repository.LocalDataSource;
import com.ixmeto.offlinemodule.internal.utilities.ManifestUtilKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import standin.ModuleServer;
import support.OfflineHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 20 from the README's start: the agreement's confirm loads module "main" from the server. */
@RunWith(RobolectricTestRunner.class)
public class MainModuleLoadTest {

    @Test
    public void agreementLoadsMainFromServerWithProgress() throws Exception {
        ModuleServer server = ModuleServer.start(0);
        try {
            OfflineHost.start(server);
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Dialog agreement = ShadowDialog.getLatestDialog();
            agreement.findViewById(com.ixlelin.stockManager.android.R.id.dialog_agreement_confirm).performClick();

            // A LinkedHashSet keeps each progress marker once, in the order first seen, so the
            // failure message shows which ones appeared.
            Set<String> seen = new LinkedHashSet<>();
            // The progress texts are transient, so they are sampled on every poll rather than
            // asserted after loading. The wait ends as soon as any URL is loaded.
            OfflineHost.waitFor("the entry page", () -> {
                if (OfflineHost.shows(activity, "资源")) seen.add("desc");
                if (OfflineHost.shows(activity, "%")) seen.add("percent");
                return OfflineHost.loadedUrl(activity) != null;
            });
            assertEquals("https://mpp.example/main/index.html", OfflineHost.loadedUrl(activity));
            assertTrue("progress shown: " + seen, seen.contains("desc") && seen.contains("percent"));

            // The record is looked up under "main" and "prod", the same keys the install check
            // below relies on.
            MppManifest record = LocalDataSource.INSTANCE.getModuleInfo("main", "prod", null);
            assertEquals(server.md5("main", "prod"), record.getMd5());
            File dir = ManifestUtilKt.installDir(record);
            assertTrue(new File(dir, "index.html").isFile() && new File(dir, "mpp.manifest").isFile());
            // The resource map takes the entry URL to its file name relative to the install dir
            // checked above.
            assertEquals("index.html", record.getResourceMap().get("https://mpp.example/main/index.html"));
        } finally {
            server.stop();
        }
    }
}
