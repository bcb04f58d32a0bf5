/*
 * Keeps one Glog per log root, shared with AppLogger, and starts the log upload chain on a fresh
 * thread. The two URL helpers build each endpoint from the configured base plus a fixed path.
 */
package app.common

import glog.android.Glog
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * The native (Glog) loggers by name, which ZipLogsTask flushes before zipping, and the log upload:
 * ZipLogsTask -> RequestTokenAction -> UploadZipAction, against the server named by the prefs key
 * grape_setting.log_server_url (a base URL ending in "/"; the example hosts when unset).
 */
object LogManager {
    private const val KEY_LOG_SERVER_URL = "grape_setting.log_server_url"

    @JvmField
    val loggers: MutableMap<String, Glog> = ConcurrentHashMap()

    /**
     * Zips the .glog files of the last [days] days (today included) off the main thread, uploads the
     * zip with a fresh token and answers [callback] with the stored path, or "" on any failure.
     */
    @JvmStatic
    fun uploadLogs(days: Int, showToast: Boolean, callback: (String) -> Unit) {
        // Each call starts a new thread, so two uploads may run at the same time.
        thread(name = "log-upload") {
            ZipLogsTask(days, RequestTokenAction(callback, showToast)).invoke()
        }
    }

    @JvmStatic
    fun tokenUrl(): String = (serverUrl() ?: "https://token.example/") + "oauth/token/requestClientToken"

    @JvmStatic
    fun uploadUrl(): String = (serverUrl() ?: "https://upload.example/") + "api/uploadLogs"

    private fun serverUrl(): String? =
        PrefsHolder.sharedPreferences?.all?.get(KEY_LOG_SERVER_URL)?.toString()?.takeIf { it.isNotEmpty() }
}
