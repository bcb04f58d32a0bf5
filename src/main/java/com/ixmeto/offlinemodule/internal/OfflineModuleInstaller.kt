package com.ixmeto.offlinemodule.internal

import android.content.Context

/** Set by OfflineModuleApp.launch; everything of the SDK reads it afterwards. */
lateinit var applicationContext: Context

/** The host app's versionName, set by OfflineModuleApp.launch. */
lateinit var appVersion: String
