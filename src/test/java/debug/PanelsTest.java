/*
 * Robolectric tests for three debug-kit panels, each a view built from a context and a list of
 * entries. LogPanel draws JSON log entries as tinted key and value rows, StoragePanel shows
 * entries by type under tabs, and PerformancePanel shows figures as key=value rows. All three copy
 * a row on click and respond to clear: the log panel empties, while the other two refuse with a
 * toast. show() builds a panel inside a bare activity, and listOf() finds the RecyclerView that
 * holds its rows.
 */
package debug;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.debug.panel.DebugPanel;
import app.debug.panel.LogLevel;
import app.debug.panel.LogPanel;
import app.debug.panel.LogTint;
import app.debug.panel.PerformancePanel;
import app.debug.panel.StoragePanel;
import app.kit.debug.R;
import app.kit.debug.data.model.LogEntry;
import app.kit.debug.data.model.PerformanceInfo;
import app.kit.debug.data.model.StorageEntry;
import support.DebugPage;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 25: the debug-kit panels. Nothing in the app opens them yet, so they are built here as a
 * host screen would: with a context and the page's entries, shown as the screen's content.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    private static <T extends DebugPanel> T show(java.util.function.Function<Activity, T> panel)
            throws Exception {
        Host.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The factory receives the activity, so the panel's context is that activity.
        T view = panel.apply(activity);
        activity.setContentView(view);
        DebugPage.idle();
        return view;
    }

    private static RecyclerView listOf(View panel) {
        // Only the panel itself and its direct children are searched; a list nested deeper is not
        // found.
        if (panel instanceof RecyclerView) {
            return (RecyclerView) panel;
        }
        for (int i = 0; i < ((android.view.ViewGroup) panel).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) panel).getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
        }
        throw new AssertionError("no list");
    }

    @Test
    public void logPanelShowsEntriesCopiesAndClears() throws Exception {
        List<LogEntry> logs = new ArrayList<>(Arrays.asList(
                new LogEntry("warn", "{\"msg\":\"low disk\"}"), new LogEntry("log", "{\"n\":1}")));
        LogPanel panel = show(a -> new LogPanel(a, logs));
        RecyclerView list = listOf(panel);
        // Each entry becomes rows of keys and values; the braces do not appear as text.
        assertEquals(Arrays.asList("\"msg\":", "\"low disk\"", "\"n\":", "1"), DebugPage.texts(list));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_copy).performClick();
        // The copy icon gives the entry's raw message, not the rows as shown.
        assertEquals("{\"msg\":\"low disk\"}", DebugPage.clipboard(panel.getContext()));

        panel.clear();
        DebugPage.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // The list passed in is emptied too, so the panel and the caller share it.
        assertTrue(logs.isEmpty());
    }

    @Test
    public void logPanelTintsRowsByLevel() throws Exception {
        List<LogEntry> logs = new ArrayList<>(Arrays.asList(new LogEntry("error", "{\"a\":\"x\"}"),
                new LogEntry("info", "{\"a\":\"x\"}"), new LogEntry("WARN", "{\"a\":\"x\"}")));
        RecyclerView list = listOf(show(a -> new LogPanel(a, logs)));
        // Per row: the expected value span colour, then the row background. "WARN" in capitals is
        // expected to get LOG's colour and the normal background.
        int[][] expected = {
                {LogLevel.ERROR.getColor(), LogTint.ERROR.getColor()},
                {LogLevel.INFO.getColor(), LogTint.NORMAL.getColor()},
                {LogLevel.LOG.getColor(), LogTint.NORMAL.getColor()}};
        for (int row = 0; row < expected.length; row++) {
            View item = list.findViewHolderForAdapterPosition(row).itemView;
            TextView value = DebugPage.findText(item, "\"x\"");
            ForegroundColorSpan[] spans = ((Spanned) value.getText())
                    .getSpans(0, value.length(), ForegroundColorSpan.class);
            // spans[0] is the first ForegroundColorSpan over the value text, and the background is
            // read as a plain ColorDrawable.
            assertEquals("row " + row, expected[row][0], spans[0].getForegroundColor());
            assertEquals("row " + row, expected[row][1],
                    ((android.graphics.drawable.ColorDrawable) item.getBackground()).getColor());
        }
    }

    @Test
    public void logPanelShowsArraysAndUnparsedText() throws Exception {
        List<LogEntry> logs = new ArrayList<>(Arrays.asList(
                new LogEntry("log", "[1,\"a\"]"), new LogEntry("log", "{broken")));
        RecyclerView list = listOf(show(a -> new LogPanel(a, logs)));
        // An array's elements get rows of their own with commas, and text that won't parse is
        // shown as a "json error" row with "null".
        assertEquals(Arrays.asList("1,", "\"a\"", "\"json error\":", "\"null\""), DebugPage.texts(list));
    }

    @Test
    public void storagePanelShowsTabsCopiesAndKeepsEntriesOnClear() throws Exception {
        List<StorageEntry> entries = Arrays.asList(new StorageEntry("cookie", "sid", "42"),
                new StorageEntry("localStorage", "token", "abc"), new StorageEntry("session", "s", "2"));
        StoragePanel panel = show(a -> new StoragePanel(a, entries));
        RecyclerView list = listOf(panel);
        // The panel opens on the cookie tab: a Key and Value header, then that tab's entries only.
        assertEquals(Arrays.asList("Key", "Value", "sid", "42"), DebugPage.texts(list));

        DebugPage.findText(panel, "localStorage").performClick();
        DebugPage.idle();
        assertEquals(Arrays.asList("Key", "Value", "token", "abc"), DebugPage.texts(list));
        // Position 1, because the header takes position 0; clicking a row copies its value.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("abc", DebugPage.clipboard(panel.getContext()));

        panel.clear();
        DebugPage.idle();
        assertEquals("无法清除数据", ShadowToast.getTextOfLatestToast());
        // Clear leaves the entries and the selected tab as they were.
        assertEquals(Arrays.asList("Key", "Value", "token", "abc"), DebugPage.texts(list));
    }

    @Test
    public void performancePanelShowsFiguresCopiesAndKeepsThemOnClear() throws Exception {
        Map<String, Object> figures = new LinkedHashMap<>();
        figures.put("fps", 60);
        figures.put("memory", "12 MB");
        PerformancePanel panel = show(a -> new PerformancePanel(a, new PerformanceInfo(figures)));
        RecyclerView list = listOf(panel);
        // Rows follow the map's insertion order, which LinkedHashMap keeps, and the space in "12
        // MB" is expected to be gone from the row.
        assertEquals(Arrays.asList("fps=60", "memory=12MB"), DebugPage.texts(list));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A row copies its whole key=value text.
        assertEquals("memory=12MB", DebugPage.clipboard(panel.getContext()));

        panel.clear();
        DebugPage.idle();
        assertEquals("无法清除数据", ShadowToast.getTextOfLatestToast());
        // Both figures are still listed after the refused clear.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
