/*
 * Robolectric tests for DebugNetworkDetailActivity, which takes one request record as a JSON
 * string extra and lists its fields under section titles, with header and body JSON drawn as
 * collapsible trees. open() builds the activity from a fixed record; the tests then read row
 * texts, click the copy and expand icons, and check what the rows show.
 */
package debug;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmeto.debug.DebugNetworkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import app.kit.debug.R;
import support.DebugPage;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 24: DebugNetworkDetailActivity, and the JSON tree (JsonTreeAdapter) it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h3000dp")
public class NetworkDetailTest {
    /**
     * Eighteen spaces: three levels of the six-space indent that the key rows use.
     */
    private static final String INDENT3 = "                  ";
    /**
     * The response body as the copy action must return it, unescaped.
     */
    private static final String RESPONSE = "{\"code\":0,\"data\":{\"items\":[1,2]}}";

    private static RecyclerView open() throws Exception {
        Host.start();
        // The header and response fields are themselves JSON text, so their quotes are escaped
        // twice: once for the record and once for Java.
        String info = "{\"url\":\"https://api.example/list\",\"method\":\"POST\",\"status\":\"200\","
                + "\"startTime\":\"12:00:01\",\"requestHeader\":\"{\\\"Accept\\\":\\\"*/*\\\"}\","
                + "\"requestPayload\":\"page=1\",\"responseHeader\":\"\",\"response\":"
                + "\"{\\\"code\\\":0,\\\"data\\\":{\\\"items\\\":[1,2]}}\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugNetworkDetailActivity.class)
                .putExtra("key_network_info", info);
        DebugNetworkDetailActivity activity =
                Robolectric.buildActivity(DebugNetworkDetailActivity.class, intent).setup().get();
        DebugPage.idle();
        return activity.findViewById(R.id.rv_debug_network_detail_list);
    }

    @Test
    public void showsSectionsWithJsonTreeAndCopies() throws Exception {
        RecyclerView list = open();
        List<String> rows = DebugPage.texts(list);
        int last = -1;
        for (String title : Arrays.asList("General", "URL", "https://api.example/list", "Method", "POST",
                "Status", "200", "StartTime", "12:00:01", "Request Header", "Request Payload", "page=1",
                "Response Header", "Response")) {
            // indexOf gives -1 for a missing title, and last starts at -1, so a missing title and
            // an out-of-order title fail the same check.
            int at = rows.indexOf(title);
            assertTrue(title + " in " + rows, at > last);
            last = at;
        }
        // The JSON contents are trees: braces, then one row per key.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("{", "      \"Accept\":", "\"*/*\"",
                "      \"code\":", "0,", "      \"data\":", "Object {...}", "}")));

        // Response is the last section, so the last adapter position holds its row.
        int response = list.getAdapter().getItemCount() - 1;
        list.findViewHolderForAdapterPosition(response).itemView
                .findViewById(R.id.iv_mini_program_info_copy).performClick();
        assertEquals(RESPONSE, DebugPage.clipboard(list.getContext()));
    }

    @Test
    public void jsonObjectRowExpandsAndCollapses() throws Exception {
        RecyclerView list = open();
        // The key label sits two levels below the row, so its grandparent holds the icon, the key,
        // and the value or subtree.
        ViewGroup data = (ViewGroup) DebugPage.findText(list, "      \"data\":").getParent().getParent();
        TextView icon = DebugPage.findText(data, "+");

        icon.performClick();
        assertEquals("-", icon.getText().toString());
        // Once expanded, the nested array starts collapsed as "Array [2]", and the closing brace
        // carries the key's indent.
        assertEquals(Arrays.asList("-", "      \"data\":", "{", "+", "            \"items\":", "Array [2]",
                "      }"), DebugPage.texts(data));

        icon.performClick();
        assertEquals(Arrays.asList("+", "      \"data\":", "Object {...}"), DebugPage.texts(data));

        icon.performClick();
        // After a second expand, the opening brace is back and child 1 is visible again.
        assertEquals("{", DebugPage.texts(data).get(2));
        assertEquals(View.VISIBLE, data.getChildAt(1).getVisibility());

        // The nested array expands in turn: its elements, all but the last with a comma.
        ViewGroup items = (ViewGroup) DebugPage.findText(data, "            \"items\":").getParent().getParent();
        DebugPage.findText(items, "+").performClick();
        // Each element is an indent label followed by its value; a comma follows all but the last,
        // and the closing bracket takes the items key's indent.
        assertEquals(Arrays.asList("-", "            \"items\":", "[", INDENT3, "1,", INDENT3, "2",
                "            ]"), DebugPage.texts(items));
        // Once the array is expanded, its summary no longer appears anywhere in the list.
        assertFalse(DebugPage.texts(list).contains("Array [2]"));
    }
}
