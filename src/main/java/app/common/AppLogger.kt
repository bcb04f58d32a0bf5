/*
 * Every call goes through add. add writes to logcat, appends a time-stamped entry to the in-memory
 * lists and, for saved entries, appends it to a Glog file. allLogs keeps every level, while
 * savedLogs keeps only calls made with save true. debug defaults to unsaved; the other levels
 * default to saved.
 */
package app.common

import android.util.Log
import glog.android.Glog
import app.res.AppEnvDefaults
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's logger: writes to logcat, keeps the entries in memory for LogActivity and hands the
 * saved ones to its Glog logger (files/log/<day>/XsWeb.glog, zipped by the log upload).
 */
class AppLogger {
    companion object {
        private const val TAG = "XsWeb"
        private const val MAX_ENTRIES = 2000
        private val allLogs = ArrayList<LogEntry>()
        private val savedLogs = ArrayList<LogEntry>()

        /** The tag that prefixes a message about [any]: its class name. */
        @JvmStatic
        fun tag(any: Any?): String = "[" + (any?.javaClass?.simpleName ?: "null") + "]"

        @JvmStatic
        @JvmOverloads
        fun debug(msg: String, tr: Throwable? = null, save: Boolean = false) = add(LogLevel.D, msg, tr, save)

        @JvmStatic
        @JvmOverloads
        fun info(msg: String, tr: Throwable? = null, save: Boolean = true) = add(LogLevel.I, msg, tr, save)

        /**
         * Same as info: level I, saved by default.
         */
        @JvmStatic
        @JvmOverloads
        fun log(msg: String, tr: Throwable? = null, save: Boolean = true) = add(LogLevel.I, msg, tr, save)

        @JvmStatic
        @JvmOverloads
        fun warn(msg: String, tr: Throwable? = null, save: Boolean = true) = add(LogLevel.W, msg, tr, save)

        @JvmStatic
        @JvmOverloads
        fun error(msg: String, tr: Throwable? = null, save: Boolean = true) = add(LogLevel.E, msg, tr, save)

        /** Every entry of this run whose text contains [query]. */
        @JvmStatic
        fun getAllLogs(query: String): List<LogEntry> = synchronized(allLogs) { allLogs.filter { it.log.contains(query) } }

        /** The saved entries (those also written to the file) whose text contains [query]. */
        @JvmStatic
        fun getFilteredLogs(query: String): List<LogEntry> = synchronized(allLogs) { savedLogs.filter { it.log.contains(query) } }

        private fun add(level: LogLevel, msg: String, tr: Throwable?, save: Boolean) {
            // The stack trace goes after a line break, so logcat, the lists and the file all carry
            // the same text.
            val text = if (tr == null) msg else msg + "\n" + Log.getStackTraceString(tr)
            when (level) {
                LogLevel.D -> Log.d(TAG, text)
                LogLevel.I -> Log.i(TAG, text)
                LogLevel.W -> Log.w(TAG, text)
                LogLevel.E -> Log.e(TAG, text)
            }
            val now = Date()
            // Locale.US keeps the time digits ASCII whatever the device language, for example
            // 09:05:03.017.
            val entry = LogEntry(text, level, SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now))
            // One lock, allLogs, guards both lists, which is why getFilteredLogs also synchronizes
            // on allLogs. The filters return copies, so callers can keep them without the lock.
            synchronized(allLogs) {
                allLogs.add(entry)
                // Capped at MAX_ENTRIES by dropping the oldest entry: the 2001st entry removes the
                // first.
                if (allLogs.size > MAX_ENTRIES) allLogs.removeAt(0)
                if (save) {
                    savedLogs.add(entry)
                    if (savedLogs.size > MAX_ENTRIES) savedLogs.removeAt(0)
                }
            }
            // The file write happens outside the lock, so a slow write does not hold up other
            // threads that are logging.
            if (save) writeToFile(entry)
        }

        private fun writeToFile(entry: LogEntry) {
            // Before the application is known, the entry stays in memory only.
            val app = AppEnvDefaults.applicationOrNull() ?: return
            // The app's Glog logger (files/log/<day>/XsWeb.glog), which the log upload zips.
            val root = File(app.filesDir, "log").absolutePath
            LogManager.loggers.getOrPut(root) { Glog(root, TAG) }.write(entry.toString().trim())
        }
    }
}
