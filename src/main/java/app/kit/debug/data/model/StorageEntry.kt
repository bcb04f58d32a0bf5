package app.kit.debug.data.model

/**
 * One stored key/value of a web page; [type] is "cookie", "localStorage" or "session".
 */
data class StorageEntry(val type: String, val key: String, val value: String)
