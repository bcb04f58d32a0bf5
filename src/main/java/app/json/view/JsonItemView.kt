/*
 * Builds a vertical row whose header holds three text views. Callers set the key, value, colour
 * and expand icon through the show and hide methods, and nest child rows with addItemView, so an
 * expanded object grows downward.
 */
package app.json.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One row of the JSON tree: child 0 is the header line (expand icon, key text, value text);
 * the rows of an expanded object or array are added below it with addItemView.
 */
class JsonItemView(context: Context) : LinearLayout(context) {
    private val iconView = TextView(context)
    private val leftView = TextView(context)
    private val rightView = TextView(context)

    init {
        orientation = VERTICAL
        val header = LinearLayout(context)
        header.orientation = HORIZONTAL
        // All three views share 12 sp dark text and wrap their content, so the header is exactly
        // as wide as icon, key and value together.
        for (view in arrayOf(iconView, leftView, rightView)) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            view.setTextColor(Color.parseColor("#1A1A1A"))
            header.addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        iconView.setPadding(0, 0, 8, 0)
        // The icon and key start hidden, so a fresh row shows only its value.
        iconView.visibility = View.GONE
        leftView.visibility = View.GONE
        addView(header, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun showLeft(text: CharSequence) {
        leftView.visibility = View.VISIBLE
        leftView.text = text
    }

    fun hideLeft() {
        leftView.visibility = View.GONE
    }

    fun showRight(text: CharSequence) {
        rightView.visibility = View.VISIBLE
        rightView.text = text
    }

    /**
     * Returns the value text currently shown, so a caller can read back what showRight set.
     */
    fun getRightText(): CharSequence = rightView.text

    fun setRightColor(color: Int) {
        rightView.setTextColor(color)
    }

    /**
     * Shows the expand icon: "+" while the children are collapsed, "-" while they are shown.
     */
    fun showIcon(isPlus: Boolean) {
        iconView.visibility = View.VISIBLE
        // Only the sign changes here. The caller adds or removes the children and calls this again
        // to match.
        iconView.text = if (isPlus) "+" else "-"
    }

    fun hideIcon() {
        iconView.visibility = View.GONE
    }

    fun setIconClickListener(listener: View.OnClickListener) {
        iconView.setOnClickListener(listener)
    }

    fun addItemView(itemView: View) {
        addView(itemView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
