/*
 * Covers the agreement dialog MainActivity shows on start. The first test finds the dialog by its
 * title with the app name and taps the two ClickableSpans in its detail text, checking that each
 * starts NativeWebActivity with the matching key_url. It then blanks the privacyAgreement
 * meta-data, so the privacy link only shows a toast and the dialog stays open. The second test
 * confirms, checks that key_agreement is stored, and checks that a second MainActivity shows no
 * dialog and builds its web view container straight away. The third cancels under NoExit, which
 * turns the exit into an ExitCalled exception, and checks that nothing was stored and no container
 * was built.
 */
package shell;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ixlelin.stockManager.android.R;
import com.ixlelin.template.activity.MainActivity;
import com.ixlelin.template.activity.NativeWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ModuleServer;
import standin.UpgradeServer;
import support.Host;
import support.NoExit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static support.ShellScreen.dialogShowing;
import static support.ShellScreen.prefs;
import static support.ShellScreen.shows;
import static support.ShellScreen.useStandIns;

/** Job 2: the agreement dialog over MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @Test
    public void dialogNamesTheAppAndItsLinksOpenTheAgreements() throws Exception {
        Application app = Host.start();
        String appName = app.getString(R.string.app_name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is found by its title text, "欢迎使用" followed by the app name.
        Dialog dialog = dialogShowing("欢迎使用" + appName);
        assertNotNull(dialog);
        assertTrue(shows(dialog.getWindow().getDecorView(), "在您使用" + appName + "前"));

        clickLink(dialog, "用户服务协议");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativeWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://agreement.example/service.html", started.getStringExtra("key_url"));
        clickLink(dialog, "隐私政策");
        assertEquals("https://agreement.example/privacy.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("key_url"));

        // The meta-data is changed in the package info the app reads, so the next tap on the
        // privacy link sees an empty string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("privacyAgreement", "");
        clickLink(dialog, "隐私政策");
        // getNextStartedActivity consumes each start as it is read, so null here means this tap
        // started nothing new.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("获取privacyAgreement失败，请确认是否填写privacyAgreement", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void confirmIsStoredAndTheSecondStartSkipsTheDialog() throws Exception {
        Application app = Host.start();
        ModuleServer modules = ModuleServer.start(0);
        UpgradeServer upgrades = UpgradeServer.start(0);
        useStandIns(app, modules, upgrades);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        dialogShowing("欢迎使用").findViewById(R.id.dialog_agreement_confirm).performClick();
        assertTrue(prefs(app).getBoolean("key_agreement", false));
        assertNull(dialogShowing("欢迎使用"));
        // The web view container exists only once the agreement has been confirmed; the cancel
        // test expects null.
        assertNotNull(first.get().webViewContainer);
        // As on a device, what the page posted while it was built runs before a later destroy.
        ShadowLooper.idleMainLooper();
        // The first activity is taken through destroy, so the second one starts as a fresh
        // instance and sees the stored preference.
        first.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(dialogShowing("欢迎使用"));
        assertNotNull(second.webViewContainer);
        upgrades.stop();
        modules.stop();
    }

    @Test
    public void cancelExitsWithoutStoringTheAgreement() throws Exception {
        Application app = Host.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // NoExit is installed after setup, so building the activity runs as normal and only the
        // cancel's exit is intercepted.
        NoExit.install();
        try {
            dialogShowing("欢迎使用").findViewById(R.id.dialog_agreement_cancel).performClick();
            // Reaching fail means the cancel handler returned without trying to exit.
            fail("cancel should exit the app");
        } catch (NoExit.ExitCalled expected) {
            // the app exits
        } finally {
            // NoExit is removed in finally, so the exit hook does not stay in place after this
            // test whatever the outcome.
            NoExit.uninstall();
        }
        assertFalse(prefs(app).getBoolean("key_agreement", false));
        assertNull(activity.webViewContainer);
    }

    // What LinkMovementMethod does when the link's text is tapped.
    private static void clickLink(Dialog dialog, String label) {
        TextView detail = dialog.findViewById(R.id.dialog_agreement_detail);
        Spanned text = (Spanned) detail.getText();
        // The label must appear in the detail text, and only the spans that cover its first
        // character are fetched.
        int at = text.toString().indexOf(label);
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        // Exactly one span is required, so overlapping or missing links fail here instead of
        // clicking the wrong one.
        assertEquals(1, spans.length);
        spans[0].onClick(detail);
    }
}
