package com.ixmeto.offlinemodule

/**
 * The module a page asks for: its id, env, an optional version (null = the newest) and how to load it.
 */
data class OfflineModule @JvmOverloads constructor(
    val moduleId: String,
    val env: String,
    val version: String?,
    val loadMode: LoadMode = LoadMode.REMOTE_FIRST
)
