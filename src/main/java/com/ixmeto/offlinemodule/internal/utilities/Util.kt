/*
 * Shared plumbing for the offline-module SDK: directory paths under the app's private files dir,
 * one IO coroutine scope and one HTTP client, a preferences file, a first-run-after-upgrade check,
 * a zip extractor that refuses entries escaping the target, and a validity test for manifest
 * records. The directory getters rebuild their path from applicationContext on every read; nothing
 * is cached.
 */
package com.ixmeto.offlinemodule.internal.utilities

import android.content.Context
import com.ixmeto.offlinemodule.R
import com.ixmeto.offlinemodule.internal.applicationContext
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.data.repository.notRegisteredModule
import com.ixmeto.offlinemodule.internal.data.repository.unavailableModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import java.io.File
import java.util.zip.ZipInputStream

private val OFFLINE_ROOT_DIR: String
    get() = applicationContext.filesDir.absolutePath + File.separator + "offline_module"

/** SDK 日志目录 */
val LOG_ROOT_DIR: String
    get() = OFFLINE_ROOT_DIR + File.separator + "log"

/** 离线包下载目录 */
val DOWNLOAD_ROOT_DIR: String
    get() = OFFLINE_ROOT_DIR + File.separator + "download"

/** 离线包安装（解压）目录 */
val INSTALL_ROOT_DIR: String
    get() = OFFLINE_ROOT_DIR + File.separator + "install"

/** 内置离线包安装目录 */
val BUILD_IN_ROOT_DIR: String
    get() = OFFLINE_ROOT_DIR + File.separator + "build_in"

private const val SDK_PREFS = "offline_module_sdk"
private const val KEY_LAST_VERSION = "last_version"

/**
 * SupervisorJob keeps one failed child from cancelling the scope or its other children.
 */
private val IO_SCOPE = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * Built on first access and then shared by every caller.
 */
internal val httpClient: OkHttpClient by lazy { OkHttpClient() }

/** The SDK's background scope on the IO dispatcher. */
fun ioScope(): CoroutineScope = IO_SCOPE

internal fun sdkPreferences(context: Context) = context.getSharedPreferences(SDK_PREFS, Context.MODE_PRIVATE)

fun offlineLibraryVersion(context: Context): String = context.getString(R.string.offline_module_version)

/**
 * Whether the host app (or this SDK) runs for the first time since install or upgrade. The
 * version seen is stored, so only the first call after a change gives true.
 */
fun upgraded(context: Context): Boolean {
    val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    // For app version A and SDK version B the stored key is "A/B", so a change to either makes the
    // next call return true and the calls after it false.
    val current = "$versionName/${offlineLibraryVersion(context)}"
    val prefs = sdkPreferences(context)
    val last = prefs.getString(KEY_LAST_VERSION, null)
    if (last == current) {
        return false
    }
    // apply() writes to disk asynchronously, but it updates the in-memory SharedPreferences at
    // once, so a second call in the same process already sees the new value.
    prefs.edit().putString(KEY_LAST_VERSION, current).apply()
    return true
}

fun File.isLegalFile(): Boolean = exists() && isFile

/** Unpacks [zipFile] into [destDir]; entries that would land outside [destDir] fail the unpack. */
fun unzip(zipFile: File, destDir: File) {
    // The trailing separator matters: without it, an entry resolving to a sibling such as
    // "install2" would pass startsWith against "install". An entry named "../x" canonicalizes
    // above destDir and throws.
    val destPath = destDir.canonicalPath + File.separator
    ZipInputStream(zipFile.inputStream().buffered()).use { zip ->
        var entry = zip.nextEntry
        while (entry != null) {
            val target = File(destDir, entry.name)
            if (!target.canonicalPath.startsWith(destPath)) {
                throw IllegalStateException("zip entry outside target: ${entry.name}")
            }
            if (entry.isDirectory) {
                target.mkdirs()
            } else {
                // Parents are created here too, because a file entry can come before its directory
                // entry, or have none.
                target.parentFile?.mkdirs()
                target.outputStream().use { zip.copyTo(it) }
            }
            zip.closeEntry()
            entry = zip.nextEntry
        }
    }
}

/** A real module record: not null, not a sentinel, with a package to download. */
fun MppManifest?.isValid(): Boolean {
    // The notRegisteredModule and unavailableModule sentinels are rejected before any of their
    // fields are looked at.
    if (this == null || this == notRegisteredModule || this == unavailableModule) {
        return false
    }
    return !moduleId.isNullOrEmpty() && !md5.isNullOrEmpty() && !downloadPath.isNullOrEmpty()
}
