/*
 * Maps each web console level to a fixed text colour, parsed once when the enum loads.
 */
package app.debug.panel

import android.graphics.Color

/**
 * Level of a web log entry in the log panel, with the text colour its JSON is drawn in.
 */
enum class LogLevel(val color: Int) {
    LOG(Color.parseColor("#1A1A1A")),
    INFO(Color.parseColor("#1A73E8")),
    DEBUG(Color.parseColor("#343B54")),
    WARN(Color.parseColor("#8A6D00")),
    ERROR(Color.parseColor("#C41A16"))
}
