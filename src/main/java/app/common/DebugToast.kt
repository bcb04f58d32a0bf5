/*
 * Wraps a toast as a no-argument function, so the message can be shown later from a queued task.
 */
package app.common

import android.content.Context
import android.widget.Toast

/**
 * A task that shows [msg] as a short toast; hand it to app.util.AppUtils.run.
 */
class DebugToast(private val context: Context, private val msg: String) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
