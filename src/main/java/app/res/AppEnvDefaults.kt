/*
 * Process-wide holder of the Application, the SDK init flag and a persisted debug flag. Reads and
 * writes of the flag go through PrefsHolder, and a change can be broadcast to this app's own
 * receivers.
 */
package app.res

import android.app.Application
import android.content.Intent
import app.common.PrefsHolder

/**
 * The Application and the SDK's state: whether XSWebSDKInstaller has run, and the debug flag
 * (kept in the prefs so that it outlives a relaunch).
 */
object AppEnvDefaults {
    private const val KEY_DEBUG = "key_debug_enabled"
    const val ACTION_ENABLE_DEBUG = "com.ixmeto.action.localBoradcast.enableDebug"

    @JvmStatic
    lateinit var application: Application

    @JvmStatic
    var isInit = false

    @JvmStatic
    fun applicationOrNull(): Application? = if (::application.isInitialized) application else null

    @JvmStatic
    fun isDebug(): Boolean = PrefsHolder.sharedPreferences?.getBoolean(KEY_DEBUG, false) ?: false

    /**
     * Stores the debug flag; with [notify] the pages are told at once through the
     * DebugModeReceiver broadcast.
     */
    @JvmStatic
    fun setDebugEnabled(enabled: Boolean, notify: Boolean) {
        // commit writes synchronously; with no editor the flag is not stored.
        PrefsHolder.editor?.putBoolean(KEY_DEBUG, enabled)?.commit()
        if (notify) {
            applicationOrNull()?.let {
                it.sendBroadcast(Intent(ACTION_ENABLE_DEBUG).setPackage(it.packageName).putExtra("enable", enabled))
            }
        }
    }
}
