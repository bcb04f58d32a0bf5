/*
 * Runnable that calls CrashHandler.loopLooper for its handler; the thread that runs it stays
 * inside that loop and never returns from run.
 */
package app.crash;

public final class LooperRunnable implements Runnable {
    private final CrashHandler crashHandler;

    public LooperRunnable(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public final void run() {
        CrashHandler.loopLooper(crashHandler);
    }
}
