/*
 * Checks the SDK Logger's file output. An error line lands in the current day's log file under the
 * log root, and a file already past Logger.MAX_LOG_SIZE loses its oldest lines when the next line
 * is written. OfflineHost.start(null) starts the host without a module server, because only
 * logging is exercised.
 */
package offline;

import com.ixmeto.offlinemodule.internal.utilities.Logger;
import com.ixmeto.offlinemodule.internal.utilities.UtilKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import support.OfflineHost;

import static org.junit.Assert.assertTrue;

/** Job 22: the SDK's error log goes to the day's file, which is trimmed past 3 MiB. */
@RunWith(RobolectricTestRunner.class)
public class SdkLogTest {

    /**
     * The path is log root / yyyy-MM-dd / offline_module_log.txt, using the default locale and the
     * current date.
     */
    private static File todaysFile() {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        return new File(UtilKt.getLOG_ROOT_DIR(), day + "/offline_module_log.txt");
    }

    private static String read(File file) throws Exception {
        // A missing file reads as empty, so the wait keeps polling until the logger creates the
        // file.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void errorIsWrittenToTodaysFile() throws Exception {
        OfflineHost.start(null);
        Logger.e("SdkLogTest", "disk is full");
        OfflineHost.waitFor("the log line", () -> read(todaysFile()).contains("@SdkLogTest: disk is full"));
    }

    @Test
    public void fileOverLimitLosesItsFirst5000Lines() throws Exception {
        OfflineHost.start(null);
        File file = todaysFile();
        file.getParentFile().mkdirs();
        // Each line is "line ", up to four digits, a space, 600 x's and a newline, roughly 610
        // bytes. The 6000 lines therefore come to about 3.6 million bytes, which is what the size
        // assertion requires.
        String pad = new String(new char[600]).replace('\0', 'x');
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 6000; i++) {
            content.append("line ").append(i).append(' ').append(pad).append('\n');
        }
        Files.write(file.toPath(), content.toString().getBytes(StandardCharsets.UTF_8));
        assertTrue(file.length() > Logger.MAX_LOG_SIZE);

        Logger.e("SdkLogTest", "after trim");
        OfflineHost.waitFor("the log line", () -> read(file).contains("after trim"));
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.get(0).startsWith("line 5000 "));
        // Replacing 5000 with 5999 in the first line gives the exact text of the last padded line,
        // so the final thousand lines survive intact.
        assertTrue(lines.contains(lines.get(0).replace("5000", "5999")));
    }
}
