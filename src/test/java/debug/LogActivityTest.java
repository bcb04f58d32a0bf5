/*
 * Robolectric tests for LogActivity's filtering: the switch that limits the list to saved entries,
 * the query box that narrows either view, row tint by level, and how an over-long entry is shown
 * and copied. Each test logs tagged entries through AppLogger before building the activity, and
 * filters by the tag so that earlier entries don't count.
 */
package debug;

import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmeto.library.R;
import com.ixmeto.library.activity.LogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.common.AppLogger;
import support.DebugPage;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of LogActivity's list (job 24): the saved-only switch, the query, long entries. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    @Test
    public void switchShowsSavedEntriesOnlyAndQueryNarrowsBoth() throws Exception {
        Host.start();
        // The debug entry is expected to be left out of the saved view, while the warn and error
        // entries stay in it.
        AppLogger.debug("[rule] not saved");
        AppLogger.warn("[rule] saved");
        AppLogger.error("[rule] also saved");
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_log);
        TextView query = activity.findViewById(R.id.et_log);

        query.setText("[rule]");
        DebugPage.idle();
        assertEquals(3, DebugPage.texts(list).size());

        ((CompoundButton) activity.findViewById(R.id.sw_log)).setChecked(true);
        DebugPage.idle();
        // Turning the switch on empties the query, which is why it is typed again.
        assertEquals("", query.getText().toString());
        query.setText("[rule]");
        DebugPage.idle();
        List<String> rows = DebugPage.texts(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).endsWith(":[rule] saved"));
        assertTrue(rows.get(1).endsWith(":[rule] also saved"));
        // Warn and error rows get their own text colours.
        assertEquals(Color.parseColor("#C7AB1A"),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_log)).getCurrentTextColor());
        assertEquals(Color.parseColor("#7F0000"),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_log)).getCurrentTextColor());

        // The query matches text within rows: "[rule] also" keeps only the error entry.
        query.setText("[rule] also");
        DebugPage.idle();
        assertEquals(1, DebugPage.texts(list).size());
    }

    @Test
    public void longEntryIsCutInTheRowButCopiedWhole() throws Exception {
        Host.start();
        // The 6 tag characters plus 600 x's make 606 characters, well over the 500 a row shows.
        String text = "[long]" + String.join("", Collections.nCopies(600, "x"));
        AppLogger.info(text);
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_log);
        ((TextView) activity.findViewById(R.id.et_log)).setText("[long]");
        DebugPage.idle();
        String row = DebugPage.texts(list).get(0);
        // The row keeps the first 500 characters, tag included, and ends with ten dots.
        assertTrue(row.endsWith(":" + text.substring(0, 500) + ".........."));
        list.getChildAt(0).performClick();
        assertEquals(text, DebugPage.clipboard(activity));
        // Clicking copies the entry but leaves the row cut.
        assertEquals(Arrays.asList(row), DebugPage.texts(list));
    }
}
