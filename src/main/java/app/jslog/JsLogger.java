/*
 * Writes a debug log line with the result returned by the JavaScript refresh call.
 */
package app.jslog;

import app.common.AppLogger;

public final class JsLogger {
    public static final void logRefresh(String result) {
        AppLogger.debug("执行js方法：refresh， callback result: " + result, null, false);
    }
}
