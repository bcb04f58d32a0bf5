/*
 * Checks that crash capture reports an exception and keeps the app alive, with Robolectric's
 * instrumentation-test looper mode running the main looper on its own thread. The test first
 * starts the host on that thread and waits on a latch. It then sends System.err into a buffer and
 * posts a task that hands an exception to the default uncaught exception handler. A second posted
 * task records its thread. The checks are that the handler never returns to the crashed task, yet
 * the next task still runs on the main looper's own thread. A worker thread's exception is only
 * reported, and the thread ends.
 */
package shell;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 6: crash capture. The main looper runs on its own thread here (as on a device), so that the
 * test can watch it go on after the crash.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class CrashCaptureTest {

    @Test
    public void anExceptionIsReportedAndTheMainLooperGoesOn() throws Exception {
        // Tasks posted here run asynchronously on the looper's thread, so the test thread learns
        // of their progress only through latches and atomics.
        Handler main = new Handler(Looper.getMainLooper());
        CountDownLatch started = new CountDownLatch(1);
        main.post(() -> {
            try {
                // Any failure is rethrown on the looper thread, so the latch is never counted down
                // and the await below fails after 60 seconds instead of hanging.
                Host.start();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            started.countDown();
        });
        assertTrue(started.await(60, TimeUnit.SECONDS));

        // Keeps the real stream so the finally block can restore it even when an assertion fails;
        // otherwise later tests would print into this buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once.
        System.setErr(new PrintStream(printed, true));
        AtomicBoolean handlerReturned = new AtomicBoolean();
        try {
            // An exception that leaves Looper.loop() ends the main thread, which hands it to the
            // default uncaught exception handler; a handler that returns lets the thread die.
            main.post(() -> {
                // Does by hand what the runtime does when an exception escapes Looper.loop(),
                // passing the main looper's thread as the crashed one.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                        new IllegalStateException("boom on the main looper"));
                // Only reached if the handler returns; the check below requires that it never
                // does.
                handlerReturned.set(true);
            });
            // Posted after the crashing task, so it runs only if the main looper keeps dispatching
            // messages after the crash.
            CountDownLatch later = new CountDownLatch(1);
            AtomicReference<Thread> ranOn = new AtomicReference<>();
            main.post(() -> {
                ranOn.set(Thread.currentThread());
                later.countDown();
            });
            assertTrue("the main looper runs the next task", later.await(20, TimeUnit.SECONDS));
            // Proves the task ran on the original main looper thread and not on some replacement
            // thread.
            assertEquals(Looper.getMainLooper().getThread(), ranOn.get());
            assertFalse(handlerReturned.get());

            // on any other thread the exception is only reported, and the thread ends
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom on a worker");
            });
            worker.start();
            // Waits at most 20 seconds; the thread no longer being alive shows the exception was
            // reported and the thread was let end.
            worker.join(20000);
            assertFalse(worker.isAlive());
        } finally {
            System.setErr(err);
        }
        // The buffer is read only after System.err is restored, and it must hold both messages,
        // one from each thread.
        assertTrue(printed.toString().contains("boom on the main looper"));
        assertTrue(printed.toString().contains("boom on a worker"));
        // reported to Bugly, which says it was not set up with an app id here
        assertTrue(ShadowLog.getLogsForTag("CrashReport").stream()
                .anyMatch(log -> log.msg.contains("initCrashReport")));
    }
}
