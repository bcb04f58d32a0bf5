/*
 * Three fixed row backgrounds, parsed once when the enum loads, with white for normal rows.
 */
package app.debug.panel

import android.graphics.Color

/**
 * Background of a row in the log panel: warnings and errors stand out from normal entries.
 */
enum class LogTint(val color: Int) {
    NORMAL(Color.parseColor("#FFFFFF")),
    WARN(Color.parseColor("#FFFBE5")),
    ERROR(Color.parseColor("#FFF0F0"))
}
