package com.ixmeto.debug.jsonview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.json.tree.JsonTreeAdapter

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
     * JsonTreeAdapter.
     */
    fun setTextColor(color: Int) {
        val adapter = adapter as JsonTreeAdapter
        adapter.rootColor = color
    }
}
