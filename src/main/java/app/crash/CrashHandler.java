/*
 * Lazily created singleton holding an optional ExceptionListener to which throwables are
 * forwarded. loopLooper keeps re-entering Looper.loop on the thread that runs it and hands each
 * throwable that escapes to the listener, always reporting the main looper's thread.
 * dispatchException forwards a given thread and throwable. In both paths a throwable is dropped
 * while no listener is set.
 */
package app.crash;

import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

/**
 * 捕获崩溃
 */
public final class CrashHandler {
    public static CrashHandler instance;
    public ExceptionListener listener;

    /**
     * Creates the instance on the first call, checking again under the class lock so that
     * concurrent first calls agree.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public CrashHandler() {
    }

    /**
     * Never returns: Looper.loop is entered again each time it returns or throws. The thread
     * passed to the listener is always the main looper's thread, whichever thread runs this.
     */
    public static void loopLooper(CrashHandler crashHandler) {
        Intrinsics.checkNotNullParameter(crashHandler, "this$0");

        // 主线程循环中抛出的异常交给监听器处理，然后继续循环
        while (true) {
            try {
                while (true) {
                    Looper.loop();
                }
            } catch (Throwable e) {
                ExceptionListener exceptionListener = crashHandler.listener;
                if (exceptionListener != null) {
                    Intrinsics.checkNotNull(exceptionListener);
                    exceptionListener.uncaughtException(Looper.getMainLooper().getThread(), e);
                }
            }
        }
    }

    /**
     * Forwards the given thread and throwable to the listener as they are.
     */
    public static void dispatchException(CrashHandler crashHandler, Thread thread, Throwable e) {
        Intrinsics.checkNotNullParameter(crashHandler, "this$0");
        ExceptionListener exceptionListener = crashHandler.listener;
        if (exceptionListener != null) {
            Intrinsics.checkNotNull(exceptionListener);
            exceptionListener.uncaughtException(thread, e);
        }
    }

    public interface ExceptionListener {
        void uncaughtException(Thread t, Throwable e);
    }
}
