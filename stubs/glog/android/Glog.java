/*
 * Stand-in for glog.android.Glog, the glog logging library: it is not served here and its native
 * library cannot load on the JVM. Written from this app's callers: XSWebSDKInstaller initialises it
 * once at start, the loggers kept in LogManager write lines, and ZipLogsTask flushes them before it
 * zips the day folders. Each logger keeps its lines in memory until a flush (or until its buffer is
 * full) and then appends them as plain text to <rootDirectory>/<yyyy-MM-dd>/<name>.glog.
 */
package glog.android;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Glog {
    private static final String TAG = "Glog";
    /** A logger writes its buffer out once it holds this many characters. */
    private static final int BUFFER_LIMIT = 16 * 1024;

    /** How much the library reports about itself to logcat. */
    public enum InternalLogLevel {
        InternalLogLevelDebug,
        InternalLogLevelInfo,
        InternalLogLevelWarning,
        InternalLogLevelError
    }

    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static volatile InternalLogLevel internalLogLevel = InternalLogLevel.InternalLogLevelInfo;
    private static final List<Glog> instances = new CopyOnWriteArrayList<>();

    /**
     * Sets the library up; only the first call has an effect.
     */
    public static void initialize(InternalLogLevel level) {
        if (initialized.compareAndSet(false, true)) {
            internalLogLevel = level;
            report(InternalLogLevel.InternalLogLevelInfo, "initialized", null);
        }
    }

    /**
     * Writes the buffered lines of every logger to their files.
     */
    public static void flush() {
        for (Glog glog : instances) {
            glog.flushBuffer();
        }
    }

    private final File rootDirectory;
    private final String name;
    private final StringBuilder buffer = new StringBuilder();

    /**
     * A logger whose files are rootDirectory/yyyy-MM-dd/name.glog.
     */
    public Glog(String rootDirectory, String name) {
        this.rootDirectory = new File(rootDirectory);
        this.name = name;
        instances.add(this);
    }

    /**
     * Adds one line; it reaches the file at the next flush or when the buffer is full.
     */
    public synchronized void write(String line) {
        buffer.append(line).append('\n');
        if (buffer.length() >= BUFFER_LIMIT) {
            flushBuffer();
        }
    }

    private synchronized void flushBuffer() {
        if (buffer.length() == 0) {
            return;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        File dir = new File(rootDirectory, day);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            report(InternalLogLevel.InternalLogLevelError, "cannot create " + dir, null);
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".glog"), true)) {
            out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
            buffer.setLength(0);
        } catch (IOException e) {
            report(InternalLogLevel.InternalLogLevelError, "write failed: " + name, e);
        }
    }

    private static void report(InternalLogLevel level, String msg, Throwable tr) {
        if (level.ordinal() < internalLogLevel.ordinal()) {
            return;
        }
        if (level == InternalLogLevel.InternalLogLevelError) {
            Log.e(TAG, msg, tr);
        } else {
            Log.i(TAG, msg, tr);
        }
    }
}
