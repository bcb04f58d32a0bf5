package app.common;

import kotlin.jvm.internal.Intrinsics;

/**
 * One log line; toString starts with a newline so joined entries each take their own line, e.g.
 * "\n<time>:[E] <log>".
 */
public final class LogEntry {
    public final String log;
    public final String time;
    public final LogLevel type;

    public LogEntry(String str, LogLevel logLevel, String str2) {
        Intrinsics.checkNotNullParameter(str, "log");
        Intrinsics.checkNotNullParameter(logLevel, "type");
        Intrinsics.checkNotNullParameter(str2, "time");
        this.log = str;
        this.type = logLevel;
        this.time = str2;
    }

    @Override
    public String toString() {
        return '\n' + this.time + ":[" + this.type + "] " + this.log;
    }
}
