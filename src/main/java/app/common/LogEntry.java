/*
 * Holds one log message with its level and time, none of them null; toString starts a new line, so
 * time t, level W and text x give t:[W] x.
 */
package app.common;

import kotlin.jvm.internal.Intrinsics;

public final class LogEntry {
    public final String log;
    public final String time;
    public final LogLevel type;

    public LogEntry(String log, LogLevel type, String time) {
        Intrinsics.checkNotNullParameter(log, "log");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(time, "time");
        this.log = log;
        this.type = type;
        this.time = time;
    }

    @Override
    public String toString() {
        return '\n' + this.time + ":[" + this.type + "] " + this.log;
    }
}
