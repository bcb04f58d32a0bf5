package app.jslog;

import app.common.Logger2;

public final class JsLogger {
    public static final void logRefresh(String result) {
        Logger2.debug("执行js方法：refresh， callback result: " + result, null, false);
    }
}
