/*
 * Runs as a background coroutine worker that refreshes the app manifest and then walks its online
 * module entries in a fixed order. For each module it deletes ones the repository reports
 * unavailable, and queues downloads for valid modules that have no install record. Everything runs
 * on the IO dispatcher after a readiness check on OfflineModuleApp, and any exception during the
 * sync ends the run as a failure.
 */
package com.ixmeto.offlinemodule.internal.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.OfflineModuleApp
import com.ixmeto.offlinemodule.internal.data.cleaner.Cleaner
import com.ixmeto.offlinemodule.internal.data.model.AppManifest
import com.ixmeto.offlinemodule.internal.data.repository.OfflineModuleRepository
import com.ixmeto.offlinemodule.internal.data.repository.unavailableModule
import com.ixmeto.offlinemodule.internal.utilities.downloadBackground
import com.ixmeto.offlinemodule.internal.utilities.installedRecord
import com.ixmeto.offlinemodule.internal.utilities.isValid
import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SyncWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    companion object {
        const val TAG = "SyncWorker"
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            if (!OfflineModuleApp.isReady()) {
                log(TAG, "doWork -> OfflineModuleApp not ready")
                return@withContext Result.failure()
            }

            log(TAG, "doWork")

            try {
                // A null manifest, or one with no online entries, skips module syncing and still
                // counts as success.
                syncAppManifest()?.let {
                    if (it.onlineEntries.values.isNotEmpty()) {
                        val mppList = it.onlineEntries.values.toList()
                        val packageOrder = it.packageOrder

                        syncMppManifest(mppList, packageOrder)
                    }
                }
                Result.success()
            } catch (e: Exception) {
                log(TAG, "doWork ex=$e")
                Result.failure()
            }
        }
    }

    //Private Methods
    private suspend fun syncAppManifest(): AppManifest? {
        // Falls back to getAppManifest(false) when syncAppManifest returns null, so modules can
        // still be processed after a failed refresh.
        val appManifest =
            (OfflineModuleRepository.syncAppManifest() ?: OfflineModuleRepository.getAppManifest(false))
        log(TAG, "syncAppManifest -> appManifest=$appManifest")
        return appManifest
    }

    private suspend fun syncMppManifest(mppList: List<String>, packageOrder: List<String>?) {
        // Names from packageOrder that are also online come first, in packageOrder's order, and
        // the remaining online names follow in mppList order. For example, mppList [a,b,c] with
        // packageOrder [c,x,a] gives [c,a,b]: x is dropped. A null packageOrder keeps mppList
        // order.
        val order = packageOrder?.filter { mppList.contains(it) }?.toMutableList() ?: mutableListOf()
        order.addAll(mppList.filter { !order.contains(it) })

        log(TAG, "syncMppManifest -> $mppList, $packageOrder, $order")

        order.forEach {
            val mppManifest = OfflineModuleRepository.getModuleInfo(OfflineModule(it, "prod", null), false)
            log(TAG, "syncMppManifest -> mppManifest=$mppManifest")

            // A null result matches neither branch, so that module is left untouched.
            if (mppManifest == unavailableModule) {
                log(TAG, "syncMppManifest -> $it is unavailableModule")
                OfflineModuleRepository.deleteModule(it)
            } else if (mppManifest?.isValid() == true && mppManifest.installedRecord() == null) {
                log(TAG, "syncMppManifest -> enqueue download $mppManifest")
                Cleaner.cleanInstallDir(mppManifest)
                mppManifest.downloadBackground()
            }
        }
    }
}
