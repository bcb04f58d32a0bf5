package shell;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixlelin.stockManager.android.R;
import com.ixlelin.template.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.agreement.AgreementView;
import app.res.AppEnvDefaults;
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
import static support.ShellScreen.useStandIns;

/** Job 7: five taps in the top right corner ask for the debug password. */
@RunWith(RobolectricTestRunner.class)
public class DebugUnlockTest {

    @Test
    public void cancelAndAWrongPasswordStartOverAndTheRightOneEnablesDebug() throws Exception {
        Application app = Host.start();
        ModuleServer modules = ModuleServer.start(0);
        UpgradeServer upgrades = UpgradeServer.start(0);
        useStandIns(app, modules, upgrades);
        // commit() writes synchronously, so the flag is stored before the activity is built.
        prefs(app).edit().putBoolean("key_agreement", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posted tasks so the overlay is laid out and has a size and position before the
        // first tap.
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();

        tapCorner(screen, 5);
        Dialog dialog = dialogShowing("调试模式");
        // The dialog shows its text field, so it is asking for a password and not merely
        // confirming.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_edit).getVisibility());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());

        // Four taps after the cancel show no dialog, so the tap count was reset; the single tap
        // that follows makes it five.
        tapCorner(screen, 4);
        assertNull(dialogShowing("调试模式"));
        tapCorner(screen, 1);
        dialog = enter("123456");
        assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // A wrong password leaves the debug flag off.
        assertFalse(AppEnvDefaults.isDebug());

        tapCorner(screen, 4);
        assertNull(dialogShowing("调试模式"));
        tapCorner(screen, 1);
        // Installed only around the right password, because that path calls relaunchApp(true),
        // which would end the test JVM; NoExit turns the exit into ExitCalled instead.
        NoExit.install();
        try {
            // The right password is typed with spaces around it.
            enter(" DEBUG_PASSWORD_1 ");
            fail("the right password relaunches the app");
        } catch (NoExit.ExitCalled expected) {
            // relaunchApp(true) ends the process
        } finally {
            NoExit.uninstall();
        }
        assertTrue(AppEnvDefaults.isDebug());
        assertEquals("调试模式已打开", ShadowToast.getTextOfLatestToast());
        // The relaunch is recorded by the application's shadow as its next started activity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        upgrades.stop();
        modules.stop();
    }

    /**
     * Fails unless the debug dialog is showing, types the password, confirms, and idles the main
     * looper so the toast and any closing have happened; returns the dialog so the caller can
     * check whether it closed.
     */
    private static Dialog enter(String password) {
        Dialog dialog = dialogShowing("调试模式");
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(password);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    // Taps the top right corner of the agreement overlay, through the window as a finger would.
    private static void tapCorner(View screen, int times) {
        // The tap point is 5 pixels in from the overlay's right edge and 5 down from its top, in
        // window coordinates; an overlay at (0, 24) with width 1080 gives (1075, 29). Each tap is
        // a DOWN then an UP 50 ms later at the same point, sent to the decor view so normal hit
        // testing routes it. The looper is idled after every tap so whatever a tap posts runs
        // before the next one.
        View overlay = find(screen);
        int[] at = new int[2];
        overlay.getLocationInWindow(at);
        float x = at[0] + overlay.getWidth() - 5;
        float y = at[1] + 5;
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Depth-first search that returns the first AgreementView under view, or null if there is
     * none.
     */
    private static View find(View view) {
        if (view instanceof AgreementView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
