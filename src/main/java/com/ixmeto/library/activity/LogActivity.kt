/*
 * Shows the in-memory app log in a scrolling list, with a text search and a switch between the
 * full and the filtered log sets. Each change to the query or the switch fetches a fresh list from
 * AppLogger, swaps it into LogAdapter whole, and jumps to the last entry. Tapping a row copies
 * that entry's untruncated text to the clipboard.
 */
package com.ixmeto.library.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixmeto.library.R
import app.activity.BaseActivity
import app.common.DebugToast
import app.common.LogEntry
import app.common.LogLevel
import app.common.AppLogger
import app.binding.PreviewBinding
import app.util.AppUtils

class LogActivity : BaseActivity() {
    /**
     * Lazy, so the binding is inflated on first use, and every getBinding call returns that same
     * instance.
     */
    private val binding = lazy {
        PreviewBinding.inflate(layoutInflater)
    }

    private fun getBinding(): PreviewBinding {
        return this.binding.value
    }

    override fun isLightStatusBar(): Boolean {
        return false
    }

    override fun initView() {
        getBinding().list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getBinding().toolbar.setToolbarColor("#FFFFFF")
        getBinding().toolbar.setRefreshButtonVisibility(View.GONE)
        getBinding().toolbar.setTitle("原生日志")
        getBinding().toolbar.setOnClickBackListener { finish() }

        // The empty query loads every entry at first, with the switch off.
        val logAdapter = LogAdapter(AppLogger.getAllLogs(""))
        val layoutManager = LinearLayoutManager(this)
        // Stacking from the end makes the list open on the newest (last) entries.
        layoutManager.setStackFromEnd(true)
        getBinding().list.setLayoutManager(layoutManager)
        getBinding().list.setAdapter(logAdapter)

        getBinding().searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun afterTextChanged(s: Editable?) {
                // The query is applied to whichever log set the switch currently selects.
                val logs = if (getBinding().switchView.isChecked) {
                    AppLogger.getFilteredLogs(s.toString())
                } else {
                    AppLogger.getAllLogs(s.toString())
                }
                logAdapter.logs = logs
                logAdapter.notifyDataSetChanged()
                // With Int.MIN_VALUE as the offset, LinearLayoutManager treats the offset as
                // unset. It scrolls only until the last item is visible, which keeps the view on
                // the newest matches.
                layoutManager.scrollToPositionWithOffset(logAdapter.itemCount - 1, Int.MIN_VALUE)
            }
        })

        // This is set before the listener is attached, so resetting it here does not trigger a
        // reload.
        getBinding().switchView.isChecked = false

        getBinding().switchView.setOnCheckedChangeListener { _, isChecked ->
            getBinding().searchInput.setText("")
            val logs = if (isChecked) {
                AppLogger.getFilteredLogs("")
            } else {
                AppLogger.getAllLogs("")
            }
            layoutManager.scrollToPositionWithOffset(logAdapter.itemCount - 1, Int.MIN_VALUE)
            logAdapter.logs = logs
            logAdapter.notifyDataSetChanged()
        }

        getBinding().iconStart.setOnClickListener {
            // Position 0 is the oldest entry.
            getBinding().list.scrollToPosition(0)
        }

        getBinding().iconEnd.setOnClickListener {
            // Stopping any fling first keeps the scroll still in progress from carrying the list
            // away from the end after the jump.
            getBinding().list.stopScroll()
            layoutManager.scrollToPositionWithOffset(logAdapter.itemCount - 1, Int.MIN_VALUE)
        }
    }

    override fun initData() {}

    override fun createContentView(): View {
        return getBinding().rootLayout
    }

    override fun initListener() {

    }

    /**
     * Inner, so the adapter can inflate rows with this Activity and reach applicationContext. The
     * logs list is replaced whole and is never edited in place.
     */
    inner class LogAdapter(var logs: List<LogEntry>) : RecyclerView.Adapter<LogAdapter.LogViewHolder>() {

        inner class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val logText: TextView = itemView.findViewById(R.id.tv_log)
            val itemRoot: View = itemView
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
            val view = LayoutInflater.from(this@LogActivity).inflate(R.layout.layout_log_item, parent, false)
            return LogViewHolder(view)
        }

        override fun getItemCount(): Int {
            return logs.size
        }

        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            val log = logs[position]
            // Long entries are cut for display. A 1200-character log shows as time, ":", the first
            // 500 characters, then ten dots.
            holder.logText.text = if (log.log.length > 500) {
                log.time + ":" + log.log.substring(0, 500) + ".........."
            } else {
                log.time + ":" + log.log
            }
            // This when has no else branch, so it must cover every LogLevel constant to compile.
            val colorHex = when (log.type) {
                LogLevel.D -> "#343B54"
                LogLevel.I -> "#00007F"
                LogLevel.W -> "#C7AB1A"
                LogLevel.E -> "#7F0000"
            }
            holder.logText.setTextColor(Color.parseColor(colorHex))

            holder.itemRoot.setOnClickListener {
                val ctx = applicationContext
                // A null clipboard service only yields the failure message; no copy is attempted.
                val showMessage = if (ctx.getSystemService((Context.CLIPBOARD_SERVICE)) == null) {
                    "获取剪切板管理器失败"
                } else {
                    val clipboard = ctx.getSystemService((Context.CLIPBOARD_SERVICE)) as ClipboardManager
                    // The clip holds the full log text, without the time prefix or the truncation.
                    clipboard.setPrimaryClip(ClipData.newPlainText("示例商城", log.log))
                    "复制成功"
                }
                AppUtils.run(DebugToast(ctx, showMessage))
            }
        }
    }
}
