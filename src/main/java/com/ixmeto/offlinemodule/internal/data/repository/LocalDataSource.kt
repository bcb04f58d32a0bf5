/*
 * Fronts the state kept on the device. Install records go through AppDatabase's DAO, the app
 * manifest goes into SDK preferences as Gson JSON, and file deletion follows the installDir of
 * each record. Lookups take the first of the DAO's newest-first lists, so the latest install is
 * the one returned.
 */
package com.ixmeto.offlinemodule.internal.data.repository

import com.google.gson.Gson
import com.ixmeto.offlinemodule.internal.applicationContext
import com.ixmeto.offlinemodule.internal.data.AppDatabase
import com.ixmeto.offlinemodule.internal.data.model.AppManifest
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.DOWNLOAD_ROOT_DIR
import com.ixmeto.offlinemodule.internal.utilities.INSTALL_ROOT_DIR
import com.ixmeto.offlinemodule.internal.utilities.installDir
import com.ixmeto.offlinemodule.internal.utilities.log
import com.ixmeto.offlinemodule.internal.utilities.sdkPreferences
import java.io.File

/**
 * What is kept on the device: the install records (database), their files and the last synced
 * app manifest.
 */
object LocalDataSource {
    private const val TAG = "LocalDataSource"
    private const val KEY_APP_MANIFEST = "app_manifest"

    private val gson = Gson()

    /** The newest installed record of the module (of that version, when one is given). */
    fun getModuleInfo(moduleId: String, env: String, version: String?): MppManifest? {
        val dao = AppDatabase.getInstance().mppManifestDao()
        // An empty version counts as none. Example: with installs 1.2 then 1.3, version null
        // returns 1.3, and version 1.2 returns the newest install of 1.2.
        val records = if (version.isNullOrEmpty()) dao.queryByModule(moduleId, env)
        else dao.queryByVersion(moduleId, env, version)
        return records.firstOrNull()
    }

    fun getAllModuleInfoByMd5(moduleId: String, env: String, md5: String?): List<MppManifest>? {
        // Returns null for a missing or empty md5 and an empty list for an md5 with no record, so
        // callers must tell these two results apart.
        if (md5.isNullOrEmpty()) return null
        return AppDatabase.getInstance().mppManifestDao().queryByMd5(moduleId, env, md5)
    }

    /** Every record, newest install first. */
    fun getAllModuleInfo(): List<MppManifest> {
        return AppDatabase.getInstance().mppManifestDao().queryAll()
    }

    /** Removes one record and its installed files. */
    fun deleteModule(mppManifest: MppManifest) {
        AppDatabase.getInstance().mppManifestDao()
            .delete(mppManifest.moduleId, mppManifest.env, mppManifest.md5 ?: "")
        mppManifest.installDir().deleteRecursively()
    }

    /** Removes every record of the module in every env, its installed files and its downloads. */
    fun deleteModule(moduleId: String) {
        val dao = AppDatabase.getInstance().mppManifestDao()
        // Directories are removed before the rows, because their paths come from the records that
        // the delete then removes.
        dao.queryByModuleId(moduleId).forEach { it.installDir().deleteRecursively() }
        val count = dao.deleteByModuleId(moduleId)
        // Also removes root/env/moduleId under both roots, which catches files with no record,
        // such as downloads.
        listOf(INSTALL_ROOT_DIR, DOWNLOAD_ROOT_DIR).forEach { root ->
            File(root).listFiles()?.forEach { envDir -> File(envDir, moduleId).deleteRecursively() }
        }
        log(TAG, "deleteModule -> $moduleId, $count records")
    }

    fun saveAppManifest(appManifest: AppManifest) {
        sdkPreferences(applicationContext).edit().putString(KEY_APP_MANIFEST, gson.toJson(appManifest)).apply()
    }

    fun getAppManifest(): AppManifest? {
        val json = sdkPreferences(applicationContext).getString(KEY_APP_MANIFEST, null) ?: return null
        // Returns null only when nothing was saved; a stored value that Gson cannot parse throws.
        return gson.fromJson(json, AppManifest::class.java)
    }
}
