/*
 * Gives concrete loaders a shared state holder. Subclasses implement load and report through the
 * three notify methods, which replace the value of a private MutableStateFlow that is exposed
 * read-only. The last successful manifest is kept apart from the state, so it remains through
 * later LOADING or Failed states.
 */
package com.ixmeto.offlinemodule.internal.data.loader

import com.ixmeto.offlinemodule.LoadMode
import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Base of a module loader: holds the running load job and publishes progress, success and failure
 * as [loadState].
 */
abstract class Loader(
    offlineModule: OfflineModule,
    val coroutineScope: CoroutineScope
) {
    @Volatile
    var offlineModule: OfflineModule = offlineModule

    /**
     * Set by subclasses. ModuleContext checks isActive on it to decide whether the module may be
     * swapped.
     */
    var loaderJob: Job? = null

    private val mutableLoadState = MutableStateFlow<LoadState>(LoadState.IDLE)

    val loadState: StateFlow<LoadState> = mutableLoadState.asStateFlow()

    /** The manifest of the last successful load. */
    @Volatile
    var mppManifest: MppManifest? = null
        private set

    abstract fun load(loadMode: LoadMode)

    fun notifyProgress(progress: Int, desc: String) {
        mutableLoadState.value = LoadState.LOADING(progress, desc)
    }

    fun notifySucceed(mppManifest: MppManifest) {
        // Set before the state so that a collector of Succeed finds the module in place.
        this.mppManifest = mppManifest
        mutableLoadState.value = LoadState.Succeed(mppManifest)
    }

    fun notifyFailed(failedReason: FailedReason) {
        // Leaves mppManifest untouched, so after a failed reload the last good module is still the
        // one served.
        mutableLoadState.value = LoadState.Failed(failedReason)
    }
}
