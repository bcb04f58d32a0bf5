/*
 * Runs one package download and install as a coroutine on Dispatchers.IO in the given scope and
 * reports bytes through a state flow. start registers the task with DownloadManager and holds
 * Cleaner's read lock around download and install, so cleanUp cannot delete files part-way
 * through. On success it announces the manifest through DownloadManager.installed. The task is
 * unregistered when the job completes, whether it succeeded, failed or was cancelled. The package
 * is streamed to a .tmp file and renamed into place only when complete.
 */
package com.ixmeto.offlinemodule.internal.downloader

import com.ixmeto.offlinemodule.internal.data.cleaner.Cleaner
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.downloadFile
import com.ixmeto.offlinemodule.internal.utilities.httpClient
import com.ixmeto.offlinemodule.internal.utilities.install
import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.Request
import java.io.File
import kotlin.concurrent.read

/** Bytes downloaded so far of [total] (-1 while unknown). */
class DownloadProgress(val downloaded: Long, val total: Long) {
    /**
     * Example: 512 of 2048 bytes gives 25; a total of -1 or 0 gives 0. downloaded * 100 is
     * computed as a Long, so large files do not overflow.
     */
    fun percent(): Int = if (total <= 0) 0 else (downloaded * 100 / total).toInt()

    override fun toString(): String = "DownloadProgress($downloaded/$total)"
}

/**
 * Downloads a module's package to downloadFile() and installs it (md5 check, unzip, manifest
 * check, record).
 */
class DownloadTask(
    val mppManifest: MppManifest,
    private val coroutineScope: CoroutineScope
) {
    companion object {
        const val TAG = "DownloadTask"
    }

    /** Why the install failed; null also when the download itself failed. */
    @Volatile
    var failedReason: String? = null

    /**
     * Written only by the job; it stays false if download or install returns false or throws.
     */
    @Volatile
    private var succeed = false

    /**
     * Guarded by the synchronized start; a non-null job marks the task as started.
     */
    private var job: Job? = null

    private val progressFlow = MutableStateFlow(DownloadProgress(0, -1))

    /** The download progress; the flow never completes. */
    fun progress(): Flow<DownloadProgress> = progressFlow.asStateFlow()

    fun isSucceed(): Boolean = succeed

    /** Waits until the task has finished. */
    suspend fun join() {
        // Returns at once if start was never called.
        job?.join()
    }

    @Synchronized
    fun start(): DownloadTask {
        // A second start returns the same task without starting a second download.
        if (job != null) {
            return this
        }
        log(TAG, "start -> $mppManifest md5=${mppManifest.md5}")
        DownloadManager.addTask(this)
        val newJob = coroutineScope.launch(Dispatchers.IO) {
            try {
                // install runs only if download returned true. The read lock lets several tasks
                // run at once but waits while cleanUp holds the write lock.
                succeed = Cleaner.lock.read { download() && install(mppManifest) }
            } catch (e: Exception) {
                log(TAG, "start -> $mppManifest exception: $e")
            }
            log(TAG, "finish -> $mppManifest succeed=$succeed failedReason=$failedReason")
            if (succeed) {
                DownloadManager.notifyInstalled(mppManifest)
            }
        }
        // If the job has already finished when this is registered, invokeOnCompletion runs the
        // handler at once, so the removal is never missed.
        newJob.invokeOnCompletion { DownloadManager.removeTask(this) }
        job = newJob
        return this
    }

    private fun download(): Boolean {
        val url = mppManifest.downloadPath
        if (url.isNullOrEmpty()) {
            log(TAG, "download -> no downloadPath")
            return false
        }
        val file = mppManifest.downloadFile()
        file.parentFile?.mkdirs()
        // Bytes go to a sibling .tmp file, so a partial download never sits at the final path;
        // Cleaner recognises the .tmp name of running tasks.
        val tempFile = File(file.parentFile, file.name + ".tmp")
        httpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                log(TAG, "download -> $url failed: ${response.code()}")
                return false
            }
            // contentLength is -1 when the server sends no length, and percent() then shows 0
            // until the final value.
            val total = body.contentLength()
            var downloaded = 0L
            body.byteStream().use { input ->
                tempFile.outputStream().use { output ->
                    val buffer = ByteArray(8 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        // A new instance is set for each buffer read, so every step reaches the
                        // state flow's collectors, which may see only the latest.
                        progressFlow.value = DownloadProgress(downloaded, total)
                    }
                }
            }
            // The final value sets total to the bytes received, which gives 100 percent even when
            // the length was unknown.
            progressFlow.value = DownloadProgress(downloaded, downloaded)
        }
        // Clears any earlier file at the final path before the rename.
        file.delete()
        if (!tempFile.renameTo(file)) {
            log(TAG, "download -> rename to $file failed")
            return false
        }
        return true
    }
}
