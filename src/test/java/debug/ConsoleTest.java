/*
 * Robolectric tests for the console panel of a mini program page: opening it from the page's
 * console button, the fixed order of its actions, and what each action does, from opening the
 * module info, log and settings screens to reloading, closing and switching debug off. Most tests
 * open a page through DebugPage and tap an action through runAction. They then pick the started
 * screen out of the activity's intent queue with nextStarted and build it by hand, since
 * Robolectric records started activities rather than launching them.
 */
package debug;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmeto.library.R;
import com.ixmeto.library.activity.LogActivity;
import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.library.activity.MiniProgramInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.common.LogEntry;
import app.common.AppLogger;
import app.debug.panel2.ApiDocAction;
import app.debug.panel2.CloseAction;
import app.debug.panel2.DisableDebugAction;
import app.debug.panel2.InfoAction;
import app.debug.panel2.NativeLogAction;
import app.debug.panel2.PanelAction;
import app.debug.panel2.ReloadAction;
import app.debug.panel2.SwitchEnvAction;
import app.debug.panel2.SwitchTestEnvAction;
import app.debug.panel2.X5DebugAction;
import app.res.AppEnvDefaults;
import support.DebugPage;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23 and the screens its actions open (job 24): the console of a mini program page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class ConsoleTest {
    /**
     * The page's entry URL; it is also the key under which the module's resource map holds the
     * local file for the entry page.
     */
    private static final String ENTRY = "https://mpp.example/main/index.html";
    /**
     * Expected labels of the panel's actions, top to bottom; this is also the order that sorting
     * PanelActions must give.
     */
    private static final List<String> ORDER = Arrays.asList("详情信息", "切换环境", "重新进入", "关闭",
            "API文档", "X5调试页", "原生LOG", "切换青提环境", "关闭调试");

    @After
    public void tearDown() {
        // Runs after every test, including the ones that never opened a page.
        DebugPage.stop();
    }

    /** Taps the page's console button and returns the panel's dialog. */
    private static Dialog openPanel(MiniProgramActivity activity) {
        View button = activity.webViewContainer.xsWebView.getConsole().consoleButton;
        // The button must be visible before clicking, so a hidden console fails here rather than
        // as a missing dialog.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        DebugPage.idle();
        // The latest dialog is taken as the panel, so nothing else may show a dialog between the
        // click and this call.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the action named [name] in the console panel. */
    private static void runAction(MiniProgramActivity activity, String name) {
        Dialog dialog = openPanel(activity);
        // The label is found by its text, and its parent, the row, is what gets clicked.
        TextView label = DebugPage.findText(dialog.getWindow().getDecorView(), name);
        ((View) label.getParent()).performClick();
        DebugPage.idle();
        // Every action is expected to dismiss the panel after it runs.
        assertFalse(dialog.isShowing());
    }

    private static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent intent;
        // Each call to getNextStartedActivity removes an intent, so intents for other screens are
        // skipped and consumed; when the queue runs dry, the screen was never started.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    @Test
    public void consoleButtonOpensPanelWithActionsInOrder() throws Exception {
        MiniProgramActivity activity = DebugPage.open();
        Dialog dialog = openPanel(activity);
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.rv_panel_fun_list);
        // Compares label text row by row against ORDER, so both the set of actions and their order
        // are checked.
        assertEquals(ORDER, DebugPage.texts(list));
        assertEquals("模块ID：main",
                ((TextView) dialog.findViewById(R.id.tv_panel_module_id)).getText().toString());
        // The cancel label closes the panel without running any action.
        dialog.findViewById(R.id.tv_panel_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void actionsSortByOrderWhateverTheirStartingOrder() {
        // Built in the reverse of ORDER, so a sort that merely kept the input order would fail.
        List<PanelAction> actions = new ArrayList<>(Arrays.asList(new DisableDebugAction(),
                new SwitchTestEnvAction(), new NativeLogAction(), new X5DebugAction(), new ApiDocAction(),
                new CloseAction(), new ReloadAction(), new SwitchEnvAction(), new InfoAction()));
        // Uses PanelAction's natural ordering; no comparator is passed.
        Collections.sort(actions);
        List<String> names = new ArrayList<>();
        for (PanelAction action : actions) {
            names.add(action.name());
        }
        assertEquals(ORDER, names);
    }

    @Test
    public void infoWithoutModuleOnlyTellsSo() throws Exception {
        // Only Host is started, and a bare Activity with no page stands in for the caller, so no
        // module is loaded.
        Host.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument, the module, is null here.
        new InfoAction().run("main", null, activity);
        DebugPage.idle();
        assertEquals("当前模块信息为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void infoOpensModuleDetailsAndRowCopies() throws Exception {
        MiniProgramActivity activity = DebugPage.open();
        // The page's WebView asks for its entry page, which the module serves.
        WebView web = DebugPage.systemWebView(activity);
        // shouldInterceptRequest returning non-null means the client answered the entry request
        // itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, support.WebPage.request(ENTRY, true)) != null);
        runAction(activity, "详情信息");

        MiniProgramInfoActivity info = Robolectric.buildActivity(MiniProgramInfoActivity.class,
                nextStarted(activity, MiniProgramInfoActivity.class)).setup().get();
        DebugPage.idle();
        List<String> rows = DebugPage.texts(info.getBinding().list);
        Map<String, String> served = activity.webViewContainer.xsWebView.getConsole()
                .currentModule.getActiveResourceMap();
        String local = served.get(ENTRY);
        // The entry page's local file sits in the install directory, which also holds the
        // mpp.manifest read below.
        File installDir = new File(local).getParentFile();
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("ID", "main", "当前版本", "1.0.0",
                "入口地址", ENTRY, "资源映射", local, "/index.html", "/mpp.manifest", "本地 mpp.manifest")));
        for (String line : Files.readAllLines(new File(installDir, "mpp.manifest").toPath(),
                StandardCharsets.UTF_8)) {
            // Every non-empty line of the installed manifest must appear as a row of its own.
            assertTrue(line, line.isEmpty() || rows.contains(line));
        }
        // a label holder bound again keeps the layout's padding: tripled on top of the card (ID), plain below (MD5)
        RecyclerView.Adapter adapter = info.getBinding().list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(info.getBinding().list, adapter.getItemViewType(1));
        View box = holder.itemView.findViewById(R.id.tv_mini_program_info_label_container);
        int padding = box.getPaddingTop();
        adapter.bindViewHolder(holder, 1);
        // Binding the same holder twice must leave triple padding, not nine times, so the padding
        // is set from the layout value on each bind rather than multiplied onto the current one.
        adapter.bindViewHolder(holder, 1);
        assertEquals(padding * 3, box.getPaddingTop());
        adapter.bindViewHolder(holder, 2);
        // Row 2 in the same holder goes back to the layout padding, so the card-top padding does
        // not leak into recycled rows.
        assertEquals(padding, box.getPaddingTop());
        // Clicking a value row copies its text.
        DebugPage.findText(info.getBinding().list, "1.0.0").performClick();
        assertEquals("1.0.0", DebugPage.clipboard(info));

        // 切换版本 opens the settings page with back and 关闭.
        ((View) DebugPage.findText(info.getBinding().list, "切换版本").getParent()).performClick();
        // The settings page is another MiniProgramActivity, found in the info screen's intent
        // queue, not the first page's.
        MiniProgramActivity settings = Robolectric.buildActivity(MiniProgramActivity.class,
                nextStarted(info, MiniProgramActivity.class)).setup().get();
        DebugPage.idle();
        View toolbar = settings.webViewContainer.xsWebView.getXsToolbar();
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.ivBack).getVisibility());
        TextView close = toolbar.findViewById(R.id.toolbarLeftTextBtn);
        assertEquals("关闭", close.getText().toString());
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void reloadLoadsThePageAgain() throws Exception {
        MiniProgramActivity activity = DebugPage.open();
        WebView web = DebugPage.systemWebView(activity);
        // Moving to about:blank first lets the wait below tell a real reload of the entry from the
        // page that was already loaded.
        web.loadUrl("about:blank");
        runAction(activity, "重新进入");
        DebugPage.waitFor(() -> ENTRY.equals(DebugPage.loadedUrl(activity)));
        // The reload is expected to clear the WebView's history as well.
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertEquals(ENTRY, DebugPage.loadedUrl(activity));
        // Reloading keeps the same activity rather than finishing it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeFinishesThePage() throws Exception {
        MiniProgramActivity activity = DebugPage.open();
        runAction(activity, "关闭");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeLogListsLogsFiltersAndScrolls() throws Exception {
        MiniProgramActivity activity = DebugPage.open();
        // Two tagged entries at warn and error levels, so the filter below has exactly two known
        // matches.
        AppLogger.warn("[debugtest] one");
        AppLogger.error("[debugtest] two");
        runAction(activity, "原生LOG");

        LogActivity log = Robolectric.buildActivity(LogActivity.class,
                nextStarted(activity, LogActivity.class)).setup().get();
        DebugPage.idle();
        RecyclerView list = log.findViewById(R.id.rv_log);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        int count = list.getAdapter().getItemCount();
        // getAllLogs with an empty query gives the full list, whose index count - 1 matches the
        // adapter's last row.
        LogEntry last = AppLogger.getAllLogs("").get(count - 1);
        // The list opens scrolled to its newest entry, the last row, and each row reads
        // "time:log".
        assertEquals(count - 1, layout.findLastVisibleItemPosition());
        assertEquals(last.time + ":" + last.log, DebugPage.texts(
                layout.findViewByPosition(count - 1)).get(0));

        log.findViewById(R.id.iv_top).performClick();
        DebugPage.idle();
        assertEquals(0, layout.findFirstVisibleItemPosition());
        log.findViewById(R.id.iv_bottom).performClick();
        DebugPage.idle();
        assertEquals(count - 1, layout.findLastVisibleItemPosition());

        ((TextView) log.findViewById(R.id.et_log)).setText("[debugtest]");
        // Typing the tag narrows the list to the two entries, in the order they were logged.
        DebugPage.idle();
        List<String> rows = DebugPage.texts(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).endsWith(":[debugtest] one"));
        assertTrue(rows.get(1).endsWith(":[debugtest] two"));
    }

    @Test
    public void disableDebugTurnsDebugOff() throws Exception {
        MiniProgramActivity activity = DebugPage.open();
        // Debug is on at the start, so the assert after the action shows a real change.
        assertTrue(AppEnvDefaults.isDebug());
        runAction(activity, "关闭调试");
        assertFalse(AppEnvDefaults.isDebug());
        assertEquals("已关闭调试模式", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
