/*
 * Deletes unused installs and downloads on disk in one pass under the write side of lock, so no
 * DownloadTask can be downloading or installing at the same time. Manifests of registered download
 * tasks count as in use, along with the newest confirmed record of each module and env. Everything
 * else under the install and download roots is removed.
 */
package com.ixmeto.offlinemodule.internal.data.cleaner

import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.data.repository.LocalDataSource
import com.ixmeto.offlinemodule.internal.downloader.DownloadManager
import com.ixmeto.offlinemodule.internal.utilities.DOWNLOAD_ROOT_DIR
import com.ixmeto.offlinemodule.internal.utilities.INSTALL_ROOT_DIR
import com.ixmeto.offlinemodule.internal.utilities.confirmInstalled
import com.ixmeto.offlinemodule.internal.utilities.downloadFile
import com.ixmeto.offlinemodule.internal.utilities.installDir
import com.ixmeto.offlinemodule.internal.utilities.log
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write

/**
 * Removes what the loaders no longer use. Files of running downloads are left alone.
 */
object Cleaner {
    private const val TAG = "Cleaner"

    /** Read-held by each download and install, write-held by [cleanUp], so the two never overlap. */
    internal val lock = ReentrantReadWriteLock()

    /**
     * Drops records whose files are gone, keeps only the newest install of each module and env,
     * then deletes install directories without a record and downloaded packages.
     */
    fun cleanUp() = lock.write {
        // Tasks register before they wait on the read lock, so a task blocked by this pass is
        // still counted and its directory and files survive.
        val downloading = DownloadManager.getTasks().map { it.mppManifest }

        // Records come newest first, so the first of each module and env is the one kept.
        val kept = LocalDataSource.getAllModuleInfo()
            .filter { it.confirmInstalled() }
            .groupBy { it.moduleId to it.env }
            .values
            .map { records ->
                records.drop(1).forEach {
                    // Example: records of one module and env with md5 C, B, A, newest first, keep
                    // C; B and A lose their rows and their directories.
                    log(TAG, "cleanUp -> delete old $it md5=${it.md5}")
                    LocalDataSource.deleteModule(it)
                }
                records.first()
            }

        // Compared as absolute files, so a relative and an absolute spelling of the same directory
        // match.
        val keptDirs = (kept + downloading).map { it.installDir().absoluteFile }.toSet()
        // Walks the layout root/env/module/md5, and removes every md5 directory that is not in
        // keptDirs.
        File(INSTALL_ROOT_DIR).listFiles()?.forEach { envDir ->
            envDir.listFiles()?.forEach { moduleDir ->
                moduleDir.listFiles()?.forEach { md5Dir ->
                    if (md5Dir.absoluteFile !in keptDirs) {
                        log(TAG, "cleanUp -> delete $md5Dir")
                        md5Dir.deleteRecursively()
                    }
                }
            }
        }

        // A running task's partial download is matched by stripping .tmp, so both its partial and
        // finished file are kept. Every other file, finished packages included, is deleted;
        // directories are left in place.
        val keptFiles = downloading.map { it.downloadFile().absoluteFile }.toSet()
        File(DOWNLOAD_ROOT_DIR).walkBottomUp()
            .filter { it.isFile }
            .filter { File(it.parentFile, it.name.removeSuffix(".tmp")).absoluteFile !in keptFiles }
            .forEach {
                log(TAG, "cleanUp -> delete $it")
                it.delete()
            }
    }

    /** Clears what an earlier attempt left in the module's install directory. */
    fun cleanInstallDir(mppManifest: MppManifest) {
        log(TAG, "cleanInstallDir -> ${mppManifest.installDir()}")
        // Deletes the whole install directory of this md5 and takes no lock of its own.
        mppManifest.installDir().deleteRecursively()
    }
}
