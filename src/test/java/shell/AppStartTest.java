package shell;

import android.app.Application;
import android.content.Intent;

import com.ixlelin.stockManager.android.R;
import com.ixlelin.template.activity.MainActivity;
import com.ixmeto.offlinemodule.LoadMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.connect.ConnectMode;
import standin.ModuleServer;
import standin.UpgradeServer;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.ShellScreen.awaitDialogShowing;
import static support.ShellScreen.awaitPageUrl;
import static support.ShellScreen.dialogShowing;
import static support.ShellScreen.pageUrl;
import static support.ShellScreen.prefs;
import static support.ShellScreen.useStandIns;

/** Job 1: app start, the agreement overlay, then module "main" and the upgrade check. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsAgreementThenLoadsMainAndChecksUpgrade() throws Exception {
        Application app = Host.start();
        ModuleServer modules = ModuleServer.start(0);
        UpgradeServer upgrades = UpgradeServer.start(0);
        // The release notes text given here is what the upgrade dialog is matched by at the end.
        upgrades.addRelease(app.getPackageName(), 2, "2.0.0", false, "版本 2.0.0 更新说明", "http://127.0.0.1/app.apk");
        useStandIns(app, modules, upgrades);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The extras are read back from the intent the activity itself was started with.
        Intent intent = activity.getIntent();
        assertEquals("main", intent.getStringExtra("key_mini_app_module_id"));
        assertEquals(ConnectMode.OFFLINE, intent.getSerializableExtra("key_mini_app_offline_mode"));
        // the manifest's offlineLoadType is "remote"
        assertEquals(LoadMode.REMOTE_FIRST, intent.getSerializableExtra("key_mini_app_offline_load_type"));
        assertTrue(intent.getBooleanExtra("key_mini_app_back_to_desk", false));
        // The default is true, so false here shows the flag was set explicitly; the back-to-desk
        // check above is the mirror case.
        assertFalse(intent.getBooleanExtra("key_mini_app_show_tool_bar", true));

        // nothing loads until the agreement is accepted
        assertNotNull(dialogShowing("欢迎使用" + app.getString(R.string.app_name)));
        assertNull(activity.webViewContainer);
        assertNull(pageUrl(activity.getWindow().getDecorView()));

        // The same dialog is found again by the start of its title alone.
        dialogShowing("欢迎使用").findViewById(R.id.dialog_agreement_confirm).performClick();

        // Loading starts only after confirming and finishes later, so the URL is awaited rather
        // than read once.
        assertEquals("https://mpp.example/main/index.html", awaitPageUrl(activity));
        assertNotNull("the upgrade check shows the newer release", awaitDialogShowing("版本 2.0.0 更新说明"));
        upgrades.stop();
        modules.stop();
    }
}
