/*
 * Crash listener that prints the throwable's stack trace when one is given, then reports the
 * throwable together with its thread to Bugly through postCatchedException.
 */
package app.agreement;

import com.tencent.bugly.crashreport.CrashReport;

import app.crash.CrashHandler;

public final class CrashReporter implements CrashHandler.ExceptionListener {

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
        CrashReport.postCatchedException(e, t);
    }
}
