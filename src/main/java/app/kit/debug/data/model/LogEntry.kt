package app.kit.debug.data.model

/**
 * One console entry of a web page: its level ("log", "info", "warn", "debug", "error") and the
 * logged value as JSON text.
 */
data class LogEntry(val level: String, val json: String)
