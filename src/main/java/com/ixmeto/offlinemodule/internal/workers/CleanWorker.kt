/*
 * Runs as a background coroutine worker that performs one cleanup pass on the IO dispatcher, but
 * only once OfflineModuleApp reports ready. An unready app or any exception from Cleaner.cleanUp
 * ends the run as a failure; otherwise it reports success.
 */
package com.ixmeto.offlinemodule.internal.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ixmeto.offlinemodule.OfflineModuleApp
import com.ixmeto.offlinemodule.internal.data.cleaner.Cleaner
import com.ixmeto.offlinemodule.internal.utilities.Logger
import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CleanWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    companion object {
        const val TAG = "CleanWorker"
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            if (!OfflineModuleApp.isReady()) {
                log(TAG, "doWork -> OfflineModuleApp not ready")
                return@withContext Result.failure()
            }

            try {
                log(TAG, "doWork")
                Cleaner.cleanUp()
                Result.success()
            } catch (e: Exception) {
                Logger.d(TAG, "doWork ex=$e")
                Result.failure()
            }
        }
    }
}
