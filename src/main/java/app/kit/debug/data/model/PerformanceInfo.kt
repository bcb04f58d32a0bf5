/*
 * Formats the figures in the map's own iteration order. For example, a map of fcp to 120 gives
 * "Performance => " followed by a line " fcp = 120", and a null value prints as null.
 */
package app.kit.debug.data.model

/**
 * Performance figures of a page, by name in the order given; toString gives
 * "Performance => " and then one "\n name = value" line per figure.
 */
class PerformanceInfo(private val values: Map<String, Any?>) {

    override fun toString(): String {
        val sb = StringBuilder("Performance => ")
        values.forEach { (name, value) ->
            sb.append("\n ").append(name).append(" = ").append(value)
        }
        return sb.toString()
    }
}
