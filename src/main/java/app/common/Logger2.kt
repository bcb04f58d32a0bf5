package app.common

import android.util.Log
import app.res.AppEnvDefaults
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's logger: writes to logcat, keeps the entries in memory for LogActivity and appends
 * the saved ones to the day's file under files/log.
 */
class Logger2 {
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
            val text = if (tr == null) msg else msg + "\n" + Log.getStackTraceString(tr)
            when (level) {
                LogLevel.D -> Log.d(TAG, text)
                LogLevel.I -> Log.i(TAG, text)
                LogLevel.W -> Log.w(TAG, text)
                LogLevel.E -> Log.e(TAG, text)
            }
            val now = Date()
            val entry = LogEntry(text, level, SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now))
            synchronized(allLogs) {
                allLogs.add(entry)
                if (allLogs.size > MAX_ENTRIES) allLogs.removeAt(0)
                if (save) {
                    savedLogs.add(entry)
                    if (savedLogs.size > MAX_ENTRIES) savedLogs.removeAt(0)
                }
            }
            if (save) writeToFile(entry, now)
        }

        private fun writeToFile(entry: LogEntry, now: Date) {
            val app = AppEnvDefaults.applicationOrNull() ?: return
            try {
                val dir = File(app.filesDir, "log")
                dir.mkdirs()
                val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)
                File(dir, "$day.log").appendText(entry.toString())
            } catch (e: Exception) {
                Log.e(TAG, "write log failed", e)
            }
        }
    }
}
