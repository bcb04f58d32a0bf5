/*
 * Abstract base that leaves clearing and scrolling to each panel subclass.
 */
package app.debug.panel

import android.content.Context
import android.widget.LinearLayout

/**
 * Base of the debug-kit panels (log, storage, performance): a view that can clear its entries
 * and scroll its list to either end.
 */
abstract class DebugPanel(context: Context) : LinearLayout(context) {

    abstract fun clear()

    abstract fun scrollToTop()

    abstract fun scrollToEnd()
}
