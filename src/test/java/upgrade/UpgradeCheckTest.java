/*
 * Drives MainActivity through its agreement dialog so that it calls UpgradeChecker against a local
 * UpgradeServer and ModuleServer, whose URLs setUp writes into the app's shared preferences before
 * each launch. Each test serves releases, launches and agrees, then inspects the update dialog,
 * the stored skip versions, started intents, broadcasts or toasts. Timing rests on settle: every
 * launch or explicit check is followed by it, so the OkHttp calls on HttpHelper.client finish and
 * their main-thread callbacks run before any assertion. UpgradeChecker and PrefsHolder keep static
 * state between test methods, so setUp resets the dialog flag.
 */
package upgrade;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlelin.stockManager.android.R;
import com.ixlelin.template.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.common.HttpHelper;
import app.common.PrefsHolder;
import app.upgrade.ChannelType;
import app.upgrade.ResponseMode;
import app.upgrade.UpgradeChecker;
import okhttp3.Dispatcher;
import standin.ModuleServer;
import standin.UpgradeServer;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the upgrade check that MainActivity runs once the agreement is confirmed, against the
 * upgrade server stand-in. The app is versionCode 1, versionName 1.0.0.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    /**
     * Change log served with each release; the dialog's content text must match it exactly,
     * newline included.
     */
    private static final String LOG = "1. faster\n2. fixes";
    /**
     * Download URL of every served release; both the update button's intent and the broadcast
     * extra must carry exactly this string.
     */
    private static final String APK = "https://downloads.example/app-1.1.0.apk";

    /**
     * Both servers are started fresh in every setUp and stopped in tearDown, so releases and
     * errors never leak between tests.
     */
    private UpgradeServer upgrades;
    private ModuleServer modules;
    /**
     * Package name the checker is asked about and the servers key their releases by.
     */
    private String appId;

    @Before
    public void setUp() throws Exception {
        // Must run first: its Application supplies the package name and the preferences the server
        // URLs are written into.
        Application app = Host.start();
        UpgradeChecker.dialogShowing = false; // as in a new process; test methods share statics
        appId = app.getPackageName();
        // Port 0 lets each server take a free port, so url() is read only after start.
        upgrades = UpgradeServer.start(0);
        modules = ModuleServer.start(0);
        // commit rather than apply, so both URLs are stored before MainActivity launches and its
        // check reads them.
        app.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE).edit()
                .putString("grape_setting.qt_server_url", upgrades.url())
                .putString("grape_setting.qt_module_url", modules.url()).commit();
    }

    @After
    public void tearDown() {
        upgrades.stop();
        modules.stop();
    }

    @Test
    public void agreementConfirmShowsUpdateDialogWithChangeLog() throws Exception {
        // versionCode 2 against the app's 1 makes this release newer; the false flag leaves it
        // unforced, so the skip button must be visible.
        upgrades.addRelease(appId, 2, "1.1.0", false, LOG, APK);
        launchAndAgree();
        Dialog dialog = updateDialog();
        assertNotNull("no update dialog", dialog);
        assertEquals(LOG, ((TextView) dialog.findViewById(R.id.upgrade_content_text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.upgrade_cancel_button).getVisibility());
    }

    @Test
    public void skipStoresVersionAndNextCheckShowsNothing() throws Exception {
        upgrades.addRelease(appId, 2, "1.1.0", false, LOG, APK);
        launchAndAgree();
        // upgrade_cancel_button is the skip control; idling the looper lets the dismissal take
        // effect before the dialog is looked up again.
        updateDialog().findViewById(R.id.upgrade_cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(updateDialog());
        // Both parts of the skipped release are stored as strings; the empty default makes a
        // missing key fail the comparison.
        assertEquals("2", PrefsHolder.sharedPreferences.getString("key_cancel_short_version", ""));
        assertEquals("1.1.0", PrefsHolder.sharedPreferences.getString("key_cancel_long_version", ""));

        // A second activity in the same process keeps the stored skip while the server still
        // serves 2 / 1.1.0, so the automatic check must stay silent.
        launch(); // agreement already given: the check runs at once
        assertNull(updateDialog());
    }

    @Test
    public void forcedUpdateHidesSkip() throws Exception {
        upgrades.addRelease(appId, 2, "1.1.0", true, LOG, APK);
        launchAndAgree();
        // GONE rather than INVISIBLE: a forced release leaves no skip control in the layout.
        assertEquals(View.GONE, updateDialog().findViewById(R.id.upgrade_cancel_button).getVisibility());
    }

    @Test
    public void updateStartsDownload() throws Exception {
        upgrades.addRelease(appId, 2, "1.1.0", false, LOG, APK);
        Activity activity = launchAndAgree();
        updateDialog().findViewById(R.id.upgrade_update_button).performClick();
        // The update button starts an ACTION_VIEW intent for the APK URL from the activity instead
        // of downloading it in the app.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(APK, started.getDataString());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        // versionCode 1 and name 1.0.0 equal the app's own, so neither comparison finds an update.
        upgrades.addRelease(appId, 1, "1.0.0", false, LOG, APK);
        launchAndAgree();
        assertNull(updateDialog());
    }

    @Test
    public void serverErrorShowsItsToast() throws Exception {
        upgrades.setError(503);
        Activity activity = launchAndAgree();
        // Clears any toast from the check that ran at agreement, so the asserted text can only
        // come from the explicit check with needToast true; it is the HTTP reason phrase for 503.
        ShadowToast.reset();
        check(activity, true);
        assertEquals("Service Unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void broadcastModeSendsTheNewAppPath() throws Exception {
        Activity activity = launchAndAgree();
        // Added after agreement, so the automatic check at launch found nothing and only the
        // BROADCAST call below can see this release.
        upgrades.addRelease(appId, 2, "1.1.0", false, LOG, APK);
        UpgradeChecker.checkUpgrade(UpgradeChecker.INSTANCE, activity, appId, new JsonObject(), false,
                ChannelType.GRAPE, ResponseMode.BROADCAST, 0);
        settle();
        assertNull(updateDialog());
        String path = null;
        // Every broadcast sent so far is scanned; if the action occurs more than once, the last
        // path wins.
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("com.ixmeto.action.broadcast.newAppPath".equals(sent.getAction())) {
                path = sent.getStringExtra("path");
            }
        }
        assertEquals(APK, path);
    }

    @Test
    public void higherShortVersionOrHigherVersionNameIsAnUpdate() throws Exception {
        Activity activity = launchAndAgree();
        // Each offers call clears the server and serves a single release against the app's 1 /
        // 1.0.0: 2 beats 1 on the short version; 1.0.1 beats 1.0.0 at the third part; 1.1 is read
        // as 1.1.0 and beats at the second; 0.9.9 loses at the first part although its later parts
        // are larger; 1.0 equals 1.0.0.
        assertTrue(offers(activity, 2, "0.0.1"));   // short version higher, name lower
        assertTrue(offers(activity, 1, "1.0.1"));   // same short version, patch higher
        assertTrue(offers(activity, 0, "1.1"));     // missing parts count as 0
        assertFalse(offers(activity, 1, "0.9.9"));  // the major part decides first
        assertFalse(offers(activity, 1, "1.0"));
        // The last call found no update with toasts on, so this message is the latest toast.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipHidesOnlyThatVersionAndAManualCheckOffersItAgain() throws Exception {
        upgrades.addRelease(appId, 2, "1.1.0", false, LOG, APK);
        Activity activity = launchAndAgree();
        updateDialog().findViewById(R.id.upgrade_cancel_button).performClick();
        ShadowLooper.idleMainLooper();

        // needToast false, as an automatic check makes it, still honours the stored skip of 2 /
        // 1.1.0.
        check(activity, false);
        assertNull(updateDialog());
        // Added without clearing, so the server now lists both releases; the newer 3 / 1.2.0 is
        // not the skipped one and is offered.
        upgrades.addRelease(appId, 3, "1.2.0", false, LOG, APK); // newer than the skipped one
        check(activity, false);
        assertNotNull(updateDialog());
        updateDialog().dismiss();
        ShadowLooper.idleMainLooper();
        // offers clears the server and serves 2 / 1.1.0 alone, checking with needToast true; the
        // dialog then comes up although that exact version was stored as skipped.
        assertTrue(offers(activity, 2, "1.1.0"));            // the user asks: skip is forgotten
    }

    @Test
    public void forcedUpdateIgnoresSkipAndStaysAfterUpdate() throws Exception {
        // Stores a skip of exactly the release served next, so only the forced flag can make the
        // dialog appear.
        PrefsHolder.editor.putString("key_cancel_short_version", "2")
                .putString("key_cancel_long_version", "1.1.0").commit();
        upgrades.addRelease(appId, 2, "1.1.0", true, LOG, APK);
        Activity activity = launchAndAgree();
        updateDialog().findViewById(R.id.upgrade_update_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(APK, shadowOf(activity).getNextStartedActivity().getDataString());
        // After the update button starts the download intent, a forced dialog stays on screen.
        assertNotNull(updateDialog());
    }

    /** Serves one release, asks as a user does (toast on) and tells whether the dialog came up. */
    private boolean offers(Activity activity, int shortVersion, String version) throws Exception {
        // Clearing first means this release is the only one the checker can see.
        upgrades.clearReleases();
        upgrades.addRelease(appId, shortVersion, version, false, LOG, APK);
        check(activity, true);
        Dialog dialog = updateDialog();
        if (dialog != null) {
            // Dismissed and idled so a later updateDialog call cannot find this dialog still
            // showing.
            dialog.dismiss();
            ShadowLooper.idleMainLooper();
        }
        return dialog != null;
    }

    private Activity launchAndAgree() throws Exception {
        Activity activity = launch();
        // getShownDialogs also returns dialogs already closed; only a still-showing dialog that
        // contains the agreement confirm button is clicked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View confirm = dialog.findViewById(R.id.dialog_agreement_confirm);
            if (confirm != null && dialog.isShowing()) {
                confirm.performClick();
            }
        }
        // Confirming the agreement starts the upgrade check, so its HTTP call must finish before
        // the caller asserts.
        settle();
        return activity;
    }

    private static Activity launch() throws Exception {
        // setup drives the activity through create, start and resume, which runs the launch-time
        // code before settling.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Same entry point the activity uses, with the toast flag under the test's control and a null
     * response mode.
     */
    private void check(Activity activity, boolean needToast) throws Exception {
        UpgradeChecker.checkUpgrade(UpgradeChecker.INSTANCE, activity, appId, new JsonObject(), needToast,
                ChannelType.GRAPE, null, 32);
        settle();
    }

    /** Lets the app's HTTP calls finish and runs what they posted to the main thread. */
    static void settle() throws InterruptedException {
        Dispatcher dispatcher = HttpHelper.client.dispatcher();
        // Polls for at most 400 passes of 25 ms, about 10 seconds, while any call is running or
        // queued; each pass idles the main looper first, so callbacks of finished calls run and
        // any follow-up calls they enqueue keep the loop going.
        for (int i = 0; i < 400 && dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // One more idle runs callbacks posted after the count reached zero, for example by a call
        // that finished during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    /** The update dialog on screen, or null. */
    static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs are skipped, and the content text view tells the update dialog
            // apart from the agreement dialog; the first match is returned.
            if (dialog.isShowing() && dialog.findViewById(R.id.upgrade_content_text) != null) {
                return dialog;
            }
        }
        return null;
    }
}
