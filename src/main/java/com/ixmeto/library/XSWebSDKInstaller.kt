/*
 * Sets up the app's shared services inside a ContentProvider's onCreate, which Android runs on the
 * main thread during process startup. It installs the crash handler, stores the Application,
 * starts logging, opens the shared preferences, launches and syncs the offline module, and hooks
 * activity lifecycle tracking. AppEnvDefaults.isInit is set only after all of these steps. The
 * provider serves no data.
 */
package com.ixmeto.library

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import com.ixmeto.offlinemodule.OfflineModuleApp
import app.agreement.CrashReporter
import app.common.ActivityTracker
import app.common.AppLogger
import app.common.PrefsHolder
import app.crash.CrashHandler
import app.crash.LooperRunnable
import app.res.AppEnvDefaults
import glog.android.Glog

/**
 * A declared provider is created before Application.onCreate, so this setup runs without any code
 * in the Application class.
 */
class XSWebSDKInstaller : ContentProvider() {

    override fun onCreate(): Boolean {

        // Exceptions are handed to CrashReporter (logged and reported to Bugly). One that ends
        // the main looper re-enters it, so the app keeps running; other threads are only reported.
        val crashHandler = CrashHandler.getInstance()
        crashHandler.listener = CrashReporter()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            CrashHandler.dispatchException(crashHandler, thread, e)
            if (thread == Looper.getMainLooper().thread) {
                LooperRunnable(crashHandler).run()
            }
        }

        // The Application is stored first, before any later step in this method runs.
        AppEnvDefaults.application = context!!.applicationContext as Application

        // initialize the glog library only once
        val logLevel = Glog.InternalLogLevel.InternalLogLevelInfo
        Glog.initialize(logLevel)
        AppLogger.log("XSWebSDKInstaller init")

        PrefsHolder.sharedPreferences = context!!.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE)
        // The shared editor comes from the preferences opened on the line above, so these two
        // lines must stay in this order.
        PrefsHolder.editor = PrefsHolder.sharedPreferences!!.edit()
        OfflineModuleApp.launch(context!!)
        OfflineModuleApp.sync(context!!)

        // The listener is added only when the provider's context is itself an Application.
        // Otherwise no activity tracking is set up.
        if (context!! is Application) {
            val app = context!! as Application
            val monitor: ActivityTracker = ActivityTracker.instance
            // 创建一个 ActivityListener 实例
            val listener = ActivityListener()
            monitor.listeners.add(listener)
            // register the lifecycle callbacks only once
            if (!monitor.isRegistered) {
                app.registerActivityLifecycleCallbacks(monitor.lifecycleCallbacks)
                monitor.isRegistered = true
            }
        }

        // This is set last, so a true value means every step above has finished.
        AppEnvDefaults.isInit = true
        // Returning true tells Android the provider loaded.
        return true
    }

    /**
     * Each CRUD method is a stub: deletes and updates report 0 rows, and query, getType and insert
     * return null.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?,
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        return 0
    }
}
