/*
 * Shows a scrolling list of log entries. Each entry is drawn as a JSON tree, with a text colour
 * picked from its level, a background tint for warnings and errors, and a copy button that puts
 * its JSON on the clipboard. The panel and its adapter read the same mutable list the caller
 * passed in, so clearing through the panel also empties the caller's list. The list is laid out
 * from the bottom.
 */
package app.debug.panel

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.json.tree.JsonTreeAdapter
import app.common.DebugToast
import app.kit.debug.R
import app.kit.debug.data.model.LogEntry
import com.ixmeto.debug.jsonview.JsonRecyclerView
import app.util.AppUtils

@SuppressLint("ViewConstructor")
class LogPanel(mContext: Context, private val logs: MutableList<LogEntry>) : DebugPanel(mContext) {

    private val recyclerView: RecyclerView = RecyclerView(context)
    private val adapter: LogAdapter

    init {
        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // stackFromEnd makes a short list sit against the bottom edge of the view instead of the
        // top.
        val layoutManager = LinearLayoutManager(context).apply {
            stackFromEnd = true
        }
        recyclerView.layoutManager = layoutManager
        // The adapter gets the same list reference, not a copy, so clear() below can empty both at
        // once.
        adapter = LogAdapter(logs)
        recyclerView.adapter = adapter
    }

    override fun clear() {
        // The list is cleared in place, and the adapter is then told its whole data set changed,
        // because no individual removed positions are tracked.
        logs.clear()
        adapter.notifyDataSetChanged()
    }

    override fun scrollToEnd() {
        recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    override fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    inner class LogAdapter(val logs: MutableList<LogEntry>) :
        RecyclerView.Adapter<LogAdapter.LogViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_log_detail_item, parent, false)
            return LogViewHolder(view)
        }

        override fun getItemCount(): Int = logs.size

        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            val log = logs[position]
            // The listener captures this row's entry at bind time, so a recycled holder copies the
            // entry it was last bound to.
            holder.copyButton.setOnClickListener {
                copyLogToClipboard(this@LogPanel, log, it)
            }
            // A new tree adapter is built on every bind, so the JSON view never keeps a previous
            // row's tree.
            holder.jsonView.adapter = JsonTreeAdapter(log.json, true)
            // Level strings match exactly and case-sensitively: "warn" gives WARN, while "WARN" or
            // any other value, such as "trace", falls back to LOG.
            val level = when (log.level) {
                "info" -> LogLevel.INFO
                "warn" -> LogLevel.WARN
                "debug" -> LogLevel.DEBUG
                "error" -> LogLevel.ERROR
                else -> LogLevel.LOG
            }
            // Only warn and error rows get their own background, so an "info" row has INFO text
            // colour on a NORMAL background.
            val tint = when {
                log.level == "warn" -> LogTint.WARN
                log.level == "error" -> LogTint.ERROR
                else -> LogTint.NORMAL
            }
            holder.jsonView.setTextColor(level.color)
            holder.root.setBackgroundColor(tint.color)
        }

        private fun copyLogToClipboard(panel: LogPanel, log: LogEntry, view: View) {
            val context = panel.context
            val copyText = log.json
            // The if expression is evaluated first, so the clipboard write and the toast creation
            // happen before AppUtils.run is called, and run receives the DebugToast from whichever
            // branch ran.
            AppUtils.run(
                if (context.getSystemService(Context.CLIPBOARD_SERVICE) !== null) {
                    val clipboardManager =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData = ClipData.newPlainText("示例商城", copyText)
                    clipboardManager.setPrimaryClip(clipData)
                    DebugToast(context, "复制成功")
                } else {
                    DebugToast(context, "获取剪切板管理器失败")
                }
            )
        }

        inner class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val root: View = itemView
            /**
             * Both child views are found once when the holder is created and reused on every
             * rebind.
             */
            val jsonView: JsonRecyclerView = itemView.findViewById(R.id.rv_json)
            val copyButton: ImageView = itemView.findViewById(R.id.iv_copy)
        }
    }
}
