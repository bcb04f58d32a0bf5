/*
 * Models the progress of a load for a StateFlow. IDLE is the single starting object; LOADING,
 * Succeed and Failed are fresh instances on each notification. Progress is fixed at 100 on success
 * and 0 on failure.
 */
package com.ixmeto.offlinemodule.internal.data.loader

import com.ixmeto.offlinemodule.internal.data.model.MppManifest

/**
 * 离线包加载状态. Every notification is a new instance, so a state flow passes each one on.
 */
sealed class LoadState(
    val progress: Int,
    val progressDesc: String?,
    val failedReason: FailedReason?
) {
    object IDLE : LoadState(0, null, null) {
        override fun toString(): String = "IDLE"
    }

    class LOADING(progress: Int, desc: String) : LoadState(progress, desc, null) {
        override fun toString(): String = "LOADING(progress=$progress, desc=$progressDesc)"
    }

    class Succeed(val mppManifest: MppManifest) : LoadState(100, null, null) {
        override fun toString(): String = "Succeed($mppManifest)"
    }

    /**
     * Progress drops back to 0 on failure instead of keeping the last LOADING value.
     */
    class Failed(failedReason: FailedReason) : LoadState(0, null, failedReason) {
        override fun toString(): String = "Failed($failedReason)"
    }
}
