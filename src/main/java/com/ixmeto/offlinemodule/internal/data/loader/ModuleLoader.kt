/*
 * Loads one offline module by one of two strategies and reports progress, success or failure
 * through the notify methods inherited from Loader. load launches the chosen strategy as a
 * coroutine in the loader's scope and keeps it in loaderJob, so overlapping calls are ignored.
 * Each strategy asks OfflineModuleRepository for the local record (second argument true) and the
 * remote record (false). It then succeeds with an installed record, starts a background download,
 * or downloads in the foreground while forwarding progress. Non-cancellation throws go to the
 * strategy's exception handler, which reports LoadFailed.
 */
package com.ixmeto.offlinemodule.internal.data.loader

import com.ixmeto.offlinemodule.LoadMode
import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.internal.data.repository.OfflineModuleRepository
import com.ixmeto.offlinemodule.internal.data.repository.notRegisteredModule
import com.ixmeto.offlinemodule.internal.data.repository.unavailableModule
import com.ixmeto.offlinemodule.internal.utilities.confirmInstalled
import com.ixmeto.offlinemodule.internal.utilities.debug
import com.ixmeto.offlinemodule.internal.utilities.download
import com.ixmeto.offlinemodule.internal.utilities.downloadBackground
import com.ixmeto.offlinemodule.internal.utilities.installedRecord
import com.ixmeto.offlinemodule.internal.utilities.isSilenceUpgrade
import com.ixmeto.offlinemodule.internal.utilities.isValid
import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect

internal class ModuleLoader(
    offlineModule: OfflineModule,
    coroutineScope: CoroutineScope
) : Loader(offlineModule, coroutineScope) {

    companion object {
        /**
         * Log tag for this class, also used by both strategy exception handlers.
         */
        const val TAG = "Loader"
    }

    override fun load(loadMode: LoadMode) {
        debug(TAG, "load -> begin $loadMode")
        // A call made while the previous job is still running is dropped, including its loadMode;
        // only an absent, finished or cancelled job is replaced.
        if (loaderJob?.isActive == true) {
            debug(TAG, "load -> already active")
            return
        }
        loaderJob?.cancel()
        // Only LOCAL_FIRST takes the local-first path; every other LoadMode value goes
        // remote-first.
        loaderJob = if (loadMode == LoadMode.LOCAL_FIRST) {
            localFirstJob()
        } else {
            remoteFirstJob()
        }
        debug(TAG, "load -> end")
    }

    /**
     * [LoadMode.LOCAL_FIRST] 使用本地包资源，同时从平台获取可能的最新包信息，
     * 并后台下载最新包资源，下载完成后的包会在下次加载离线包时才会升级更新使用.
     */
    private fun localFirstJob(): Job =
        coroutineScope.launch(LocalFirstExceptionHandler(this) + Dispatchers.IO) {
            // Throws escaping this coroutine are passed to the LocalFirstExceptionHandler in its
            // context.
            log(TAG, "localFirstJob -> start")

            // Progress steps use random values from fixed ranges, so no step is below the previous
            // one: 1–5, then 5–20, then 24–36, then from 40–50 upward during a download.
            notifyProgress((1..5).random(), "初始化...")

            // The local lookup runs as an async child, and the progress update below is sent while
            // it is still pending.
            val localJob = async(Dispatchers.IO) {
                OfflineModuleRepository.getModuleInfo(offlineModule, true)
            }
            notifyProgress((5..20).random(), "资源检测中...")
            val localModuleInfo = localJob.await()
            log(TAG, "localFirstJob -> localModuleInfo=$localModuleInfo")
            notifyProgress((24..36).random(), "资源检测中...")

            // The local copy is used only when a record exists and confirmInstalled() accepts it;
            // otherwise the remote record is fetched and may be downloaded.
            if (localModuleInfo != null && localModuleInfo.confirmInstalled()) {
                debug(TAG, "localFirstJob -> success! load from local")
                notifySucceed(localModuleInfo)

                // 本地模块资源加载成功后，后台去请求服务器获取最新版本信息，有最新版本则下发更新
                val remoteModuleInfo = OfflineModuleRepository.getModuleInfo(offlineModule, false)
                debug(TAG, "localFirstJob -> queryBackground remoteModuleInfo=$remoteModuleInfo")
                // Success has already been reported, so this remote query only decides whether to
                // start a background download. The download starts when the remote record is valid
                // and not yet installed. The !! relies on isValid() being false for a null record.
                if (remoteModuleInfo.isValid() && remoteModuleInfo!!.installedRecord() == null) {
                    debug(TAG, "localFirstJob -> downloadBackground remoteModuleInfo=$remoteModuleInfo")
                    // The download is not awaited; as the KDoc above says, the new package takes
                    // effect on a later load.
                    remoteModuleInfo.downloadBackground()
                }
            } else {
                val job = async(Dispatchers.IO) {
                    OfflineModuleRepository.getModuleInfo(offlineModule, false)
                }
                val remoteModuleInfo = job.await()
                debug(TAG, "localFirstJob -> remoteModuleInfo=$remoteModuleInfo")

                // null means the remote lookup gave nothing. notRegisteredModule and
                // unavailableModule are repository sentinels matched by equality, and any other
                // value is a usable remote record.
                when (remoteModuleInfo) {
                    null -> {
                        val failedReason = FailedReason.LoadFailed()
                        failedReason.message = "获取[moduleId=${offlineModule.moduleId}]离线包资源失败，请检查网络后重试"
                        notifyFailed(failedReason)
                        return@launch
                    }
                    notRegisteredModule -> {
                        val failedReason = FailedReason.NotRegistered()
                        failedReason.message = "离线包[moduleId=${offlineModule.moduleId}]尚未在平台注册"
                        notifyFailed(failedReason)
                        return@launch
                    }
                    unavailableModule -> {
                        val failedReason = FailedReason.Unavailable()
                        failedReason.message = "未配置[moduleId=${offlineModule.moduleId}]离线包"
                        notifyFailed(failedReason)

                        // 当前模块已经不适用，清空现有所有状态及数据
                        log(TAG, "[WARNING] unavailableModule, delete all ${offlineModule.moduleId} data")
                        // Deletion runs after notifyFailed, so the caller is told before the
                        // module's stored data is removed.
                        OfflineModuleRepository.deleteModule(offlineModule.moduleId)
                        return@launch
                    }
                    else -> {
                        val downloadTask = remoteModuleInfo.download(coroutineScope)
                        // Download percent 0..100 is mapped onto start..100. For example, start 45
                        // and percent 50 give 45 + 50*55/100 = 72.5, reported as 72.
                        val progressStartIndex = (40..50).random()
                        // The download and this collector use the loader's coroutineScope
                        // property, not this job's scope, so they are not children of loaderJob;
                        // that is why the collector is cancelled by hand after the download ends.
                        val collectProgressJob = coroutineScope.launch {
                            downloadTask.progress().collect {
                                notifyProgress(
                                    ((progressStartIndex +
                                            (it.percent() * (100 - progressStartIndex) / 100f)).toInt()),
                                    "资源下载中"
                                )
                            }
                        }
                        // Waits for the download to end, whether it succeeded or failed, before
                        // its result and the installed record are read.
                        downloadTask.join()
                        collectProgressJob.cancel()

                        // Success needs both a succeeded task and an installed record re-read
                        // after the download; a task that succeeds without producing a record is
                        // reported as LoadFailed.
                        val moduleInfo = remoteModuleInfo.installedRecord()
                        if (downloadTask.isSucceed() && moduleInfo != null) {
                            notifySucceed(moduleInfo)
                        } else {
                            val failedReason = FailedReason.LoadFailed()
                            // The task's own failure text wins; the generic network message is
                            // used only when it is null.
                            failedReason.message =
                                downloadTask.failedReason ?: "资源文件下载失败，请检查网络后重试"
                            notifyFailed(failedReason)
                        }

                    }
                }
            }
        }

    /**
     * 非 [LoadMode.LOCAL_FIRST] 时，优先请求平台获取最新包信息，必要时下载并使用最新包资源；
     * 无法获取远程包信息时降级使用本地已安装的包资源.
     */
    private fun remoteFirstJob(): Job =
        coroutineScope.launch(RemoteFirstExceptionHandler(this) + Dispatchers.IO) {
            // Throws escaping this coroutine are passed to the RemoteFirstExceptionHandler in its
            // context.
            log(TAG, "remoteFirstJob -> start")

            notifyProgress((1..5).random(), "初始化...")

            // Both lookups start before either is awaited, so they run concurrently and the wait
            // is that of the slower one.
            val remoteJob = async(Dispatchers.IO) {
                OfflineModuleRepository.getModuleInfo(offlineModule, false)
            }
            val localJob = async(Dispatchers.IO) {
                OfflineModuleRepository.getModuleInfo(offlineModule, true)
            }

            notifyProgress((5..20).random(), "资源检测中...")
            val remoteModuleInfo = remoteJob.await()
            val localModuleInfo = localJob.await()
            log(
                TAG, "remoteFirstJob -> localModuleInfo=$localModuleInfo, " +
                        "remoteModuleInfo=$remoteModuleInfo"
            )

            notifyProgress((24..36).random(), "资源检测中...")
            // Branch order matters: the two sentinels are tested before null, and the else branch
            // receives only a real, non-null remote record.
            when {
                remoteModuleInfo == notRegisteredModule -> {
                    val failedReason = FailedReason.NotRegistered()
                    failedReason.message = "离线包[moduleId=${offlineModule.moduleId}]尚未在平台注册"
                    notifyFailed(failedReason)
                    return@launch
                }
                remoteModuleInfo == unavailableModule -> {
                    val failedReason = FailedReason.Unavailable()
                    failedReason.message = "未配置[moduleId=${offlineModule.moduleId}]离线包"
                    notifyFailed(failedReason)

                    // 当前模块已经不适用，清空现有所有状态及数据
                    log(TAG, "[WARNING] unavailableModule, delete all ${offlineModule.moduleId} data")
                    OfflineModuleRepository.deleteModule(offlineModule.moduleId)
                    return@launch
                }

                // Only a failed remote lookup falls back to the local copy; a not-registered or
                // unavailable remote answer fails even when a local copy is installed.
                remoteModuleInfo == null -> {
                    // 无法获取远程包信息，本地包信息存在且已安装时，可以降级使用本地模块资源
                    if (localModuleInfo != null && localModuleInfo.confirmInstalled()) {
                        debug(TAG, "remoteFirstJob -> success! load from local")
                        notifySucceed(localModuleInfo)
                    } else {
                        debug(TAG, "remoteFirstJob -> failed! local and remote not found")
                        val failedReason = FailedReason.LoadFailed()
                        failedReason.message = "获取[moduleId=${offlineModule.moduleId}]离线包资源失败，请检查网络后重试"
                        notifyFailed(failedReason)
                    }
                    return@launch
                }

                else -> {
                    // A non-null installed record means this remote version is already installed,
                    // so it is used without downloading.
                    val installedRecord = remoteModuleInfo.installedRecord()
                    if (installedRecord != null) {
                        // 远程包已下载且应用成功
                        log(TAG, "remoteFirstJob -> success! remote already installed")
                        notifySucceed(installedRecord)
                    } else if (remoteModuleInfo.isSilenceUpgrade() &&
                        localModuleInfo != null && localModuleInfo.confirmInstalled()
                    ) {
                        /**
                         * 包满足无感升级原则时，优先降级使用本地包资源，这时本地包已安装且可用，
                         * 同时后台下载远程包，下次加载时才会使用更新生效.
                         */
                        log(
                            TAG, "remoteFirstJob -> success! silence upgrade, " +
                                    "use local and download remote"
                        )
                        // The background download is started before success is reported with the
                        // local record, and it is not awaited.
                        remoteModuleInfo.downloadBackground()
                        notifySucceed(localModuleInfo)
                    } else {
                        /**
                         * 這裡的兩種情況會執行到：
                         *  1、本地包無可用資源，這時直接下載遠程包并下發更新使用
                         *  2、本地包和遠程包均有資源但不滿足無感升級，
                         *  這時優先使用最新包進行下載并下發更新使用.
                         */
                        val downloadTask = remoteModuleInfo.download(coroutineScope)
                        // This is the same foreground download as in localFirstJob: progress is
                        // mapped onto start..100 and the collector is cancelled after join.
                        val progressStartIndex = (40..50).random()
                        val collectProgressJob = coroutineScope.launch {
                            downloadTask.progress().collect {
                                notifyProgress(
                                    ((progressStartIndex +
                                            (it.percent() * (100 - progressStartIndex) / 100f)).toInt()),
                                    "资源下载中"
                                )
                            }
                        }
                        downloadTask.join()
                        collectProgressJob.cancel()

                        val moduleInfo = remoteModuleInfo.installedRecord()
                        // As in localFirstJob, a succeeded task without an installed record still
                        // ends in LoadFailed.
                        if (downloadTask.isSucceed() && moduleInfo != null) {
                            notifySucceed(moduleInfo)
                        } else {
                            val failedReason = FailedReason.LoadFailed()
                            failedReason.message = downloadTask.failedReason
                                ?: "资源文件下载失败，请检查网络后重试"
                            notifyFailed(failedReason)
                        }
                    }
                }
            }
        }
}
