/*
 * Shows stored key/value entries grouped by type, under a tab bar for cookie, localStorage and
 * session. The panel keeps the full list. Whenever the tab bar hands back a type, the adapter's
 * rows are replaced by a header row followed by the entries of exactly that type. The first view
 * shows cookies. Tapping any row, the header included, copies its value, and clearing shows a
 * message without touching the data.
 */
package app.debug.panel

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DebugToast
import app.kit.debug.R
import app.kit.debug.data.model.StorageEntry
import app.util.AppUtils

class StoragePanel(mContext: Context, val storages: List<StorageEntry>) : DebugPanel(mContext) {

    private val recyclerView: RecyclerView = RecyclerView(context)
    private val adapter: StorageAdapter

    init {
        // Children are stacked vertically, so the tab bar added first sits above the list.
        orientation = VERTICAL
        // The first rows are built before any tab callback runs: the header at index 0, then
        // cookie entries in their original order. For example, two cookies give three rows.
        adapter = StorageAdapter(mutableListOf(getHeaderEntity())).apply {
            entries.addAll(storages.filter {
                it.type == "cookie"
            })
            notifyDataSetChanged()
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The callback receives a type name and rebuilds the rows from the full storages list each
        // time, so switching tabs never piles up rows. A type with no entries leaves only the
        // header.
        addView(StorageTabBar(context, arrayListOf("cookie", "localStorage", "session")) {
            val entries: MutableList<StorageEntry> = storages.filter { entry ->
                entry.type == it
            }.toMutableList()
            // The header is inserted at index 0 after filtering and carries the selected type,
            // unlike the first header, which is always cookie.
            entries.add(0, StorageEntry(it, "Key", "Value"))
            // entries is replaced by a new list rather than changed in place, so the full-change
            // notice that follows is needed for the list to redraw.
            adapter.entries = entries
            adapter.notifyDataSetChanged()
        })
        addView(recyclerView)
    }

    /**
     * Built the same way as the header in the tab callback, fixed to cookie because cookies are
     * shown first.
     */
    private fun getHeaderEntity(): StorageEntry {
        return StorageEntry("cookie", "Key", "Value")
    }

    override fun scrollToEnd() {
        recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    override fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    inner class StorageAdapter(var entries: MutableList<StorageEntry>) :
        RecyclerView.Adapter<StorageAdapter.StorageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StorageViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_log_kv_item, parent, false)
            return StorageViewHolder(view)
        }

        override fun getItemCount(): Int = entries.size

        override fun onBindViewHolder(holder: StorageViewHolder, position: Int) {
            val entry = entries[position]
            holder.keyView.text = entry.key
            holder.valueView.text = entry.value
            // Tapping copies only the value, which on the header row is the literal "Value".
            holder.root.setOnClickListener {
                copyValueToClipboard(this@StoragePanel, entry, it)
            }
        }

        private fun copyValueToClipboard(
            panel: StoragePanel,
            entry: StorageEntry,
            view: View
        ) {
            val context = panel.context
            val copyText = entry.value
            // The if expression runs before AppUtils.run, so the copy and the toast creation are
            // done before run is entered.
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

        inner class StorageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val root: View = itemView
            val keyView: TextView = itemView.findViewById(R.id.tv_key)
            val valueView: TextView = itemView.findViewById(R.id.tv_value)
        }
    }

    /**
     * storages is a read-only List, so only a message is shown and no entries are removed.
     */
    override fun clear() {
        AppUtils.run(DebugToast(context, "无法清除数据"))
    }

}
