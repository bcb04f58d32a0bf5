package com.ixmeto.debug.jsonview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixmeto.library.view.jsonview.adapter.JsonViewerAdapter

class JsonRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        layoutManager = LinearLayoutManager(context)
    }

    /**
     * Casts without a check, so this throws if no adapter is set or the adapter is not a
     * JsonViewerAdapter.
     */
    fun setTextColor(color: Int) {
        val adapter = adapter as JsonViewerAdapter
        adapter.textColor = color
    }
}
