/*
 * Shows a read-only list of performance figures. The info object's text form is cut into one line
 * per entry, each drawn in a fixed colour, and tapping a row copies that line to the clipboard.
 * The lines are computed once when the panel is built, so later changes to the info object don't
 * show up. Clearing only shows a message, and the two scroll methods do nothing.
 */
package app.debug.panel

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DebugToast
import app.kit.debug.R
import app.kit.debug.data.model.PerformanceInfo
import app.util.AppUtils

class PerformancePanel(mContext: Context, performance: PerformanceInfo) : DebugPanel(mContext) {

    init {
        val recyclerView = RecyclerView(context)
        addView(
            recyclerView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Drop the prefix, all spaces and the first line break, then show one line per entry
        val lines = performance.toString().replace("Performance => ", "")
            .replace(" ", "")
            .replaceFirst("\n", "")
        // For text such as "Performance => \nfps: 60\nmem: 12 MB", the steps above give
        // "fps:60\nmem:12MB", and the split then yields two rows, "fps:60" and "mem:12MB". Spaces
        // inside values are lost as well.
        val strings = lines.split("\n")
        val adapter = PerformanceAdapter(strings)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }


    /**
     * Nothing reassigns lines after construction, so the row count stays fixed.
     */
    inner class PerformanceAdapter(var lines: List<String>) :
        RecyclerView.Adapter<PerformanceAdapter.PerformanceViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PerformanceViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_log_item, parent, false)
            return PerformanceViewHolder(view)
        }

        override fun getItemCount(): Int = lines.size

        override fun onBindViewHolder(holder: PerformanceViewHolder, position: Int) {
            val log = lines[position]
            holder.textView.text = log
            // Every row uses the same colour, parsed from the hex string on each bind.
            holder.textView.setTextColor(Color.parseColor("#6467f0"))
            // The whole row is the tap target, and it copies exactly the line shown, with its
            // spaces already removed.
            holder.root.setOnClickListener {
                copyLogToClipboard(this@PerformancePanel, log, it)
            }
        }

        private fun copyLogToClipboard(panel: PerformancePanel, log: String, view: View) {
            val context = panel.context
            val copyText = log
            // The if expression runs before AppUtils.run, so the copy and the toast creation are
            // already done when run receives the toast.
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

        inner class PerformanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val root: View = itemView
            val textView: TextView = itemView.findViewById(R.id.tv_log)
        }
    }

    /**
     * Only a message is shown, and the lines stay, since they are a read-only list built once from
     * the info object.
     */
    override fun clear() {
        AppUtils.run(DebugToast(context, "无法清除数据"))
    }

    override fun scrollToTop() {
    }

    override fun scrollToEnd() {
    }
}
