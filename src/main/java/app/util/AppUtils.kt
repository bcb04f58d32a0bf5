/*
 * Posts a task to the main looper unless the caller is already on it.
 */
package app.util

import android.os.Handler
import android.os.Looper

/**
 * The app's one UI-thread helper: runs a task on the main thread, at once when already there.
 */
object AppUtils {
    /**
     * Created on first use and bound to the main looper, whichever thread asks first.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun run(task: () -> Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task()
        } else {
            mainHandler.post { task() }
        }
    }
}
