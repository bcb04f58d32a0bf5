/*
 * Keeps a process-wide registry of active DownloadTasks keyed by their tag and broadcasts each
 * successful install to every collector. Tasks add themselves on start and remove themselves when
 * their job completes.
 */
package com.ixmeto.offlinemodule.internal.downloader

import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.tag
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * The running download tasks, by tag, and the modules they installed.
 */
object DownloadManager {
    private val tasks = ConcurrentHashMap<String, DownloadTask>()

    /**
     * There is no replay, so a late collector misses earlier installs. The buffer lets tryEmit
     * return without suspending until a slow collector falls 64 values behind; after that the
     * install is not announced.
     */
    private val installedFlow = MutableSharedFlow<MppManifest>(extraBufferCapacity = 64)

    /** Each module installed by a download task, as it is installed. */
    val installed: SharedFlow<MppManifest> = installedFlow.asSharedFlow()

    fun getTask(tag: String): DownloadTask? = tasks[tag]

    fun getTasks(): List<DownloadTask> = tasks.values.toList()

    internal fun addTask(task: DownloadTask) {
        // A task started under an existing tag replaces the earlier entry.
        tasks[task.tag()] = task
    }

    internal fun removeTask(task: DownloadTask) {
        // Removes the entry only if the tag still maps to this very task, so a finishing task
        // never drops a newer one registered under the same tag.
        tasks.remove(task.tag(), task)
    }

    internal fun notifyInstalled(mppManifest: MppManifest) {
        installedFlow.tryEmit(mppManifest)
    }
}
