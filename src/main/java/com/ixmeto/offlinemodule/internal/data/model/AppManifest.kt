package com.ixmeto.offlinemodule.internal.data.model

/**
 * 应用清单: the modules online for this app (entry url -> moduleId) and the order their packages
 * are synced in.
 */
data class AppManifest(
    val onlineEntries: Map<String, String>,
    val packageOrder: List<String>?
)
