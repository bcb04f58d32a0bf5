/*
 * init builds one equally wide TextView per tab name and keeps them in tabViews, so select can
 * restyle all of them. A click restyles the tabs first, then reports the tab name.
 */
package app.debug.panel

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of tabs, one per storage type; tapping a tab marks it and hands its name to [onSelect].
 * The first tab starts marked.
 */
@SuppressLint("ViewConstructor")
class StorageTabBar(
    context: Context,
    tabs: List<String>,
    private val onSelect: (String) -> Unit
) : LinearLayout(context) {

    private val tabViews = ArrayList<TextView>()

    init {
        orientation = HORIZONTAL
        tabs.forEach { tab ->
            val tabView = TextView(context)
            tabView.text = tab
            tabView.gravity = Gravity.CENTER
            tabView.setPadding(0, 24, 0, 24)
            tabView.setOnClickListener {
                select(tabView)
                onSelect(tab)
            }
            tabViews.add(tabView)
            // Width 0 with weight 1 gives each tab an equal share of the row.
            addView(tabView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // The first tab is only styled as selected; onSelect is not called, so onSelect hears only
        // from clicks.
        tabViews.firstOrNull()?.let { select(it) }
    }

    /**
     * Restyles every tab so that exactly one looks selected; the others get grey text on white.
     */
    private fun select(selected: TextView) {
        tabViews.forEach {
            val isSelected = it === selected
            it.setTextColor(if (isSelected) Color.parseColor("#6467F0") else Color.parseColor("#666666"))
            it.setBackgroundColor(if (isSelected) Color.parseColor("#ECECFD") else Color.WHITE)
        }
    }
}
